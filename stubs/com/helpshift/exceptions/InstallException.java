/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): thrown by Core.install for
 * credentials it refuses.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
