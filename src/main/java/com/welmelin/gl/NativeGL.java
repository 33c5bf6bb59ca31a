/*
 * Lets Unity report an analytics event to AppsFlyer. The JSON string must hold an "eventName"
 * string and a "params" object, and each params entry is copied into a map that is sent with the
 * current activity's application context.
 */
package com.welmelin.gl;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NativeGL {

    public static void External_ReportGameEvent(String eventJson) {
        try {
            final Activity currentActivity = UnityPlayer.currentActivity;
            JSONObject obj = new JSONObject(eventJson);
            String eventName = obj.getString("eventName");
            JSONObject params = obj.getJSONObject("params");
            Map<String, Object> eventValue = new HashMap<>();
            for (Iterator<String> iter = params.keys(); iter.hasNext();) {
                String key = iter.next();
                eventValue.put(key, params.get(key));
            }
            AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), eventName, eventValue);
        } catch (Exception e) {
            // A parse error, a missing key or a null activity is caught and only printed, so a bad
            // event is dropped without telling Unity.
            e.printStackTrace();
        }
    }

}
