/*
 * Drives Google sign-in, Firebase event logging and the AppsFlyer game-event bridge on a set-up
 * MainActivity, and checks what each one reports back. Sign-in answers are read from the Unity
 * player's log through Sent and are squeezed into one line of codes per check. The sign-in screen
 * is answered by handing a result to the activity's shadow. Firebase events are read from the log
 * lines under FirebaseAnalytics.TAG, and AppsFlyer events from its own tag once its debug log is
 * turned on.
 */
package com.welmelin.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmelin.amg.R;
import com.welmelin.noah.MainActivity;
import com.welmelin.noah.Sent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GlTest {
    /**
     * setup() runs create, start and resume, so each test begins with a resumed activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Joins every payload logged since the last read into one line: each errorCode, then id and
     * idToken when the payload has an id, all split by spaces; one success reads "0 player-1
     * <token>". Sent clears the log on each read, so every call sees only what came after the
     * previous one.
     */
    private String codes() throws Exception {
        StringBuilder codes = new StringBuilder();
        for (JSONObject payload : Sent.payloads()) {
            // Any broadcast other than a Google/OnLogin answer fails the test here.
            assertEquals("Google/OnLogin", payload.getString("__broadcastName"));
            codes.append(payload.getString("errorCode")).append(' ');
            if (payload.has("id")) {
                codes.append(payload.getString("id")).append(' ').append(payload.getString("idToken")).append(' ');
            }
        }
        // Drops the space left after the last item.
        return codes.toString().trim();
    }

    private Intent signInRequest() {
        // The next activity started for a result must carry RC_SIGN_IN; its intent is returned so
        // the test can answer it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleAuthHandler.RC_SIGN_IN, started.requestCode);
        return started.intent;
    }

    @Test
    public void loginKeepsTheAccountUntilLogout() throws Exception {
        // The idToken expected back is the account id joined by "@" to the server client id from
        // resources.
        String token = "player-1@" + activity.getString(R.string.server_client_id);
        // Clears the log so that only this test's answers are counted.
        Sent.toPlayer();
        GoogleAuthHandler.instance.login(activity);
        // A first login with no account yet answers 1 and opens the sign-in screen.
        assertEquals("1", codes());
        Intent request = signInRequest();
        // Answering OK with an accountId extra on a copy of the request signs player-1 in.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent(request).putExtra("accountId", "player-1"));
        assertEquals("0 player-1 " + token, codes());

        GoogleAuthHandler.instance.login(activity);
        // Logging in again while signed in answers 2, then a 0 that carries the same account.
        assertEquals("2 0 player-1 " + token, codes());

        GoogleAuthHandler.instance.logout(activity);
        // The main looper is idled so that anything logout queued there has run before the next
        // login checks for an account.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleAuthHandler.instance.login(activity);
        assertEquals("1", codes());
    }

    @Test
    public void cancelledSignInSendsMinusTwo() throws Exception {
        GoogleAuthHandler.instance.login(activity);
        // Cleared after login, so the 1 that login sends is not counted with the cancel.
        Sent.toPlayer();
        shadowOf(activity).receiveResult(signInRequest(), Activity.RESULT_CANCELED, null);
        // A cancelled result with no data answers -2.
        assertEquals("-2", codes());
    }

    @Test
    public void firebaseLogPutsEachItemUnderItsType() throws Exception {
        // One item each of double, bool, str, int and long, then an int whose value is not a
        // number, and an item with no key.
        FirebaseAgent.shared.log(new JSONObject("{\"event\":\"level_up\",\"data\":["
                + "{\"key\":\"d\",\"type\":\"double\",\"value\":1.5},{\"key\":\"b\",\"type\":\"bool\",\"value\":true},"
                + "{\"key\":\"s\",\"type\":\"str\",\"value\":\"x\"},{\"key\":\"i\",\"type\":\"int\",\"value\":3},"
                + "{\"key\":\"l\",\"type\":\"long\",\"value\":7},{\"key\":\"bad\",\"type\":\"int\",\"value\":\"x\"},"
                + "{\"type\":\"int\",\"value\":1}]}"));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG);
        // All the items end up in a single logged event.
        assertEquals(1, logged.size());
        String event = logged.get(0).msg;
        assertTrue(event, event.startsWith("level_up "));
        // A long value is logged as a String, while the others keep their own types.
        for (String item : new String[] {"d=1.5:Double", "b=true:Boolean", "s=x:String", "i=3:Integer", "l=7:String"}) {
            assertTrue(event, event.contains(" " + item));
        }
        // The item whose value does not match its int type is left out.
        assertFalse(event, event.contains("bad"));

        ShadowLog.clear();
        // An object with no event key and an empty data list logs nothing at all.
        FirebaseAgent.shared.log(new JSONObject("{\"data\":[]}"));
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).isEmpty());
    }

    @Test
    public void gameEventReachesAppsFlyerAndBadJsonOnlyPrints() {
        // Debug logging makes AppsFlyer write each tracked event to the log, where the test can
        // see it.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // This JSON lacks its closing brace, so nothing reaches AppsFlyer.
        NativeGL.External_ReportGameEvent("{\"eventName\":\"level\",\"params\":{\"n\":3}");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer_4.8.13").isEmpty());
        NativeGL.External_ReportGameEvent("{\"eventName\":\"level\",\"params\":{\"n\":3}}");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer_4.8.13").get(0).msg.startsWith("[TrackEvent/Launch]"));
    }
}
