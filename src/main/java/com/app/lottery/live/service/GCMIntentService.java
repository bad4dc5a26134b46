/*
 * Handles each incoming cloud-message intent on the IntentService worker thread. It checks the
 * message type and posts a notification for send errors, deleted-message notices and normal
 * messages. It then calls GcmBroadcastReceiver.completeWakefulIntent to end the wakeful handling
 * of the intent. Every notification opens MenuActivity and carries the whole extras bundle.
 */
package com.app.lottery.live.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.MenuActivity;
import com.app.lottery.live.receiver.GcmBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    NotificationCompat.Builder builder;
    String type;
    private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // With empty extras no notification is posted, but completeWakefulIntent below still runs.
        if (!extras.isEmpty()) {
            System.out.println(extras.toString());
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString(), null, extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), null,
                        extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only a normal message shows its "message" extra alone; the error and deleted
                // cases show the whole bundle as text.
                sendNotification(extras.getString("message"), null, extras);

            }
        }

        // Runs after handling so that the wake lock held for this intent is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Post a notification that opens the menu screen with the message extras.
    private void sendNotification(String msg, Bitmap bmp, Bundle extras) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, MenuActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MenuActivity instead of stacking a new one,
        // and NEW_TASK is required to start an activity from a service.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("data", extras);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so its extras are replaced by those of the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Vibration pattern: wait 0 ms, vibrate 300, pause 200, vibrate 300, pause 200.
        long[] pattern = {0, 300, 200, 300, 200};

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setVibrate(pattern)
                .setDefaults(Notification.DEFAULT_SOUND);
        if (bmp != null) {
            mBuilder.setLargeIcon(bmp);
        }
        mBuilder.setContentIntent(contentIntent);
        // The id comes from the current time cut to an int, so a new notification is posted next
        // to earlier ones instead of replacing them.
        mNotificationManager.notify((int) System.currentTimeMillis(),
                mBuilder.build());
    }
}
