/*
 * Forwards each alarm broadcast to SpeedIntentService, which runs the test and uses the "refresh"
 * text as its notification title.
 */
package app.pnd.speedmeter_pro.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.services.SpeedIntentService;

/**
 * Receives the repeating alarm that SettingFragment schedules and starts a background speed test.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SpeedIntentService.class);
        service.putExtra("refresh", context.getString(R.string.updatedsuccessfully));
        // The title travels as an extra because the service reads it from the intent it receives.
        context.startService(service);
    }
}
