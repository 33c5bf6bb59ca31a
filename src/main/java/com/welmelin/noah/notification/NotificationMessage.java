/*
 * Holds one scheduled notification parsed from a JSON object; a missing field keeps its default
 * (id 0, empty title and message, number 1, fireDate 0), while text that is not a JSON object
 * makes parsing throw JSONException.
 */
package com.welmelin.noah.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage {
    int id = 0;
    String title = "";
    String message = "";
    int number = 1;
    long fireDate = 0l;

    public NotificationMessage(String json) throws JSONException {
        parseFromJson(json);
    }

    public void parseFromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        id = object.optInt("id",0);
        title = object.optString("title", "");
        message = object.optString("message", "");
        number = object.optInt("number", 1);
        fireDate = object.optLong("fireDate", 0l);
    }
}
