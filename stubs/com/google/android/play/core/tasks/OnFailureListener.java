/* Stand-in for Play Core tasks (not served here): called with a task's exception. */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
