/* Stand-in for Play Core tasks (not served here): called with a successful result. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
