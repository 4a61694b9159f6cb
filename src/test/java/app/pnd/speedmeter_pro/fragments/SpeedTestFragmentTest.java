/*
 * Starts a measurement from the first tab by clicking btnStartTest and idling the main looper,
 * then checks preferences, the shown value, the database and broadcasts. With the server running,
 * ping, download and upload must be positive, and one stored row must carry the same download text
 * as the preference and the screen. A stopped server and a missing network must both leave the
 * database empty.
 */
package app.pnd.speedmeter_pro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.StandInServerRule;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.models.SpeedDataItem;
import app.pnd.speedmeter_pro.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J3: the Speed Test tab measures against the server and stores the result. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every check assumes the measurement and its saving are finished when this returns.
     */
    private PageActivity startTest() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        activity.findViewById(R.id.btnStartTest).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startMeasuresShowsAndStoresTheResult() {
        PageActivity activity = startTest();

        String download = SharedPreferenceManager.getDownloadSpeed(app);
        assertTrue(Double.parseDouble(SharedPreferenceManager.getPingSpeed(app)) > 0);
        assertTrue(Double.parseDouble(download) > 0);
        assertTrue(Double.parseDouble(SharedPreferenceManager.getUploadSpeed(app)) > 0);
        // Compared as text, so the screen, the preference and the stored row must share one
        // format.
        assertEquals(download, ((TextView) activity.findViewById(R.id.tvSpeedDownloadValue)).getText().toString());
        ArrayList<SpeedDataItem> rows = new SpeedTestDBAdapter(app).getSpeedList();
        assertEquals(1, rows.size());
        assertEquals(download, rows.get(0).getDownloadSpeed());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> AppConstants.BROAD_CAST.equals(intent.getAction())));
    }

    @Test
    public void failedTransferStoresNothing() {
        // Closing the listening socket before the activity starts makes every connection to that
        // port fail.
        standIn.server.stop();
        startTest();

        assertEquals("0", SharedPreferenceManager.getDownloadSpeed(app));
        assertTrue(new SpeedTestDBAdapter(app).getSpeedList().isEmpty());
    }

    @Test
    public void noConnectionShowsToast() {
        // With no active network info the click must stop at the connectivity check, showing a
        // toast and storing no row.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startTest();

        assertEquals("No network Connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(new SpeedTestDBAdapter(app).getSpeedList().isEmpty());
    }
}
