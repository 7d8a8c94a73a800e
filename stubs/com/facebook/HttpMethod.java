/* Stand-in for the Facebook Android SDK (not served here). */
package com.facebook;

public enum HttpMethod { GET }
