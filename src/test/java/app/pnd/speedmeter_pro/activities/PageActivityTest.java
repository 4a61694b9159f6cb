/*
 * Drives PageActivity under Robolectric and checks what its shadows recorded: tab and pager state,
 * view visibility, broadcasts, started activities, and the latest popup and dialog. Every menu
 * action takes one path: a click on showOtherOption shows the popup, choose fires one item's
 * listener, and menuAction then takes the intent that item started. getNextStartedActivity removes
 * what it returns, so repeated menuAction calls in one test each see only the intent their own
 * item produced.
 */
package app.pnd.speedmeter_pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupMenu;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.SplashActivity;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;
import app.pnd.speedmeter_pro.utils.AppConstants;
import app.pnd.speedmeter_pro.utils.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** J2, J8 and J9: PageActivity's tabs, its menu and the language change. */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks an item of the popup menu that is showing. */
    static void choose(int itemId) {
        // Only the most recently shown popup is reachable, so choose must follow the click or item
        // that showed it. Menu.findItem also searches submenus, so the second choose in the Hindi
        // test works whether action_hindi sits in a new popup or in a submenu of the first.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private Intent menuAction(PageActivity activity, int itemId) {
        // performClick runs the listener even while the button is INVISIBLE, so the menu tests
        // need not open the settings tab first.
        activity.findViewById(R.id.showOtherOption).performClick();
        choose(itemId);
        // Null here means the item started nothing, and the caller's checks then throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingTabShowsMenuButtonAndSendsBroadSetting() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.showOtherOption).getVisibility());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showOtherOption).getVisibility());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> AppConstants.BROAD_SETTING.equals(intent.getAction())));
    }

    @Test
    public void tabIndexTwoOpensSettings() {
        // The index travels as the String "2", the same form the notification's tap intent carries
        // in SpeedIntentServiceTest.
        Intent intent = new Intent(app, PageActivity.class).putExtra("tab_index", "2");
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        // Runs the work that start-up left queued on the main looper before the checks read the
        // tabs.
        ShadowLooper.idleMainLooper();

        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertTrue(activity.findViewById(R.id.switchSpeedCheck).isShown());
    }

    @Test
    public void menuItemsStartTheirActions() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Utils.shareUrl and PromptHander.ratee build this text from getPackageName(), so these
        // checks hold only while the package id matches.
        String listing = "https://play.google.com/store/apps/details?id=app.pnd.speedmeter_pro";

        Intent share = menuAction(activity, R.id.action_share);
        // The SEND intent carrying the listing text travels inside the chooser as its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(listing, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Intent feedback = menuAction(activity, R.id.action_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals(listing, menuAction(activity, R.id.action_remove_ads).getDataString());
        assertTrue(menuAction(activity, R.id.action_more_app).getDataString().startsWith("https://play.google.com/store/"));

        activity.findViewById(R.id.showOtherOption).performClick();
        choose(R.id.action_rate);
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the listener starts the
        // store intent only once the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(listing, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void hindiRestartsInHindiAndTheNextLaunchAppliesIt() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        activity.findViewById(R.id.showOtherOption).performClick();
        choose(R.id.action_changeLang);
        choose(R.id.action_hindi);

        assertEquals(1, SharedPreferenceManager.getSelectedLang(app));
        // The activity restarts itself by finishing and starting a new intent, which the next line
        // replays.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        PageActivity restarted = Robolectric.buildActivity(PageActivity.class, restart).setup().get();
        assertEquals("परिणाम", ((TabLayout) restarted.findViewById(R.id.tabLayout)).getTabAt(1).getText());

        // Resets the locale through LocaleUtils with 0 before the splash starts, so the "hi"
        // checked next has to come from SplashActivity applying the stored choice 1 at launch.
        LocaleUtils.setLocale(app, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("hi", splash.getResources().getConfiguration().locale.getLanguage());
    }
}
