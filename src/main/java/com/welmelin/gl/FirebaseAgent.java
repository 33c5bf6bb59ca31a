/*
 * Turns a JSON description of an analytics event into an Android Bundle and records it through
 * Firebase Analytics. bindActivity must run before log, because the analytics instance stays null
 * until then. Callers reach the single instance through the static field and pass objects holding
 * an "event" name and a "data" array of key, type and value items.
 */
package com.welmelin.gl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle event log from Unity
 */

public class FirebaseAgent {
    public static FirebaseAgent shared = new FirebaseAgent();

    private FirebaseAnalytics mFirebaseAnalytics;

    public void bindActivity(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void log(JSONObject jsonObject) {
        try {
            // If "event" or "data" is missing or has the wrong type, the outer catch prints the
            // trace and no event is logged.
            String event = jsonObject.getString("event");
            JSONArray data = jsonObject.getJSONArray("data");


            // convert to google bundle
            Bundle bundle = new Bundle();

            // Each item is parsed in its own try block. A malformed item, such as one without a
            // "key" or with a value of the wrong type, is skipped, and the remaining items still
            // go into the bundle.
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject item = data.getJSONObject(i);
                    String key = item.getString("key");
                    // A missing "type" becomes the empty string, which reaches the default case,
                    // so the value is stored as a string.
                    String type = item.optString("type", "");

                    switch (type) {
                        case "double":
                            bundle.putDouble(key, item.getDouble("value"));
                            break;
                        case "bool":
                            bundle.putBoolean(key, item.getBoolean("value"));
                            break;
                        case "str":
                            bundle.putString(key, item.getString("value"));
                            break;
                        case "int":
                            bundle.putInt(key, item.getInt("value"));
                            break;
                        // An unknown tag such as "long" logs a warning and stores the value with
                        // getString. If that also fails, only this item is dropped.
                        default:
                            Log.w("Unity", "Unsupported type for FirebaseAgent.log:[" + type + "], fallback to string");
                            bundle.putString(key, item.getString("value"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // log event
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
