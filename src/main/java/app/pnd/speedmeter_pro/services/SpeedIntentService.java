/*
 * Handles each start intent on the IntentService worker thread. It runs
 * ConnectionUtil.runSpeedTest, which stores and broadcasts the result, then reads the stored
 * values back. Download and upload are converted to Kbps when that unit is chosen; ping always
 * stays in ms. The notification title is whatever text the intent carries under "refresh", which
 * AlarmReceiver fills. A failed test returns without posting anything.
 */
package app.pnd.speedmeter_pro.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.AppUtil;
import app.pnd.speedmeter_pro.utils.ConnectionUtil;

/**
 * Runs one speed test in the background, stores it like the Speed Test tab does and posts
 * notification 1 with the speeds; a tap on it opens the settings tab.
 */
public class SpeedIntentService extends IntentService {

    public SpeedIntentService() {
        super("SpeedIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // On failure nothing new was stored, so reading preferences here would only repeat the
        // previous run's values.
        if (!ConnectionUtil.runSpeedTest(this)) {
            return;
        }
        String download = SharedPreferenceManager.getDownloadSpeed(this);
        String upload = SharedPreferenceManager.getUploadSpeed(this);
        String unit = SharedPreferenceManager.getSpeedUnit(this);
        if (unit.equalsIgnoreCase("Kbps")) {
            download = AppUtil.convertMbpsToKbps(download);
            upload = AppUtil.convertMbpsToKbps(upload);
        }
        Intent pageIntent = new Intent(this, PageActivity.class);
        // Sent as the string "2", not an int, so the opened activity gets it as a string extra.
        pageIntent.putExtra("tab_index", "2");
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each run.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, pageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is posted under the fixed id 1, so each run replaces the previous one
        // instead of stacking another.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra("refresh"))
                .setContentText("Ping " + SharedPreferenceManager.getPingSpeed(this) + " ms, Download " + download
                        + " " + unit + ", Upload " + upload + " " + unit)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }
}
