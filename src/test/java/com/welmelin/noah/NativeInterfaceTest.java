/*
 * Calls NativeInterface's static entry points on a set-up MainActivity and checks their results
 * against the Android services that Robolectric provides. The areas covered are app folders, file
 * and packed-asset reads, the manifest version, memory and the performance score, device facts,
 * album saving, local notifications, vibration and volume. Answers sent to the game are read back
 * through Sent, either as log lines or as OnSinglePayload JSON. Files the tests need are written
 * into the activity's cache folder by file().
 */
package com.welmelin.noah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.welmelin.amg.R;
import com.welmelin.noah.notification.NotificationHelper;
import com.welmelin.noah.util.NotchUtil;
import com.welmelin.noah.util.PerformanceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private File file(String name, byte[] bytes) throws Exception {
        // Writes the bytes to a file of that name in the cache folder, replacing any earlier
        // content, and returns the file.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void storagePathsAreTheAppFolders() {
        // The external asset path is the external files folder for an empty type; the secure data
        // path is the internal files folder.
        assertEquals(activity.getExternalFilesDir("").getAbsolutePath(), NativeInterface.External_ExternalAssetPath());
        assertEquals(activity.getFilesDir().getPath(), NativeInterface.External_SecureDataPath());
    }

    @Test
    public void readsFilesAndPackedAssets() throws Exception {
        String path = file("save.bin", "0123456789".getBytes()).getPath();
        assertTrue(NativeInterface.External_DoesAssetExist(path));
        // Two zeros read the whole file.
        assertArrayEquals("0123456789".getBytes(), NativeInterface.External_ReadBytes(path, 0, 0));
        // The numbers are a count, then a start: 3 bytes from index 2 of "0123456789" give "234".
        assertArrayEquals("234".getBytes(), NativeInterface.External_ReadBytes(path, 3, 2));
        // A negative start counts from the end: 4 bytes from -4 give the last four, "6789".
        assertArrayEquals("6789".getBytes(), NativeInterface.External_ReadBytes(path, 4, -4));

        // A path holding ".apk!/assets/" is read from the app's packed assets; the last 3 bytes of
        // sample.txt are "789".
        String asset = "/data/app/base.apk!/assets/sample.txt";
        assertTrue(NativeInterface.External_DoesAssetExist(asset));
        assertArrayEquals("789".getBytes(), NativeInterface.External_ReadBytes(asset, 3, -3));

        assertFalse(NativeInterface.External_DoesAssetExist(path + ".missing"));
        // Checking a missing file gives false, and reading a missing asset gives null.
        assertNull(NativeInterface.External_ReadBytes("/data/app/base.apk!/assets/missing", 0, 0));
    }

    @Test
    public void appVersionComesFromTheManifest() {
        assertEquals("1.0.0.1", NativeInterface.External_GetAppVersion());
    }

    @Test
    public void scoreAndMemoryFollowTheDeviceMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Device memory is totalMem passed through unchanged.
        assertEquals(4000000000L, NativeInterface.External_GetDeviceMemory());
        // The score is (RAM score × 0.4 + CPU score × 0.6) × 10000; the RAM score for
        // 4,000,000,000 bytes is 4 × 0.3 = 1.2.
        double expected = (4 * 0.3 * 0.4 + PerformanceUtil.calCPUScore() * 0.6) * 10000;
        assertEquals(expected, NativeInterface.External_GetPerformanceScore(), 1e-6);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceFacts() {
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", NativeInterface.External_GetModel());
        // The country code comes from the locale set by the fr-rFR qualifier.
        assertEquals("FR", NativeInterface.External_GetLocaleCountryCode());
        // With no known notch feature the answer is -1; once the OPPO feature flag is present it
        // is 0.
        assertEquals(-1, NativeInterface.External_GetNotch());
        shadowOf(activity.getPackageManager()).setSystemFeature(NotchUtil.FEATURE_FILTER_OPPO, true);
        assertEquals(0, NativeInterface.External_GetNotch());
        // Robolectric's device has no light sensor, which marks an emulator.
        assertTrue(NativeInterface.External_IsInSimulator());
    }

    @Test
    public void savesPngToTheAlbum() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures folder is created so that the save has somewhere to go.
        pictures.mkdirs();
        File png = file("shot.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Sent.toPlayer();
        NativeInterface.External_SaveToAlbum(png.getPath(), "saved", "notSaved");
        // An empty path and a missing file each send the failure event, and there is no success
        // event for them.
        NativeInterface.External_SaveToAlbum("", "saved", "notSaved");
        NativeInterface.External_SaveToAlbum(png.getPath() + ".missing", "saved", "notSaved");
        assertEquals(Arrays.asList(
                "UnitySendMessage (Singleton)_NativeInterface BroadcastEvent saved",
                "UnitySendMessage (Singleton)_NativeInterface BroadcastEvent notSaved",
                "UnitySendMessage (Singleton)_NativeInterface BroadcastEvent notSaved"), Sent.toPlayer());
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file is saved, named by digits followed by the source name, with the
        // source's bytes.
        assertTrue(saved[0].getName().matches("\\d+shot\\.png"));
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void localNotificationIsScheduledShownAndCleared() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NativeInterface.External_AddLocalNotification("{\"id\":7,\"title\":\"Seeds\",\"fireDate\":1900000000000}");
        // A second add with id 7 replaces the first, so its title, message and number are the ones
        // shown.
        NativeInterface.External_AddLocalNotification("{\"id\":7,\"title\":\"Crops\",\"message\":\"Ready\",\"number\":3,\"fireDate\":1900000000000}");
        NativeInterface.External_AddLocalNotification("{\"id\":8,\"fireDate\":1900000000000}");
        NativeInterface.External_AddLocalNotification("{\"id\":9,\"fireDate\":1900000000000}");
        NativeInterface.External_AddLocalNotification("{\"id\":9,\"fireDate\":1900000000000}");
        // Repeated ids leave one alarm each: three alarms, for ids 7, 8 and 9.
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Alarms are RTC and fire at fireDate, given in milliseconds.
        assertEquals(1900000000000L, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Crops", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown.number);
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        // Once 7 has fired, the stored id list holds only 8 and 9.
        assertEquals("[8,9]", PreferenceManager.getDefaultSharedPreferences(activity).getString(NotificationHelper.KEY_NOTIFICATION_IDS, null));

        NativeInterface.External_ClearNotification(8);
        // Clearing id 8 cancels its alarm, which leaves only 9.
        assertEquals(1, alarms.getScheduledAlarms().size());
        NativeInterface.External_ClearLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Clearing everything also empties the stored id list to "[]" and removes shown
        // notifications.
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(activity).getString(NotificationHelper.KEY_NOTIFICATION_IDS, null));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void shownNotificationsAreClearedOnRequestAndOnResume() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(activity).setSmallIcon(R.drawable.app_icon).build();
        notifications.notify(1, notification);
        NativeInterface.External_ClearCurrentShownNotification();
        assertEquals(0, shadowOf(notifications).size());
        notifications.notify(1, notification);
        // Going through pause and resume also clears notifications already shown.
        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void vibratesForTheGivenTime() {
        NativeInterface.External_ForceTouchVibrate(40);
        // The vibrator runs for the number of milliseconds given.
        assertEquals(40, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void volumeIsSentOnRequestAndOnEverySettingsChange() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Sent.toPlayer();
        // CheckVolume sends the current music volume, 5, as Native/OnVolumeChange.
        NativeInterface.External_CheckVolume();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A change notice for the volume_music setting makes the observer send the new volume; the
        // main looper is idled so that the observer runs.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> sent = Sent.payloads();
        assertEquals(2, sent.size());
        assertEquals("Native/OnVolumeChange", sent.get(0).getString("__broadcastName"));
        assertEquals("5", sent.get(0).getString("result"));
        assertEquals("onChange", sent.get(1).getString("__api"));
        assertEquals("3", sent.get(1).getString("result"));
    }
}
