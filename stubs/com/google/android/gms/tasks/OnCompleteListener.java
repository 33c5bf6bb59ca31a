/*
 * Stand-in for Google Play services' task listener (the sign-in service isn't here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
