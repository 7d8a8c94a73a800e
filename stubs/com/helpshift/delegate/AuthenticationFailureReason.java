/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): why a user's login was refused;
 * the stand-in refuses none.
 */
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
}
