/*
 * Provides static entry points that Unity calls for device and file services. Those that need the
 * activity get it through UnityPlayer.currentActivity, and most of them return null, zero, false
 * or an empty string when it is absent. File access goes through OpenStream, which serves either
 * packaged assets or plain files from one path format. Results that arrive later, such as album
 * saves, go back to the Unity GameObject named by unityNativeInterface. callback packs an API
 * result into a nested JSON payload for that object's OnSinglePayload method.
 */
package com.welmelin.noah;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.welmelin.noah.notification.NotificationHelper;
import com.welmelin.noah.notification.NotificationMessage;
import com.welmelin.noah.sound.SoundManager;
import com.welmelin.noah.util.ImageHelper;
import com.welmelin.noah.util.NotchUtil;
import com.welmelin.noah.util.PerformanceUtil;
import com.welmelin.noah.util.SimulatorUtils;
import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface {
    /**
     * Text that follows this marker in a path is opened as a packaged asset name.
     */
    private final static String assetPrefix = "!/assets/";
    private final static String unityNativeInterface = "(Singleton)_NativeInterface";
    public static String External_ExternalAssetPath() {
        String path = null;
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            try {
                // A null directory from getExternalFilesDir throws here and is caught, so the
                // method returns null.
                path = activity.getExternalFilesDir("").getAbsolutePath();
            } catch (Exception exception){ }
        }

        return path;
    }
    public static String External_SecureDataPath() {
        String path = null;
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            path = activity.getFilesDir().getPath();
        }

        return path;
    }

    private static InputStream OpenStream(String path) {
        InputStream inputStream = null;

        int index = path.indexOf(assetPrefix);
        try {
            if (index > 0){
                path = path.substring(index + assetPrefix.length());
                inputStream = UnityPlayer.currentActivity.getAssets().open(path);
            }else{
                inputStream = new FileInputStream(path);
            }
        } catch (Exception e) { }

        return inputStream;
    }

    /**
     * The asset counts as existing when the stream can be opened. The stream is then closed
     * immediately.
     */
    public static boolean External_DoesAssetExist(String path) {
        InputStream inputStream = OpenStream(path);
        if (inputStream != null){
            try {
                inputStream.close();
            } catch (Exception e) { }
            return true;
        }

        return false;
    }

    /**
     * Reads bytesToRead bytes starting at startPosition. A count of 0 means everything available,
     * and a negative start counts back from the available count. Example: with 100 bytes
     * available, (10, -10) gives start 90 and returns the last 10 bytes. It returns null if the
     * path cannot be opened or reading throws.
     */
    public static byte[] External_ReadBytes(String path, int bytesToRead, int startPosition) {
        byte[] bytesRead = null;

        InputStream inputStream = OpenStream(path);
        if (inputStream != null){
            try {
                if (bytesToRead == 0){
                    bytesToRead = inputStream.available();
                }
                if (startPosition < 0){
                    startPosition = startPosition + inputStream.available();
                }
                bytesRead = new byte[bytesToRead];
                long skipped = 0, step;
                // skip and read may deliver fewer bytes than asked for, so both loop until done or
                // until a call returns 0 or less. A short stream leaves the array's tail as zeros.
                while (skipped < startPosition && (step = inputStream.skip(startPosition - skipped)) > 0) {
                    skipped += step;
                }
                int offset = 0, count;
                while (offset < bytesToRead && (count = inputStream.read(bytesRead, offset, bytesToRead - offset)) > 0) {
                    offset += count;
                }
            } catch (Exception e) {
                bytesRead = null;
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) { }
            }
        }

        return bytesRead;
    }

    public static String External_GetAppVersion() {
        String version = null;

        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            try {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                version = String.format("%s.%s",info.versionName, info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    /**
     * Both device queries return 0 when no activity is available.
     */
    public static double External_GetPerformanceScore(){
        double score = 0.0d;
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            score = PerformanceUtil.calculatePerformanceScore(activity);
        }
        return score;
    }

    public static long External_GetDeviceMemory(){
        long memory = 0;
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            memory = PerformanceUtil.getTotalMemory(activity);
        }
        return memory;
    }

    public static String External_GetModel(){
        return Build.MODEL;
    }

    public static int External_GetNotch(){
        return NotchUtil.hasDeviceNotch();
    }

    /**
     * The callback is static and replaced on each call, so only the latest save's event names are
     * used. The chosen event goes to the Unity object's BroadcastEvent method.
     */
    public static void External_SaveToAlbum(String pngPath, final String successEvent, final String failureEvent){
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return;

        ImageHelper.setCallback(new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", successEvent);
            }

            @Override
            public void onFailure(String msg) {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", failureEvent);
            }
        });
        ImageHelper.shareToSystemAlbum(activity, pngPath);
    }

    public static void External_ReportWorldId(String world_id){
        IAPBase.Instance().setWorldId(world_id);
    }

    public static boolean External_IsInSimulator(){
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return false;

        return SimulatorUtils.isSimulator(activity);
    }

    /**
     * Each notification method prints and swallows any exception, so Unity gets no error signal.
     */
    public static void External_AddLocalNotification(String jsonStr){
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;
            NotificationHelper.addLocalNotification(activity, new NotificationMessage(jsonStr));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void External_ClearCurrentShownNotification(){
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;
            NotificationHelper.clearCurrentNotification(activity);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void External_ClearNotification(int id){
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;
            NotificationHelper.clearLocalNotification(activity, id);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void External_ClearLocalNotifications(){
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) return;
            NotificationHelper.clearLocalNotifications(activity);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String External_GetLocaleCountryCode() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            try {
                // From API 24 the first entry of the configuration's locale list is used, and
                // older versions use the single locale field. A missing activity or an error
                // yields an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return activity.getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    return activity.getResources().getConfiguration().locale.getCountry();
                }
            } catch (Exception exception) {}
        }
        return "";
    }

    /**
     * From API 26 a one-shot effect at default amplitude is used, and older versions use the plain
     * duration call.
     */
    public static void External_ForceTouchVibrate(int milliseconds){
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        }
    }

    public static void External_CheckVolume() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            SoundManager.instance.checkVolume(activity);
        }
    }

    /**
     * Shorthand that sends no extra parameters.
     */
    public static void callback(String broadcast, String api, int error, String result){
        callback(broadcast, api, error, result, null);
    }

    /**
     * Builds {"__broadcastName": name, "jsonString": text}, where text is the params map plus
     * "error" as a string, "result" and "__api"; these three keys override same-named entries in
     * params. Example: callback("b", "login", 0, "ok") sends a jsonString of
     * {"error":"0","result":"ok","__api":"login"}. A JSONException is printed and nothing is sent.
     */
    public static void callback(String broadcastName, String api, int error, String result, Map<String, String> params){
        JSONObject paramJSON;
        if (params != null){
            paramJSON = new JSONObject(params);
        } else {
            paramJSON = new JSONObject();
        }

        try {
            paramJSON.put("error", Integer.toString(error));
            paramJSON.put("result", result);
            paramJSON.put("__api", api);

            JSONObject finalJSON = new JSONObject();
            finalJSON.put("__broadcastName", broadcastName);
            finalJSON.put("jsonString", paramJSON.toString());

            UnityPlayer.UnitySendMessage(unityNativeInterface, "OnSinglePayload", finalJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
