/* Stand-in for Google Play services common (not served here): Play services need a repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
