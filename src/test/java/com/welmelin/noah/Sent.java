package com.welmelin.noah;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Unity player stand-in logged since the last look: the calls it got and the messages
 * sent to the game.
 */
public class Sent {
    public static List<String> toPlayer() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            calls.add(item.msg);
        }
        ShadowLog.clear();
        return calls;
    }

    /**
     * The inner JSON of each OnSinglePayload message, with its broadcast name added.
     */
    public static List<JSONObject> payloads() throws JSONException {
        String prefix = "UnitySendMessage (Singleton)_NativeInterface OnSinglePayload ";
        List<JSONObject> payloads = new ArrayList<>();
        for (String call : toPlayer()) {
            if (call.startsWith(prefix)) {
                JSONObject outer = new JSONObject(call.substring(prefix.length()));
                JSONObject inner = new JSONObject(outer.getString("jsonString"));
                payloads.add(inner.put("__broadcastName", outer.getString("__broadcastName")));
            }
        }
        return payloads;
    }
}
