/*
 * Holds app-wide constants. SPEED_TEST_SERVER is the only field left non-final, so tests can point
 * the app at a local server by assigning it.
 */
package app.pnd.speedmeter_pro.utils;

/**
 * Broadcast actions and the speed test server the measurements run against.
 */
public class AppConstants {
    /**
     * Sent by ConnectionUtil.runSpeedTest after a result is stored.
     */
    public static final String BROAD_CAST = "app.pnd.speedmeter_pro.BROAD_CAST";
    public static final String BROAD_SETTING = "app.pnd.speedmeter_pro.BROAD_SETTING";

    /**
     * Base address of the speed test server: GET / answers the ping, GET /1MB.zip sends the
     * download and POST /upload.php takes the upload.
     */
    public static String SPEED_TEST_SERVER = "http://speedtest.tele2.net";
}
