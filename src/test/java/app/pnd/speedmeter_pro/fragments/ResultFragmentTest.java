/*
 * Seeds three results through SpeedTestDBAdapter before each test, opens the results tab of a new
 * PageActivity, and reads rows by asking the ListView's adapter for views. Rows come newest first,
 * so the last row added sits at position 0. A long click starts a selection, later clicks add
 * rows, and the delete button removes the selected rows from both the list and the database. Back
 * first ends a selection and only a second Back leaves.
 */
package app.pnd.speedmeter_pro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.adapters.TestResultAdapter;
import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J4 and J5: history newest first, selection, delete, units, and Back during a selection. */
@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageActivity activity;

    @Before
    public void storeThreeResults() {
        SpeedTestDBAdapter db = new SpeedTestDBAdapter(app);
        // The second argument is the download value: the third row's 3.5 later shows as 3500.00
        // Kbps.
        db.addSpeedTest("10", "1.5", "0.5", "2026-12-01 10:00:00", "WIFI");
        db.addSpeedTest("20", "2.5", "1.5", "2026-12-02 10:00:00", "WIFI");
        db.addSpeedTest("30", "3.5", "2.5", "2026-12-03 10:00:00", "MOBILE");
        // These saved values equal the newest row's, so the header checks read 3.5 and 2.5
        // whichever source the header uses.
        SharedPreferenceManager.setDownloadSpeed("3.5", app);
        SharedPreferenceManager.setUploadSpeed("2.5", app);
    }

    private ListView openResults() {
        activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return (ListView) activity.findViewById(R.id.listViewResult);
    }

    private View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view from its current data. That view
        // is not attached to the ListView, so clicks on it reach only listeners the adapter set on
        // the view itself, never the list's item listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void selectedRowsAreDeletedNewestFirst() {
        ListView list = openResults();
        assertEquals("2026-12-03 10:00:00", text(row(list, 0), R.id.tvItemDateTime));
        assertEquals("2026-12-01 10:00:00", text(row(list, 2), R.id.tvItemDateTime));

        // Long-pressing the newest row starts the selection and the click adds the oldest, so only
        // the middle row survives the delete.
        row(list, 0).performLongClick();
        row(list, 2).performClick();
        activity.findViewById(R.id.deleteButton).performClick();

        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("2026-12-02 10:00:00", text(row(list, 0), R.id.tvItemDateTime));
        assertEquals(1, new SpeedTestDBAdapter(app).getSpeedList().size());
    }

    @Test
    public void deleteWithNoneSelectedShowsToast() {
        openResults();
        activity.findViewById(R.id.deleteButton).performClick();

        assertEquals("First Long press on item and select items.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new SpeedTestDBAdapter(app).getSpeedList().size());
    }

    @Test
    public void kbpsChosenInSettingsShowsKbps() {
        activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Clicking imageViewKmps stores Kbps as the speed unit.
        activity.findViewById(R.id.imageViewKmps).performClick();
        assertEquals("Kbps", SharedPreferenceManager.getSpeedUnit(app));

        // openResults builds a second PageActivity, which reads the unit saved above and replaces
        // the activity field.
        ListView list = openResults();
        assertEquals("KBPS", text(activity.getWindow().getDecorView(), R.id.tvResultDownLoadMBPS));
        // 3.5 × 1000 = 3500, printed with two decimals.
        assertEquals("3500.00", text(activity.getWindow().getDecorView(), R.id.tvResultDownLoadValue));
        assertEquals("2500.00", text(activity.getWindow().getDecorView(), R.id.tvResultUpLoadValue));
        assertEquals("3500.00 Kbps", text(row(list, 0), R.id.tvItemDownload));
    }

    /** Delivers Back to the activity's key callbacks as the window does. */
    private void pressBack() {
        // Activity.onKeyDown starts tracking on Back and onKeyUp calls onBackPressed only for a
        // tracked, uncancelled press; tracking lives in this DispatcherState, so both events must
        // share it.
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backDuringSelectionEndsItThenLeaves() {
        ListView list = openResults();
        row(list, 1).performLongClick();
        pressBack();
        // The first Back only clears the selection and the activity stays.
        assertFalse(activity.isFinishing());
        assertTrue(((TestResultAdapter) list.getAdapter()).getSelectedItem().isEmpty());

        pressBack();
        assertTrue(activity.isFinishing());
    }
}
