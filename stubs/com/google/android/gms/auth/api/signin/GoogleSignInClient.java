/*
 * Stand-in for Google Play services' sign-in client (the sign-in service isn't here). It works on
 * the account that GoogleSignIn keeps on this device.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_ACCOUNT_ID = "accountId";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * Succeeds with the kept account, its id token issued for these options; fails with none kept.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.account == null) {
            return new Task<>(null, new ApiException("4: sign-in required"));
        }
        return new Task<>(new GoogleSignInAccount(GoogleSignIn.account.getId(), options.serverClientId), null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return new Task<>(null, null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.account = null;
        return new Task<>(null, null);
    }
}
