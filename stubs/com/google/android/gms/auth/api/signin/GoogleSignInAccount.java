/*
 * Stand-in for Google Play services' signed-in account (the sign-in service isn't here).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    /**
     * The id token names the account and the server client id it is issued for; none is issued
     * when the options requested no id token.
     */
    GoogleSignInAccount(String id, String serverClientId) {
        this.id = id;
        this.idToken = serverClientId == null ? null : id + "@" + serverClientId;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
