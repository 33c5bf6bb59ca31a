/*
 * Runs Google Sign-In for a Unity game and reports each outcome to Unity as a JSON message. setup
 * must run first, because it builds the client and asks for an ID token. login tries a silent
 * sign-in first. If that fails, it starts the interactive sign-in activity, and the host activity
 * must pass that activity's result to onActivityResult. Both paths end in onLogin or an error
 * callback. Each report carries a numeric code: 2 means silent sign-in succeeded, 1 means the
 * interactive flow started, 0 means an account was received, and -1, -2 and -3 are failures.
 */
package com.welmelin.gl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.welmelin.amg.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthHandler {
    /**
     * Request code passed to startActivityForResult. onActivityResult ignores any result that does
     * not carry this code.
     */
    public static final int RC_SIGN_IN = 1000;
    private GoogleSignInClient client;

    public static GoogleAuthHandler instance = new GoogleAuthHandler();

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * logout posts its work to that thread.
     */
    final Handler handler = new Handler();


    public void setup(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .build();

        client = GoogleSignIn.getClient(activity, gso);
    }

    public void login(final Activity activity) {
        client.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        try {
                            if (task.getException() == null) {
                                // Code 2 is sent before the account is read, so after a silent
                                // sign-in Unity receives 2 and then 0 or -3.
                                callback(2, "Silent Sign In");
                                GoogleSignInAccount account = task.getResult(ApiException.class);
                                onLogin(account);
                            } else {
                                Intent intent = client.getSignInIntent();
                                // The outcome arrives later through the host activity's
                                // onActivityResult, not through this listener.
                                activity.startActivityForResult(intent, RC_SIGN_IN);
                                callback(1, "Processing invoke Google Sign In");
                            }
                        } catch (ApiException e) {
                            Map<String, String> info = new HashMap<>();
                            info.put("msg", e.getMessage());
                            // An exception thrown while reading the silent result is reported with
                            // code -1 and its message under "msg".
                            callback(-1, "loginException", info);
                        }
                    }
                });
    }

    /**
     * Sends code 0 with the account id and idToken, or code -3 when the account is null.
     */
    private void onLogin(GoogleSignInAccount account) {
        if (account != null) {
            Map<String, String> info = new HashMap<>();
            info.put("id", account.getId());
            info.put("idToken", account.getIdToken());

            callback(0, "Login with OAuth2", info);
        } else {
            callback(-3, "Receive null account");
        }
    }

    public void logout(final Activity activity) {
        final Runnable runnable = new Runnable() {

            public void run() {
                client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d("probe", "OnSignOut:" + task.getException());
                    }
                });
                // Access is revoked right after signOut is issued, without waiting for it to
                // complete, and the revoke result is not checked.
                client.revokeAccess();
            }
        };
        handler.post(runnable);
    }

    public void onStart(Activity activity) {
        GoogleSignIn.getLastSignedInAccount(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onLogin(account);
            } catch (ApiException e) {
                Map<String, String> info = new HashMap<>();
                info.put("msg", e.getMessage());
                // A failed or cancelled interactive sign-in is reported with code -2.
                callback(-2, "getSignedInAccountFromIntentException", info);
            }
        }
    }

    public void callback(int errorCode, String result) {
        callback(errorCode, result, null);
    }

    /**
     * The entries in extra become top-level fields next to errorCode and result, and extra keys
     * with those two names are overwritten. errorCode is sent as a string, so -1 becomes "-1". The
     * whole object is then embedded as a string under "jsonString", tagged with the broadcast name
     * "Google/OnLogin".
     */
    public void callback(int errorCode, String result, Map<String, String> extra) {
        JSONObject jsonObject;
        if (extra != null)
            jsonObject = new JSONObject(extra);
        else
            jsonObject = new JSONObject();

        try {

            jsonObject.put("errorCode", Integer.toString(errorCode));
            jsonObject.put("result", result);

            JSONObject payload = new JSONObject();
            payload.put("__broadcastName", "Google/OnLogin");
            payload.put("jsonString", jsonObject.toString());
            UnityPlayer.UnitySendMessage("(Singleton)_NativeInterface", "OnSinglePayload", payload.toString());
        } catch (JSONException e) {
            Log.e("Unity", "NativeCallback", e);
        }


    }
}
