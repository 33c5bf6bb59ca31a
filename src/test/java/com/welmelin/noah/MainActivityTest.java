/*
 * Checks how MainActivity shows the Unity player and keeps it paused or running as the activity,
 * the screen and system dialogs change. It also checks how the text caret moves when the soft
 * keyboard shows. Each call the player receives is logged and read back through Sent as lines such
 * as "pause", "resume" or "windowFocusChanged true". Broadcasts are sent on the activity, and the
 * main looper is idled so their receivers run before the log is read.
 */
package com.welmelin.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The controller is kept so that tests can drive pause, resume and stop.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private void broadcast(String action, String reason) {
        // The reason extra is what ACTION_CLOSE_SYSTEM_DIALOGS carries, such as "recentapps" or
        // "homekey"; it is null for screen broadcasts.
        activity.sendBroadcast(new Intent(action).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsThePlayerAndSetsUpPurchases() {
        // The first child of the content view is the player itself.
        Object shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        // Both the player's static currentActivity and IAPBase point at this activity.
        assertSame(activity, IAPBase.Instance().CurrentActivity());
        Sent.toPlayer();
        IAPBase.Instance().OnPurchaseFailed("r");
        // An IAPBase failure goes to the game as OnPurchaseFailed on (Singleton)_IAPManager, with
        // its info unchanged.
        assertEquals(Collections.singletonList("UnitySendMessage (Singleton)_IAPManager OnPurchaseFailed r"), Sent.toPlayer());
    }

    @Test
    public void playerPausesAndResumesWithTheActivity() {
        Sent.toPlayer();
        controller.pause();
        assertEquals(Collections.singletonList("pause"), Sent.toPlayer());
        controller.resume();
        assertEquals(Collections.singletonList("resume"), Sent.toPlayer());
        // Stopping after a pause sends a second pause and a loss of focus.
        controller.pause().stop();
        assertEquals(Arrays.asList("pause", "pause", "windowFocusChanged false"), Sent.toPlayer());
    }

    @Test
    public void screenOffPausesAndScreenOnResumesUnity() {
        Sent.toPlayer();
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        assertEquals(Collections.singletonList("pause"), Sent.toPlayer());
        broadcast(Intent.ACTION_SCREEN_ON, null);
        // Screen on gives focus back first and only then resumes.
        assertEquals(Arrays.asList("windowFocusChanged true", "resume"), Sent.toPlayer());
    }

    @Test
    public void multiWindowKeepsUnityRunningUntilHome() {
        Sent.toPlayer();
        // Recent apps outside multi-window mode changes nothing.
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "recentapps");
        assertEquals(Collections.emptyList(), Sent.toPlayer());
        shadowOf(activity).setInMultiWindowMode(true);
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        // In multi-window mode, but with the screen not interactive, recent apps still changes
        // nothing.
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "recentapps");
        assertEquals(Collections.emptyList(), Sent.toPlayer());
        shadowOf(power).setIsInteractive(true);
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "recentapps");
        // In multi-window mode with an interactive screen, recent apps regains focus and resumes.
        assertEquals(Arrays.asList("windowFocusChanged true", "resume"), Sent.toPlayer());
        controller.pause();
        // While in multi-window mode, onPause is followed at once by focus and resume, so Unity
        // keeps running.
        assertEquals(Arrays.asList("pause", "windowFocusChanged true", "resume"), Sent.toPlayer());

        controller.resume();
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "recentapps");
        // Cleared after a recent-apps press, so the next line shows the home key's effect alone.
        Sent.toPlayer();
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "homekey");
        assertEquals(Collections.emptyList(), Sent.toPlayer());
        broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "homekey");
        // The first home key after recent apps sends nothing; the second one pauses.
        assertEquals(Collections.singletonList("pause"), Sent.toPlayer());
        controller.pause();
        // onPause now pauses without resuming again.
        assertEquals(Collections.singletonList("pause"), Sent.toPlayer());
    }

    @Test
    public void caretMovesToTheEndWhenTheKeyboardShows() {
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        player.showSoftInput("hello");
        EditText editText = (EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        // The caret starts at 0 in the dialog's text field.
        assertEquals(0, editText.getSelectionStart());
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true).build());
        // Insets that mark the IME as visible move the caret to the end of the text: 5 for
        // "hello".
        assertEquals(5, editText.getSelectionStart());
    }
}
