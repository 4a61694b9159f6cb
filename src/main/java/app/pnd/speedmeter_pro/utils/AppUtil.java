/*
 * Stateless static helpers for speed unit conversion, connectivity checks and the device's local
 * address.
 */
package app.pnd.speedmeter_pro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class AppUtil {

    /**
     * Converts a speed stored in Mbps to Kbps (1 Mbps = 1000 Kbps), with two decimals.
     */
    public static String convertMbpsToKbps(String mbps) {
        // Throws NumberFormatException for non-numeric text. Locale.US keeps a dot as the decimal
        // separator, so the result parses back; e.g. "1.5" gives "1500.00".
        return String.format(Locale.US, "%.2f", Double.parseDouble(mbps) * 1000);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected; a network that is still
        // connecting also counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or null when it has none.
     */
    public static String getInternalIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the platform returns them, so with
            // several candidates the first match wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }
}
