package com.welmelin.noah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmelin.gl.FirebaseAgent;
import com.welmelin.gl.GoogleAuthHandler;

/**
 * The game's delegate: joins analytics and Google sign-in to the activity's lifecycle.
 */
public class AppDelegater extends IAppDelegater {
    private Activity activity;

    /**
     * Runs on the main thread, so GoogleAuthHandler's Handler binds to the main looper.
     */
    @Override
    public void onCreate(Context context) {
        activity = (Activity) context;
        FirebaseAgent.shared.bindActivity(activity);
        GoogleAuthHandler.instance.setup(activity);
    }

    @Override
    public void onStart() {
        GoogleAuthHandler.instance.onStart(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleAuthHandler.instance.onActivityResult(requestCode, resultCode, data);
    }
}
