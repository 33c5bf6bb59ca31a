/*
 * Hosts the Unity player and wires platform services when it is created: sound, crash reporting,
 * in-app purchases and a delegate object created once. It then mirrors each lifecycle event to
 * that delegate and to a multi-window helper. It also installs a keyboard listener that moves text
 * cursors to the end of the fields in Unity's input dialog. The helper drives Unity directly
 * through forceResumeUnity and forcePauseUnity, which this class exposes.
 */
package com.welmelin.noah;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.welmelin.noah.notification.NotificationHelper;
import com.welmelin.noah.sound.SoundManager;
import com.welmelin.noah.util.KeyboardUtils;
import com.welmelin.noah.util.SimulatorUtils;
import com.tencent.bugly.crashreport.CrashReport;

import iap.iapbase.IAPBase;
import iap.iapstore.IAPStore;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {
    private MultiWindowCompat multiWindowCompat = new MultiWindowCompat();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundManager.instance.onInit(this);
        disableShowWhenLocked();
        // The app version is set before crash reporting is initialized so that reports carry it.
        // On an emulator, reporting is then switched off again.
        CrashReport.setAppVersion(getApplicationContext(), NativeInterface.External_GetAppVersion());
        CrashReport.initCrashReport(getApplicationContext());

        if (SimulatorUtils.isSimulator(getApplicationContext())) {
            CrashReport.closeNativeReport();
            CrashReport.closeCrashReport();
            Log.d("CrashReport" ,"Bugly has been disabled in this device");
        }

        // Action string for notification intents, derived from this app's package name.
        NotificationHelper.NotificationHelperAction = getPackageName()+".Notification.Now";

        // The purchase service receives this activity, an IAPHelper as its listener to relay
        // results to Unity, and the store implementation under the key "store".
        IAPBase.Instance().SetCurrentActivity(this);
        IAPBase.Instance().SetListener(new IAPHelper());
        IAPBase.Instance().Register("store", IAPStore.class);
        // The delegate is created only once per instance. If construction throws, it stays null
        // and every forwarding call below is skipped.
        if (m_delegater == null) {
            try {
                m_delegater = new AppDelegater();
                if (m_delegater != null){
                    m_delegater.onCreate(this);
                }
            } catch (Exception exception) { }
        }

        fixEditTextCursor();
        multiWindowCompat.onCreate(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        if (m_delegater != null) {
            m_delegater.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_delegater != null) {
            m_delegater.onResume();
        }
        multiWindowCompat.onResume();
        NotificationHelper.clearCurrentNotification(this);
    }
    
    @Override
    protected void onPause() {
        // An exception from the base pause is logged rather than thrown, so the delegate and
        // multi-window pause hooks still run.
        try{
            super.onPause();
        }catch (Exception e){
            Log.e("Exception", "MainActivity.onPause", e);
        }
        if (m_delegater != null) {
            m_delegater.onPause();
        }
        multiWindowCompat.onPause();
    }

    @Override
    protected void onStart(){
        super.onStart();
        if (m_delegater != null) {
            m_delegater.onStart();
        }
        multiWindowCompat.onStart();
    }

    @Override
    protected void onStop(){
        // Here and in onDestroy the multi-window helper runs before the base call, while the
        // delegate runs after it.
        multiWindowCompat.onStop();
        super.onStop();
        if (m_delegater != null) {
            m_delegater.onStop();
        }
    }

    @Override
    protected void onDestroy(){
        multiWindowCompat.onDestroy();
        super.onDestroy();
        if (m_delegater != null) {
            m_delegater.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (m_delegater != null) {
            m_delegater.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_delegater != null) {
            m_delegater.onActivityResult(requestCode, resultCode, data);
        }

        // Every activity result is also handed to the purchase service, after the delegate has
        // seen it.
        IAPBase.Instance().OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The default back behavior runs unless a delegate exists and reports the press as
        // handled.
        if (m_delegater != null && m_delegater.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (m_delegater != null) {
            m_delegater.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (m_delegater != null){
            m_delegater.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void fixEditTextCursor() {
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    try {
                        Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                        // Reads UnityPlayer's private field "b" by reflection and treats it as a
                        // Dialog. Any failure, such as a missing field or a null value, is
                        // swallowed and leaves the cursors unchanged.
                        Field dialogField = unityPlayerClass.getDeclaredField("b");
                        dialogField.setAccessible(true);
                        Dialog unityDialog = (Dialog) dialogField.get(mUnityPlayer);
                        travelFixEditText(unityDialog.getWindow().getDecorView());
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        });
    }

    /**
     * Walks the view tree depth first and places the cursor after the last character of each
     * EditText it finds.
     */
    private void travelFixEditText(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                travelFixEditText(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Called by the multi-window helper. It reports that the window has focus, then resumes the
     * Unity player directly.
     */
    public void forceResumeUnity() {
        onWindowFocusChanged(true);
        mUnityPlayer.resume();
    }

    /**
     * Invokes only the base onPause and skips this class's override, so neither the delegate nor
     * the multi-window helper is notified.
     */
    public void forcePauseUnity() {
        super.onPause();
    }

    private IAppDelegater m_delegater;

    /**
     * Up to API 26 the window flag is cleared. Newer levels use the activity-level setter added in
     * API 27.
     */
    private void disableShowWhenLocked() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            setShowWhenLocked(false);
        }
    }
}
