package com.alvetor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the user's language choice in the default preferences and applies it to the resources'
 * configuration, so strings are then loaded in that language.
 */
public class LocaleHelper {

    /**
     * This is the key in the default shared preferences. It holds a language code such as "hi".
     */
    private static final String SELECTED_LANGUAGE = "selected_language";

    /**
     * Applies the stored language, or defaultLanguage when none has been chosen yet.
     */
    public static void onCreate(Context context, String defaultLanguage) {
        updateResources(context, getPersistedLanguage(context, defaultLanguage));
    }

    /**
     * The stored language, or the device's language when none has been chosen yet.
     */
    public static String getLanguage(Context context) {
        return getPersistedLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * Stores the language and applies it. Screens already shown keep their text until they are
     * recreated.
     */
    public static void setLocale(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes at once, so the choice is on disk before the resources change and before
        // any screen is recreated.
        preferences.edit().putString(SELECTED_LANGUAGE, language).commit();
        updateResources(context, language);
    }

    /**
     * True when the device offers Hindi, the one Indic language the app can switch to.
     */
    public static boolean isIndicLanguageSupported(Context context) {
        for (Locale locale : Locale.getAvailableLocales()) {
            // Only the language code is compared, so a Hindi locale for any country counts.
            if ("hi".equals(locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    /**
     * Updates the given context's resources and the application's, so screens started afterwards
     * load the new language too.
     */
    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, String language) {
        // The locale carries only the language part, with no country.
        Locale locale = new Locale(language);
        applyLocale(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // The second update is skipped when the context is itself the application context, or has
        // none.
        if (appContext != null && appContext != context) {
            applyLocale(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        // The current configuration is copied so that only the locale changes; density,
        // orientation and the rest stay as they are.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
