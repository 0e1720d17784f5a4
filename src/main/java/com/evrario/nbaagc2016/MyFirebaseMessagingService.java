/*
 * Receives Firebase data messages, saves their content in the local database and posts a system
 * notification that opens the matching screen when tapped. onMessageReceived creates a fresh
 * DatabaseHelper and passes the data map to sendNotification. sendNotification branches on the
 * "tag" entry to choose what is stored and which screen opens, then builds and posts the
 * notification. Any exception raised along the way is printed, and that message then produces no
 * notification.
 */
package com.evrario.nbaagc2016;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.database.DatabaseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.main.NBADailyActivity;
import com.main.NotificationModel;
import com.model.NBADaily;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set anew in onMessageReceived before sendNotification runs, so sendNotification depends on
     * being called from there.
     */
    DatabaseHelper dbHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        dbHelper = new DatabaseHelper(this);
        Map<String, String> message = remoteMessage.getData();

        sendNotification(message);
    }


    private void sendNotification(Map<String, String> messageBody) {

        try {
            Intent intent;
            // Branches on "tag": "news_letter" stores an NBADaily record and opens
            // NBADailyActivity with its title and url. "notifications" stores a NotificationModel
            // and opens NavTab on the messages screen. Any other tag only opens NavTab.
            String tag = messageBody.get("tag");
            String messageTitle="";

            Log.d("TAG", tag);

            // A payload without a tag fails at its first use here, and the catch below drops the
            // message with no notification.
            if (tag.equals("news_letter")) {

                messageTitle = "Tap to read today's news letter";

                NBADaily n = new NBADaily();


                String url = messageBody.get("url");
                String title = messageBody.get("title");
                n.setTitle(title);
                n.setUrl(url);

                // Saved before the notification is posted, so the newsletter is stored even if the
                // user never taps the notification.
                dbHelper.insertNBADaily(n);

                intent = new Intent(this, NBADailyActivity.class);
                intent.putExtra("titleView", title);
                intent.putExtra("url", url);
            } else if (tag.equals("notifications")) {

                messageTitle = "You have an important message. Tap to read";

                String message = messageBody.get("message");

                NotificationModel n = new NotificationModel();

                String date = messageBody.get("date");

                n.setDate(date);
                n.setMessage(message);

                dbHelper.insertNotif(n);

                // "frag" set to "notifications" is one of the values NavTab.onCreate recognises,
                // so a tap lands on the messages list instead of the dashboard.
                intent = new Intent(this, NavTab.class)
                        .putExtra("frag", "notifications")
                        .putExtra("message", message);
            } else {
                intent = new Intent(this, NavTab.class);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any pending intent for the same
            // activity and overwrites its extras with this message's values.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The content title is fixed, and the text comes from messageTitle, which stays empty
            // for unrecognised tags.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ticker)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.nba_logo))
                    .setContentTitle("My NBA")
                    .setContentText(messageTitle)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Every message is posted with id 0, so each new notification replaces the previous
            // one instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
