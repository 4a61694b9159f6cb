/*
 * Opens the settings tab and checks both address fields. The internal one must parse as a
 * non-loopback IPv4 address owned by a network interface of this machine, so the test needs such
 * an interface. The external one must equal the loopback address, which SpeedTestServer sends back
 * to a local caller followed by a newline; getData, called here on the server's URL, must return
 * it without that newline.
 */
package app.pnd.speedmeter_pro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.StandInServerRule;
import app.pnd.speedmeter_pro.activities.PageActivity;
import app.pnd.speedmeter_pro.utils.ConnectionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/** J7: Settings shows the device's internal address and the check-IP service's answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void settingsShowInternalAndExternalAddresses() throws Exception {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();

        String internal = ((TextView) activity.findViewById(R.id.tvSettingInternalIPValue)).getText().toString();
        // A literal address is parsed without any DNS lookup.
        InetAddress address = InetAddress.getByName(internal);
        assertTrue(address instanceof Inet4Address);
        assertFalse(address.isLoopbackAddress());
        // getByInetAddress returns null when no local interface owns the address.
        assertTrue(NetworkInterface.getByInetAddress(address) != null);
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.tvSettingExternalIPValue)).getText().toString());
        assertEquals("127.0.0.1", ConnectionUtil.getData(standIn.server.getUrl()));
    }
}
