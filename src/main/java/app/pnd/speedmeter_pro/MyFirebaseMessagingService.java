/*
 * Receives Firebase Cloud Messaging messages, logs their sender and notification fields, and tries
 * to post one system notification for each. onMessageReceived hands the whole RemoteMessage to
 * sendNotification. sendNotification reads the data payload to choose what a tap on the
 * notification opens, and for some keys it also starts an activity at once. callMain is the shared
 * path that opens SplashActivity straight away from the service.
 */
package app.pnd.speedmeter_pro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() returns null for data-only messages, which then show no title or body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.d(TAG, "Notification Message Body: " + (notification == null ? null : notification.getBody()));
        // These println calls write to standard output, which Android sends to logcat under the
        // System.out tag, next to the Log calls under TAG.
        System.out.println("152 get ding");
        System.out.println("152 get message "+remoteMessage.getFrom());
        System.out.println("152 get message "+(notification == null ? null : notification.getBody()));
        // Prints the Notification object itself, which shows as "null" when the message has no
        // notification part.
        System.out.println("152 checking notification "+remoteMessage.getNotification());

        sendNotification(remoteMessage);
    }

    /**
     * Data keys pick the target. type1 opens SplashActivity. type2 opens the value as a URL right
     * away. type3 opens InAppPrompt with the value as the "inApp" extra. Any other key starts
     * SplashActivity at once. Without a type key the notification opens SplashActivity. An
     * exception is logged, and then no notification is posted.
     */
    private void sendNotification(RemoteMessage messageBody) {

        try {

            System.out.println("152 get message");


            System.out.println("152 get message check data "+messageBody.getData());
            System.out.println("152 get message check mesasge tupe "+messageBody.getMessageType());
            RemoteMessage.Notification notification = messageBody.getNotification();
            System.out.println("152 get message check mesasge tupe "+(notification == null ? null : notification.getTitle()));

            // This default target is kept when the data map is empty or holds no type1, type2 or
            // type3 key.
            Intent intent = new Intent(this, SplashActivity.class);
            // Keys are visited one by one, and each type key overwrites intent. With several type
            // keys, the last one visited decides what the notification opens.
            if (messageBody.getData() != null) {

                for (Iterator<String> myVeryOwnIterator = messageBody.getData().keySet().iterator(); myVeryOwnIterator.hasNext(); ) {
                    String key_s = myVeryOwnIterator.next();
                    String value_s = messageBody.getData().get(key_s);

                    System.out.println("my value is here please " + value_s + " " + key_s);

                    if (key_s.equalsIgnoreCase("type1")) {
                        System.out.println("inside type1");
                        intent = new Intent(this, SplashActivity.class);
                    } else if (key_s.equalsIgnoreCase("type2")) {
                        System.out.println("inside type2 " + value_s);
                        try {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(value_s));
                            // A Service has no activity task of its own, so starting an activity
                            // from here needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            System.out.println("inside type2 inside");
                            startActivity(intent);
                            // After continue, intent still holds the ACTION_VIEW intent. Unless a
                            // later key replaces it, the posted notification opens the same URL
                            // again when tapped.
                            continue;
                        } catch (Exception e) {
                            // By now intent has already been replaced by the ACTION_VIEW intent,
                            // so the notification still targets it while SplashActivity is opened
                            // at once.
                            System.out.println("inside type2 inside exception");
                            callMain();
                        }
                    } else if (key_s.equalsIgnoreCase("type3")) {

                        intent = new Intent(this, InAppPrompt.class);
                        intent.putExtra("inApp", value_s);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } else {
                        callMain();
                    }
                }
            }

            // These flags go on whichever intent won the loop. CLEAR_TOP drops the activities
            // above the target if it is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)

                    .setContentTitle(notification == null ? null : notification.getTitle())
                    .setContentText(notification == null ? null : notification.getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 means each new message replaces the previous notification from this
            // service instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());

        } catch (Exception e) {
            Log.e(TAG, "Could not post the notification", e);
        }
    }

    /**
     * Used for unknown keys and failed type2 opens; NEW_TASK is needed because the caller is a
     * Service context.
     */
    private void callMain() {

        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
