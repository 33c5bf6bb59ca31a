/*
 * Reports the music stream volume to the native side through NativeInterface.callback under one
 * callback name. onInit registers a content observer on the system settings URI, and each change
 * there makes onChange read the current volume and send it. checkVolume sends the same value on
 * demand, tagged checkVolume instead of onChange.
 */
package com.welmelin.noah.sound;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.welmelin.noah.NativeInterface;

public class SoundManager {
    private static final String CALLBACK_NAME = "Native/OnVolumeChange";

    public static SoundManager instance = new SoundManager();

    public void onInit(Activity activity){
        // Descendant URIs are included. new Handler() binds to the calling thread's looper, so
        // onInit must run on a thread that has one.
        activity.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                new VolumeContentObserver(activity, new Handler()));
    }

    public void checkVolume(Activity activity){
        if (activity == null) return;
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        NativeInterface.callback(CALLBACK_NAME, "checkVolume", 0, String.valueOf(audio.getStreamVolume(AudioManager.STREAM_MUSIC)));
    }

    public class VolumeContentObserver extends ContentObserver {

        private AudioManager audioManager;
        public VolumeContentObserver(Context context, Handler handler) {
            super(handler);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes caused by this observer itself are not delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            NativeInterface.callback(CALLBACK_NAME, "onChange", 0, String.valueOf(streamVolume));
        }
    }

}
