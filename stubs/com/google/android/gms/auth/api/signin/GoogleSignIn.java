/*
 * Stand-in for Google Play services' sign-in entry point (the sign-in service itself isn't here).
 * It keeps the account signed in on this device; the sign-in screen's result is what the activity
 * receives for the intent that GoogleSignInClient.getSignInIntent gives.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /**
     * The account signed in on this device, or null.
     */
    static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /**
     * The sign-in screen answers with the request's extras and the chosen account's id; a result
     * without an account id (cancelled) fails.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        account = new GoogleSignInAccount(id, data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        return new Task<>(account, null);
    }
}
