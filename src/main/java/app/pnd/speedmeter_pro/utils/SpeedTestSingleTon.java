/*
 * Creates one shared instance on the first getInstance call and keeps its two typefaces for the
 * life of the process. Callers therefore share the same Typeface objects instead of loading the
 * font files per view.
 */
package app.pnd.speedmeter_pro.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's typefaces, loaded once from assets/fonts.
 */
public class SpeedTestSingleTon {
    private static SpeedTestSingleTon instance;
    private final Typeface dsDigiTypeFace;
    private final Typeface openSansSemiboldTypeFace;

    private SpeedTestSingleTon(Context context) {
        dsDigiTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGI.TTF");
        openSansSemiboldTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
    }

    public static synchronized SpeedTestSingleTon getInstance(Context context) {
        // synchronized on the class ensures concurrent first calls build only one instance.
        if (instance == null) {
            // The application context is used so the static instance never holds on to an
            // activity.
            instance = new SpeedTestSingleTon(context.getApplicationContext());
        }
        return instance;
    }

    public Typeface getDSDIGITypeFace() {
        return dsDigiTypeFace;
    }

    public Typeface OpenSansSemiboldTypeFace() {
        return openSansSemiboldTypeFace;
    }
}
