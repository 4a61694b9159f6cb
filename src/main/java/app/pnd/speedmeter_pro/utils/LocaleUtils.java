/*
 * Maps a stored language index to a Locale and applies it to the JVM default. It also applies it
 * to both the given context's resources and the application's resources, so strings loaded later
 * from either come in that language.
 */
package app.pnd.speedmeter_pro.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the app's language in force. Indices follow the language menu: English, Hindi, French,
 * German, Indonesian, Spanish, Thai, Japanese.
 */
public class LocaleUtils {
    /**
     * The order must match the language menu; index 2 is "fr", the value stored when French is
     * chosen.
     */
    private static final String[] LANGUAGES = {"en", "hi", "fr", "de", "in", "es", "th", "ja"};
    private static String defaultLanguage = "en";

    /**
     * Sets the language used for an index outside the table.
     */
    public static void initialize(Context context, String language) {
        defaultLanguage = language;
    }

    public static void setLocale(Context context, int index) {
        // A negative or too-large index falls back to defaultLanguage; e.g. 8 gives "en" unless
        // initialize changed it.
        String language = index >= 0 && index < LANGUAGES.length ? LANGUAGES[index] : defaultLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // The application's resources are updated too, since anything that loads strings through
        // the application context would otherwise keep the old language.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        // Copies the current configuration so only the locale changes, then updateConfiguration
        // applies it in place to these Resources.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
