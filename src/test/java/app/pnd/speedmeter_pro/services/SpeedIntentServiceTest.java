/*
 * Follows the background check end to end: settings turn on switchSpeedCheck and pick 5 minutes,
 * the alarm they schedule is fired by hand, and the service intent it starts is run through
 * onHandleIntent on the test thread, since Robolectric only records started services. The result
 * must appear as notification 1 in Kbps, as one database row, and with a tap intent that opens
 * PageActivity on tab "2". Switching off must cancel the alarm and the notification, and a new
 * MainActivity must read the off state back.
 */
package app.pnd.speedmeter_pro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Switch;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.StandInServerRule;
import app.pnd.speedmeter_pro.activities.MainActivity;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Locale;

/** J6: Settings' switch and radios schedule the background check, which posts notification 1. */
@RunWith(RobolectricTestRunner.class)
public class SpeedIntentServiceTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void intervalAlarmRunsTheServiceAndSwitchOffCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity starts so the service reports in Kbps.
        SharedPreferenceManager.setSpeedUnit("Kbps", app);
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.switchSpeedCheck).performClick();
        activity.findViewById(R.id.radioBtn5min).performClick();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 5 minutes × 60,000 ms = 300,000 ms between runs.
        assertEquals(300000, alarm.getIntervalMs());
        assertEquals(5, SharedPreferenceManager.getInterval(app));
        // getNextStartedService removes what it returns, so the loop empties the queue and the
        // next start read is the alarm's.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the immediate checks that the switch and the radio started
        }
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SpeedIntentService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate; onHandleIntent is then called directly, skipping
        // IntentService's worker thread.
        Robolectric.buildService(SpeedIntentService.class, started).create().get().onHandleIntent(started);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(1);
        assertEquals(app.getString(R.string.updatedsuccessfully), shadowOf(notification).getContentTitle());
        // Locale.US keeps the decimal point a dot; a stored "3.5" gives "3500.00".
        String kbps = String.format(Locale.US, "%.2f", Double.parseDouble(SharedPreferenceManager.getDownloadSpeed(app)) * 1000);
        assertTrue(shadowOf(notification).getContentText().toString().contains("Download " + kbps + " Kbps"));
        assertEquals(1, new SpeedTestDBAdapter(app).getSpeedList().size());
        // getSavedIntent gives the intent wrapped in the tap PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("tab_index"));

        activity.findViewById(R.id.switchSpeedCheck).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        // Switching off also removes notification 1.
        assertNull(notifications.getNotification(1));

        Intent reopen = new Intent(app, MainActivity.class).putExtra("tab_index", "2");
        MainActivity settings = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.switchSpeedCheck)).isChecked());
        // The interval radios are GONE while the switch is off.
        assertEquals(View.GONE, settings.findViewById(R.id.radioGroupBtn).getVisibility());
    }
}
