/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. Data messages are
 * routed by their notification_type value to a bill notification or a general notification.
 * Messages that carry only a notification payload are shown with its title and body. All three
 * paths post under id 999, so each new notification replaces the last one. Refreshed registration
 * tokens are stored in preferences.
 */
package net.belbelia.billsahuliyatgo;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    public MessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            if (remoteMessage.getData().size() != 0) {
                Map<String, String> data = remoteMessage.getData();
                // Only the types "bill" and "general" produce a notification; any other type is
                // ignored. A missing type makes the string switch throw, and the empty catch below
                // swallows it, so nothing is shown.
                switch (data.get("notification_type")) {
                    case "bill":
                        showBill(data.get("consumercode"), data.get("amount"));
                        break;
                    case "general":
                        showData(data.get("title"), data.get("text"), data.get("subtext"));
                        break;
                }
            } else {
                // A message with no data payload is read through getNotification; if that payload
                // is absent as well, the exception is swallowed and nothing is shown.
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved each time Firebase issues a new one, replacing the previous value
        // under PREF_TOKEN.
        new PrefManager(this).savePreference(PrefManager.PREF_TOKEN, token);
    }

    public void showData(String title, String text, String subtext){
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 1 keeps this apart from showBill's PendingIntent and its ConsumerCode extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "GeneralNotification")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_notificaton_bs)
                        .setContentText(text)
                        .setSubText(subtext)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Id 999 is shared by all three notification methods, so only the most recent notification
        // stays in the shade.
        notificationManager.notify(999,builder.build());
    }

    public void showBill(String consumercode, String amount){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ConsumerCode", consumercode);
        // Request code 0 together with FLAG_UPDATE_CURRENT makes the existing PendingIntent take
        // the newest ConsumerCode extra, so tapping the notification opens MainActivity with the
        // latest consumer code rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "GeneralNotification")
                        .setContentTitle("BELBELIA")
                        .setSmallIcon(R.drawable.ic_notificaton_bs)
                        .setContentText("ID " + consumercode)
                        .setSubText( getString(R.string.Rs)+ amount+" now available for payment")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(999, builder.build());
    }

    public void showNotification(String title, String message){
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "GeneralNotification")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_notificaton_bs)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(999,builder.build());
    }
}
