package com.meldaro.kidsshell.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fewerScreensDropItemsPastTheLastScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_is_pro", true).commit();
        for (int screen = 0; screen < 3; screen++) {
            ApplicationInfo item = new ApplicationInfo();
            item.intent = new Intent().setComponent(new ComponentName("org.example", "org.example.A" + screen));
            LauncherModel.addItemToDatabase(app, item, LauncherModel.CONTAINER_DESKTOP, screen, 0, 0, false, false);
        }
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup().pause();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity.PrefsFragment fragment = (SettingsActivity.PrefsFragment) settings.get()
                .getSupportFragmentManager().getFragments().get(0);
        DialogPreference screens = (DialogPreference) fragment.findPreference("key_desktop_number_of_screens");
        screens.performClick(fragment.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) screens.getDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setValue(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.pause().stop().destroy();

        launcher.resume();
        assertEquals(2, Launcher.getModel().getDesktopItems().size());
        assertEquals(2, launcher.get().getWorkspace().getAdapter().getCount());
    }
}
