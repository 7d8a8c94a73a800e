/* Stand-in for Google Play services Tasks (not served here): called with a task's exception. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
