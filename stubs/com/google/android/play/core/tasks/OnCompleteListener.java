/* Stand-in for Play Core tasks (not served here): called when a task finishes. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
