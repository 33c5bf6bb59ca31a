/*
 * Base hook object that MainActivity forwards its activity events to. Every method here does
 * nothing, so a subclass overrides only the events it needs.
 */
package com.welmelin.noah;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class IAppDelegater {
    public void onCreate(Context context) {
    }
    public void onNewIntent(Intent intent) {
    }
    public void onRestart() {
    }
    public void onStart() {
    }
    public void onResume() {
    }
    public void onPause() {
    }
    public void onStop(){
    }
    public void onDestroy(){
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returning true tells MainActivity the back press was handled, and the default behavior is
     * then skipped.
     */
    public boolean onBackPressed() {return false;}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
