/*
 * Stand-in for Firebase Analytics, which no registry here serves: it logs each event with its
 * parameters and their types under the tag "FirebaseAnalytics", instead of sending it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            text.append(' ').append(key).append('=').append(value).append(':').append(value.getClass().getSimpleName());
        }
        Log.i(TAG, text.toString());
    }
}
