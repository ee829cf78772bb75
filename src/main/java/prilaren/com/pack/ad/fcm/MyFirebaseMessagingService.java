/*
 * Handles Firebase Cloud Messaging callbacks. Refreshed tokens go to FirebaseMessageManager for
 * upload. Incoming messages whose data has a non-empty params entry become a system notification
 * that opens SplashActivity with that value as an extra. A message without that entry shows
 * nothing, even if it carries a notification title and body.
 */
package prilaren.com.pack.ad.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cerdillac.phototoom.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import prilaren.com.pack.activity.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Missing title or body falls back to "New Message". On Android O and later the channel must
     * exist before notify, so it is created under the same id the builder uses.
     */
    private void showNotification(@Nullable String title, @Nullable String body, String params) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("params", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fixed request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
        // extras of the shared pending intent. FLAG_ONE_SHOT lets that intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title == null ? "New Message" : title)
                .setContentText(body == null ? "New Message" : body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_default_channel", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed notification id 0, so each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void uploadToken(String token) {
        FirebaseMessageManager.uploadFmTokenToServer(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String messageTitle = null;
        String messageBody = null;
        RemoteMessage.Notification notificationPayload = remoteMessage.getNotification();//Notification
        if (notificationPayload != null) {
            Log.i("MyFirebaseMsgService", "Message Notification:" + remoteMessage.getNotification().toString());
            messageTitle = remoteMessage.getNotification().getTitle();
            messageBody = remoteMessage.getNotification().getBody();
        }

        if (remoteMessage.getData().size() > 0) {//Data message
            Log.i("MyFirebaseMsgService", "Message data payload:" + remoteMessage.getData().toString());
            String inAppMessage = remoteMessage.getData().get("params");
            if (!TextUtils.isEmpty(inAppMessage)) {
                showNotification(messageTitle, messageBody, inAppMessage);
            }
        }
    }


    @Override
    public void onNewToken(@NonNull String s) {
        Log.i("MyFirebaseMsgService", "Refreshed token: " + s);
        uploadToken(s);
    }


}
