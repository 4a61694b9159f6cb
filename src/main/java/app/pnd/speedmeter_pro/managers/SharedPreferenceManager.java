/*
 * Wraps one private SharedPreferences file with a static getter and setter per key, each taking a
 * Context to open the file. Setters use apply, so the disk write happens asynchronously while the
 * next getter already sees the new value. Each getter supplies a default for a key never written:
 * language 0, unit "Mbps", the three speeds "0", interval 30 and the interval switch off. Speeds
 * are kept as the formatted strings ConnectionUtil writes.
 */
package app.pnd.speedmeter_pro.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's stored settings and the latest speed test result.
 */
public class SharedPreferenceManager {
    /**
     * Changing this name points every getter at a new, empty file, so all values fall back to
     * their defaults.
     */
    private static final String PREFS_NAME = "speed_meter_prefs";
    private static final String KEY_SELECTED_LANG = "selected_lang";
    private static final String KEY_SPEED_UNIT = "speed_unit";
    private static final String KEY_PING_SPEED = "ping_speed";
    private static final String KEY_DOWNLOAD_SPEED = "download_speed";
    private static final String KEY_UPLOAD_SPEED = "upload_speed";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_IS_INTERVAL_ACTIVE = "is_interval_active";

    /**
     * Opened on every call; the platform returns the same cached instance for a given name, so
     * repeat calls are cheap.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getSelectedLang(Context context) {
        // 0 selects the first entry of LocaleUtils' language table.
        return getPreferences(context).getInt(KEY_SELECTED_LANG, 0);
    }

    public static void setSelectedLang(int lang, Context context) {
        getPreferences(context).edit().putInt(KEY_SELECTED_LANG, lang).apply();
    }

    public static String getSpeedUnit(Context context) {
        // Readers compare this with "Kbps" case-insensitively; any other stored text leaves speeds
        // in Mbps.
        return getPreferences(context).getString(KEY_SPEED_UNIT, "Mbps");
    }

    public static void setSpeedUnit(String unit, Context context) {
        getPreferences(context).edit().putString(KEY_SPEED_UNIT, unit).apply();
    }

    public static String getPingSpeed(Context context) {
        return getPreferences(context).getString(KEY_PING_SPEED, "0");
    }

    public static void setPingSpeed(String pingSpeed, Context context) {
        getPreferences(context).edit().putString(KEY_PING_SPEED, pingSpeed).apply();
    }

    public static String getDownloadSpeed(Context context) {
        // The default "0" parses as a number, so AppUtil.convertMbpsToKbps can turn it into "0.00"
        // even before any test has run.
        return getPreferences(context).getString(KEY_DOWNLOAD_SPEED, "0");
    }

    public static void setDownloadSpeed(String downloadSpeed, Context context) {
        getPreferences(context).edit().putString(KEY_DOWNLOAD_SPEED, downloadSpeed).apply();
    }

    public static String getUploadSpeed(Context context) {
        return getPreferences(context).getString(KEY_UPLOAD_SPEED, "0");
    }

    public static void setUploadSpeed(String uploadSpeed, Context context) {
        getPreferences(context).edit().putString(KEY_UPLOAD_SPEED, uploadSpeed).apply();
    }

    public static int getInterval(Context context) {
        return getPreferences(context).getInt(KEY_INTERVAL, 30);
    }

    public static void setInterval(int interval, Context context) {
        getPreferences(context).edit().putInt(KEY_INTERVAL, interval).apply();
    }

    public static boolean getIsIntervalActive(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_INTERVAL_ACTIVE, false);
    }

    public static void setIsIntervalActive(boolean isActive, Context context) {
        getPreferences(context).edit().putBoolean(KEY_IS_INTERVAL_ACTIVE, isActive).apply();
    }
}
