/*
 * Handles the alarm broadcast scheduled by NotificationHelper: builds a notification from the
 * intent extras, posts it under the message id, then drops that id from the stored list. Tapping
 * the notification opens MainActivity and dismisses the notification.
 */
package com.welmelin.noah.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.welmelin.noah.MainActivity;

import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentToFire = new Intent(context.getApplicationContext(), MainActivity.class);


            // The icon is looked up by name at runtime; if there is no drawable named app_icon,
            // the id is 0.
            int smallIconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());

            Notification.Builder notification = new Notification.Builder(context);
            notification.setContentTitle(intent.getStringExtra("title"));
            notification.setContentText(intent.getStringExtra("msg"));
            notification.setAutoCancel(true);
            notification.setSmallIcon(smallIconId);
            notification.setNumber(intent.getIntExtra("number", 1));

            intentToFire.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Every notification uses request code 0, so with FLAG_UPDATE_CURRENT all of them
            // share one PendingIntent to MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(pendingIntent);
            notification.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            int id = intent.getIntExtra("id",0);
            // Posting under the message id replaces a notification with the same id that is still
            // shown.
            notificationManager.notify(id,notification.build());

            try {
                NotificationHelper.removeNotificationId(context, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any failure while building or posting is printed and swallowed, so the broadcast
            // never crashes the app.
            e.printStackTrace();
        }
    }
}
