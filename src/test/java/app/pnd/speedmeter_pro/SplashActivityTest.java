/*
 * Uses the launch intent the package manager resolves for the app package to build SplashActivity.
 * It then advances the main looper by one second so any delayed start can run. PageActivity is
 * then built from the intent the splash started, and its tab count and titles are checked.
 */
package app.pnd.speedmeter_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import app.pnd.speedmeter_pro.activities.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J1: the launcher's splash opens PageActivity with its three tabs and finishes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchOpensPageActivityWithThreeTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.pnd.speedmeter_pro");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // One second of main-looper time; a splash delay longer than that would leave no started
        // activity and fail the next assertion.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        PageActivity page = Robolectric.buildActivity(PageActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // Titles are compared as displayed text, so these checks expect the default English
        // resources.
        assertEquals("Speed Test", tabs.getTabAt(0).getText());
        assertEquals("Result", tabs.getTabAt(1).getText());
        assertEquals("Setting", tabs.getTabAt(2).getText());
    }
}
