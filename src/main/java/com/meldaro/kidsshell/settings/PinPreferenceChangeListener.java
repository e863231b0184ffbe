package com.meldaro.kidsshell.settings;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.meldaro.kidsshell.R;

/**
 * Ticking the PIN option asks for a new password; unticking forgets the stored one.
 */
public class PinPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    private final Activity activity;

    public PinPreferenceChangeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            // The box stays unticked; the password dialog ticks it once a password is stored.
            activity.showDialog(SettingsActivity.DIALOG_SET_PASSWORD);
            return false;
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .remove(activity.getString(R.string.key_password))
                .commit();
        return true;
    }
}
