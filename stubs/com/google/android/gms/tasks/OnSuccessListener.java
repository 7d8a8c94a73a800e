/* Stand-in for Google Play services Tasks (not served here): called with a successful result. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
