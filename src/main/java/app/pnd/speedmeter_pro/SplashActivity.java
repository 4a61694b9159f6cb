/*
 * Shows the splash layout for one second after each resume, then opens PageActivity. onCreate
 * applies the saved language through LocaleUtils and builds the handler and runnable. onResume
 * posts that runnable with a 1000 ms delay and onPause removes it, so leaving early cancels the
 * jump and a return waits a full second again.
 */
package app.pnd.speedmeter_pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.LocaleUtils;

public class SplashActivity extends Activity {
    private static String Tag=SplashActivity.class.getName();

    private Handler handler;

    private Runnable runnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initData();
    }

    private void initData(){
        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(this));
        handler = new Handler();
        runnable = new ActivityRunnable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(runnable, 1000);

    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    private class ActivityRunnable implements Runnable{
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this,PageActivity.class);
            startActivity(intent);
            // finish takes the splash off the back stack, so back from PageActivity does not land
            // here.
            finish();
        }
    }
}
