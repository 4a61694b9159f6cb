/*
 * Hands pushes straight to MyFirebaseMessagingService under Robolectric and inspects what a tap on
 * the resulting notification would launch. tapTargetOf builds a RemoteMessage from a Bundle and
 * calls onMessageReceived directly. When the notification block is present it checks the title and
 * body, then returns the Intent behind the notification's PendingIntent. One test walks the
 * "type3", "type2" and "type1" keys; the other covers a data-only push and an unrecognised key.
 */
package app.pnd.speedmeter_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: a push message posts notification 0, whose tap opens what its data key names. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The Robolectric application, whose shadow records activities started outside a notification
     * tap.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the push to the service as Firebase would and returns the tap target of notification 0. */
    private Intent tapTargetOf(String key, String value, boolean withNotificationBlock) {
        // setupService creates the service and runs its onCreate before the push is handed over.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle bundle = new Bundle();
        if (withNotificationBlock) {
            // Added only when withNotificationBlock is set, together with the title and body that
            // are checked below.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Title " + key);
            bundle.putString("gcm.n.body", "Body " + key);
        }
        // The key decides the tap target; the value is the text or address that target receives.
        bundle.putString(key, value);
        service.onMessageReceived(new RemoteMessage(bundle));

        // Only id 0 is read, so a notification posted under any other id leaves this null and
        // fails the test.
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        if (withNotificationBlock) {
            assertEquals("Title " + key, shadowOf(notification).getContentTitle());
            assertEquals("Body " + key, shadowOf(notification).getContentText());
        }
        // getSavedIntent returns the Intent wrapped by the PendingIntent, which is what a tap
        // would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationTapOpensTheTargetOfItsDataKey() {
        Intent inApp = tapTargetOf("type3", "promo", true);
        assertEquals(InAppPrompt.class.getName(), inApp.getComponent().getClassName());
        // The prompt activity is really built from that intent, and its first content child must
        // show the pushed value.
        InAppPrompt prompt = Robolectric.buildActivity(InAppPrompt.class, inApp).setup().get();
        ViewGroup content = (ViewGroup) prompt.findViewById(android.R.id.content);
        assertEquals("promo", ((TextView) content.getChildAt(0)).getText().toString());

        Intent url = tapTargetOf("type2", "https://example.com/offer", true);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/offer", url.getDataString());
        // Besides posting the notification, a type2 push opens the address at once, which
        // getNextStartedActivity records.
        Intent openedAtOnce = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openedAtOnce.getAction());
        assertEquals("https://example.com/offer", openedAtOnce.getDataString());

        // A type1 push leads to the splash screen.
        assertEquals(SplashActivity.class.getName(), tapTargetOf("type1", "x", true).getComponent().getClassName());
    }

    @Test
    public void dataOnlyAndUnkeyedPushesStillPostANotificationThatOpensSplash() {
        // Without the notification block, title and body are not checked; only the tap target is.
        assertEquals(SplashActivity.class.getName(), tapTargetOf("type1", "x", false).getComponent().getClassName());
        // A key the service does not recognise also leads to the splash screen.
        assertEquals(SplashActivity.class.getName(), tapTargetOf("other", "x", true).getComponent().getClassName());
    }
}
