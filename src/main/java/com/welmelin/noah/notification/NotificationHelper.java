/*
 * Schedules one-shot local notifications through AlarmManager and keeps a JSON array of their ids
 * in the default shared preferences so they can be cancelled later. addLocalNotification packs a
 * NotificationMessage into a broadcast for NotificationReceiver, sets an alarm keyed by the
 * message id and records that id. NotificationReceiver and clearLocalNotification remove the id
 * again. Cancelling needs a PendingIntent that matches the scheduled one, so both sides use the
 * same receiver class, the shared action string and the message id as request code.
 */
package com.welmelin.noah.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationHelper {
    /**
     * The action is part of PendingIntent matching, so it must hold the same value when an alarm
     * is scheduled and when it is cancelled.
     */
    public static String NotificationHelperAction;
    public static final String KEY_NOTIFICATION_IDS = "KEY_NOTIFICATION_IDS";

    /**
     * Appends only if absent, so the same id scheduled twice keeps one entry; e.g. stored [3,7]
     * plus 7 stays [3,7], while plus 9 becomes [3,7,9].
     */
    private static void saveNewNotificationId(Context context, int notificationId) throws JSONException {
        JSONArray notificationIds = loadNotificationIds(context);
        for (int i = 0; i < notificationIds.length(); i++) {
            int id = notificationIds.getInt(i);
            if (id == notificationId) {
                return;
            }
        }
        notificationIds.put(notificationId);
        saveNotificationId(context, notificationIds);
    }

    static void removeNotificationId(Context context, int notificationId) throws JSONException {
        JSONArray notificationIds = loadNotificationIds(context);

        for (int i = 0; i < notificationIds.length(); i++) {
            int id = notificationIds.getInt(i);
            if (id == notificationId) {
                // JSONArray.remove exists only from API 19, so on older devices the id stays and
                // the unchanged list is written back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    notificationIds.remove(i);
                }
                saveNotificationId(context, notificationIds);
                return;
            }
        }
    }

    private static void saveNotificationId(Context context, JSONArray notificationIds) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(KEY_NOTIFICATION_IDS, notificationIds.toString());
        edit.apply();
    }

    private static JSONArray loadNotificationIds(Context context) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields an empty array; a malformed stored string makes the JSONArray
        // constructor throw JSONException to the caller.
        String savedIds = preferences.getString(KEY_NOTIFICATION_IDS, "[]");
        return new JSONArray(savedIds);
    }

    public static void addLocalNotification(Context context, NotificationMessage message) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("title", message.title);
        notificationIntent.putExtra("id", message.id);
        notificationIntent.putExtra("msg", message.message);
        notificationIntent.putExtra("number", message.number);
        notificationIntent.setAction(NotificationHelperAction);

        // The message id is the request code, so each id gets its own alarm. Scheduling the same
        // id again replaces that id's alarm and its title and message.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, message.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC fires at the wall-clock time fireDate, in epoch milliseconds, without waking the
        // device; a time already past fires right away.
        alarmManager.set(AlarmManager.RTC, message.fireDate, broadcast);

        try {
            saveNewNotificationId(context, message.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearCurrentNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void clearLocalNotification(Context context, int notificationId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.setAction(NotificationHelperAction);
        // Extras are ignored when intents are matched, so an intent with only class, action and
        // request code finds the alarm that addLocalNotification set.
        PendingIntent pintent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        try {
            alarmManager.cancel(pintent);
            removeNotificationId(context, notificationId);
        } catch (Exception e) {
            // Failures from cancel or from the id removal are logged and swallowed, so callers
            // never see them.
            Log.e("Notification", "AlarmManager update was not canceled. ", e);
        }

    }



    public static void clearLocalNotifications(Context context) throws JSONException {
        clearCurrentNotification(context);
        JSONArray notificationIds = loadNotificationIds(context);
        // Walks from the end so removing index i leaves the indices still to visit unchanged; e.g.
        // [4,5,6] is cleared as 6, 5, 4 and ends as [].
        for (int i = notificationIds.length() - 1; i >= 0; i--) {
            try {
                clearLocalNotification(context, (Integer) notificationIds.get(i));
            } catch (Exception e) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                notificationIds.remove(i);
            }
        }
        // This save overwrites the lists that clearLocalNotification stored inside the loop; on
        // API 19 and above it stores [].
        saveNotificationId(context, notificationIds);
    }
}
