/*
 * Wraps a base Context in one whose configuration uses the language code saved under "appLang" in
 * the "status" preferences. It falls back to the base whenever nothing is saved or anything fails.
 */
package com.fennerix.app.include;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app language chosen by the user at the context level.
 */
public class ZyroLocale {

    /** Returns a context whose resources use the saved language, or the given base context. */
    public static Context applySavedLocale(Context base) {
        try {
            String lang = getSavedLanguage(base);
            if (lang == null || lang.isEmpty()) return base;
            return applyLocale(base, lang);
        } catch (Exception ignored) {
            return base;
        }
    }

    /** Returns a context using the given language code; "zh" maps to zh-CN. */
    public static Context applyLocale(Context base, String lang) {
        Locale locale = "zh".equalsIgnoreCase(lang) ? new Locale("zh", "CN") : new Locale(lang);
        // This also changes the default Locale for the whole process, not only for the returned
        // context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Right-to-left codes such as "fa" switch the layout direction too.
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }

    public static String getSavedLanguage(Context context) {
        try {
            return context.getSharedPreferences("status", Context.MODE_PRIVATE).getString("appLang", "");
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String[][] getLanguages() {
        // Each pair is a language code and its label; the empty code means no override, since
        // applySavedLocale returns the base context for it.
        return new String[][] {
                {"", "System default"},
                {"en", "English"},
                {"zh", "中文"},
                {"ru", "Русский"},
                {"fa", "فارسی"},
        };
    }
}
