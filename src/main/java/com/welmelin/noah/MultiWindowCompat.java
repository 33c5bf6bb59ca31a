/*
 * Pauses and resumes the Unity player around system events that a multi-window activity does not
 * see as normal lifecycle changes. onCreate registers a receiver for screen on/off and
 * close-system-dialogs broadcasts. The receiver and the lifecycle hooks share two values:
 * isForeground, set in onResume and cleared in onPause, and lastReason, the previous dialog-close
 * reason. From these they decide whether to call the activity's forcePauseUnity or
 * forceResumeUnity.
 */
package com.welmelin.noah;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

@TargetApi(Build.VERSION_CODES.N)
public class MultiWindowCompat {
    private static final String REASON_EXTRA_HOME = "homekey";
    private static final String REASON_EXTRA_ASSIST = "assist";
    private static final String REASON_EXTRA_RECENTAPPS = "recentapps";

    private BroadcastReceiver screenReceiver;

    private IntentFilter screenStateFilter;

    private MainActivity currentActivity;

    /**
     * Holds the reason from the latest close-system-dialogs broadcast, and is reset to empty after
     * each onPause.
     */
    private String lastReason = "";

    private boolean isForeground = false;

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private boolean isInteractive(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            if (currentActivity != null){
                PowerManager manager = (PowerManager)currentActivity.getSystemService(Context.POWER_SERVICE);
                return manager.isInteractive();
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onCreate(MainActivity activity) {
        // Returning early here, below API 24 or on the two listed device models, leaves
        // currentActivity null, which turns every other hook into a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        String model = Build.MODEL.toLowerCase();
        if ("redmi note 4x".equals(model) || "redmi note 4".equals(model)){
            return;
        }

        currentActivity = activity;
        // The receiver and filter are built only once. The filter check keeps the receiver from
        // being registered twice if onCreate runs again before onDestroy.
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || currentActivity == null || currentActivity.isFinishing()) {
                        return;
                    }

                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) return;

                    switch (action) {
                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            String reason = intent.getStringExtra("reason");
                            if (TextUtils.isEmpty(reason)) return;

                            switch (reason) {
                                case REASON_EXTRA_HOME:
                                    // A home press pauses Unity unless the app is in the
                                    // foreground and the previous reason was the recent-apps key.
                                    if (isForeground && REASON_EXTRA_RECENTAPPS.equals(lastReason)){
                                        // 第一次按 home 退出多窗口模式
                                    } else{
                                        currentActivity.forcePauseUnity();
                                    }
                                    break;
                                case REASON_EXTRA_ASSIST:
                                    currentActivity.forcePauseUnity();
                                    break;
                                case REASON_EXTRA_RECENTAPPS:
                                    // The recent-apps key resumes Unity only while the screen is
                                    // interactive and the activity is in multi-window mode.
                                    if (isInteractive() && currentActivity.isInMultiWindowMode() ) {
                                        currentActivity.forceResumeUnity();
                                    }
                                    break;
                            }
                            // Recorded for every non-empty reason, including reasons not matched
                            // above.
                            lastReason = reason;
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            currentActivity.forcePauseUnity();
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            // Screen-on resumes Unity only for an activity that was resumed and
                            // not yet paused.
                            if (isForeground && isInteractive()) {
                                currentActivity.forceResumeUnity();
                            }
                            break;
                    }
                }
            };
        }

        if (null == screenStateFilter) {
            screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            currentActivity.registerReceiver(screenReceiver, screenStateFilter);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currentActivity != null) {
            // Runs after the base pause in MainActivity.onPause. Unless home was the last reason,
            // a foreground activity in multi-window mode on an interactive screen has Unity
            // resumed again at once. The flags are read before they are reset.
            if (!REASON_EXTRA_HOME.equals(lastReason)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isForeground && isInteractive() && currentActivity.isInMultiWindowMode()) {
                    currentActivity.forceResumeUnity();
                }
            }
            lastReason = "";
            isForeground = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currentActivity != null) {
            isForeground = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currentActivity != null) {
            if (isForeground){
                currentActivity.forceResumeUnity();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currentActivity != null) {
            // Called before the base stop. It pauses Unity and reports the loss of focus to the
            // activity.
            currentActivity.forcePauseUnity();
            currentActivity.onWindowFocusChanged(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currentActivity != null) {
            if (screenReceiver != null) {
                // Unregistering and nulling both the receiver and the filter lets a later onCreate
                // register a fresh receiver.
                currentActivity.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            screenStateFilter = null;
        }
    }
}
