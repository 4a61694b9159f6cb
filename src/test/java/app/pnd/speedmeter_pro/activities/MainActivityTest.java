/*
 * Drives MainActivity under Robolectric with one stored result. The first test opens the settings
 * tab through the "tab_index" extra, switches to the result tab and long-presses the first row to
 * start a selection. It then checks that two Back presses give false and then true. The second
 * test opens the overflow menu and picks French. It expects index 2 to be stored, the default
 * locale changed and MainActivity started again.
 */
package app.pnd.speedmeter_pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.fragments.SettingFragment;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Locale;

/** J10: the tab-host main screen, its menu, language and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabIndexTwoOpensSettingsAndBackEndsASelection() {
        // One history row and a stored ping give the result tab something to list and show.
        new SpeedTestDBAdapter(app).addSpeedTest("10", "1.5", "0.5", "2026-12-01 10:00:00", "WIFI");
        SharedPreferenceManager.setPingSpeed("10", app);
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab_index", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"tab_1", "tab_2", "tab_3"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        // The extra "2" selects the third tab, tagged "tab_3", which holds SettingFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_3") instanceof SettingFragment);

        tabHost.setCurrentTabByTag("tab_2");
        // Runs pending main-thread work so the newly shown tab builds its views before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.listViewResult);
        assertEquals("10", ((TextView) activity.findViewById(R.id.tvResultPingValue)).getText().toString());
        // getView on the list's own adapter builds a row with its long-press listener, and
        // pressing it starts a selection.
        list.getAdapter().getView(0, null, list).performLongClick();
        // The same Back event must give false while the selection is active and true on the next
        // press, so the first press changes state.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void menuOpensAtTheFirstTapAndFrenchIsApplied() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_2");
        // A single performClick must already open the popup, which ShadowPopupMenu then reports.
        activity.findViewById(R.id.showOtherOption).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        // choose is a helper in PageActivityTest; the language submenu is opened before French is
        // picked.
        PageActivityTest.choose(R.id.action_changeLang);
        PageActivityTest.choose(R.id.action_french);
        // 2 is French's index in LocaleUtils' table.
        assertEquals(2, SharedPreferenceManager.getSelectedLang(app));
        assertEquals(Locale.FRENCH.getLanguage(), Locale.getDefault().getLanguage());
        // Picking a language must start MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
