/*
 * Maps stored language codes to Java locales and applies them to the app's resources.
 * setLocale(Context) reads the saved code through getLang and passes it to setLocale(String,
 * Context), which builds the Locale and pushes it into the resource configuration.
 */
package com.meldaro.library.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.meldaro.library.common.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleUtils {
    /**
     * Language codes matched exactly and case-sensitively, so "ru" matches but "RU" or "ru_RU"
     * does not.
     */
    private static final Set<String> ruLangs = new HashSet<>(Arrays.asList("ru", "uk", "be", "kk", "uz", "ky", "az"));

    public static boolean isRussianDevice(String currentDeviceLocale) {
        return ruLangs.contains(currentDeviceLocale);
    }

    public static void setLocale(String lang, Context context) {
        Locale newLocale;
        // Only these four tags carry a region; any other value is passed whole as the language, so
        // a code like "de_DE" is not split into language and country.
        if ("zh_CN".equals(lang)) {
            newLocale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh_TW".equals(lang)) {
            newLocale = Locale.TRADITIONAL_CHINESE;
        } else if ("pt_BR".equals(lang)) {
            newLocale = new Locale("pt", "BR");
        } else if ("pt_PT".equals(lang)) {
            newLocale = new Locale("pt", "PT");
        } else {
            newLocale = new Locale(lang);
        }
        // Also changes the process-wide default locale, which affects formatting outside resource
        // lookups.
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        // LocaleList exists only from API 24 (N); older versions fall back to the single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(newLocale));
        } else {
            configuration.locale = newLocale;
        }
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setLocale(Context c) {
        setLocale(getLang(c), c);
    }

    public static String getLang(Context c) {
        // Falls back to "en" when no language has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getString(c.getString(R.string.key_app_language), "en");
    }
}
