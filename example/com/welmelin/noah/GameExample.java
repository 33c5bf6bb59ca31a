package com.welmelin.noah;

import com.appsflyer.AppsFlyerLib;
import com.welmelin.gl.FirebaseAgent;
import com.welmelin.gl.GoogleAuthHandler;
import com.welmelin.gl.NativeGL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part once Android (here Robolectric) has started MainActivity: it calls a few of
 * the entry points that the game's C# code calls. What comes back through UnitySendMessage is
 * logged by the UnityPlayer stand-in and shows on the console. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("game: External_GetAppVersion -> " + NativeInterface.External_GetAppVersion());
        System.out.println("game: External_CheckVolume");
        NativeInterface.External_CheckVolume();
        System.out.println("game: IAP_Init, IAP_Purchase");
        IAPHelper.IAP_Init();
        IAPHelper.IAP_Purchase("{\"productId\":\"gems_100\"}");
        System.out.println("game: FirebaseAgent.shared.log");
        FirebaseAgent.shared.log(new JSONObject("{\"event\":\"level_up\",\"data\":[{\"key\":\"level\",\"type\":\"int\",\"value\":2}]}"));
        System.out.println("game: NativeGL.External_ReportGameEvent (AppsFlyer's debug log on, so its answer shows)");
        AppsFlyerLib.getInstance().setDebugLog(true);
        NativeGL.External_ReportGameEvent("{\"eventName\":\"level_up\",\"params\":{\"level\":2}}");
        System.out.println("game: GoogleAuthHandler.instance.login");
        GoogleAuthHandler.instance.login(activity);
    }
}
