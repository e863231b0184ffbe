/*
 * Checks a one-time migration of the whitelist. The package list is stored in preferences with '#'
 * after each name and moves into the WhitelistApp table when the helper is first obtained. The old
 * preference key is removed afterwards. For "a.b#c.d#", the trailing separator must not add an
 * empty row, so exactly two rows result.
 */
package com.meldaro.kidsshell.database;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.settings.whitelist.WhitelistApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void theOldPreferenceListMovesIntoTheTableOnFirstUse() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString(app.getString(R.string.key_whitelist_apps), "a.b#c.d#").commit();

        DatabaseHelper helper = HelperFactory.getHelper();
        assertTrue(helper.isAppWhitelisted("a.b") && helper.isAppWhitelisted("c.d"));
        assertEquals(2, helper.getAll(WhitelistApp.class).size());
        assertFalse(preferences.contains(app.getString(R.string.key_whitelist_apps)));
    }
}
