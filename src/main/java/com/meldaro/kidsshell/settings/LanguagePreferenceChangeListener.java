package com.meldaro.kidsshell.settings;

import android.preference.Preference;
import android.preference.PreferenceManager;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.library.common.utils.LocaleUtils;

/**
 * Stores and applies the chosen language, then restarts the settings screen in it.
 */
public class LanguagePreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity activity;

    public LanguagePreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String lang = (String) newValue;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.key_lang), lang)
                .commit();
        LocaleUtils.setLocale(lang, activity);
        // Marked before the restart, so the fragment's onPause records the change.
        activity.somethingChanged();
        AppUtils.restart(activity);
        // The value is stored above and the restarted screen reads it, so the preference of the
        // screen being replaced need not store it again.
        return false;
    }
}
