/*
 * Checks where the launcher places this shell's known apps on its first start. It installs a
 * launcher activity for every package in Config.Build.BIZ_SHELL.packages except indices 1 and 6.
 * It then builds the expected placements as package@screen,x,y strings, starts Launcher, and
 * compares them in order with the model's desktop items.
 */
package com.meldaro.kidsshell.whisperartsapps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.meldaro.kidsshell.utilities.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.ItemInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeldaRoAppsTest {

    @Test
    public void firstLaunchPlacesInstalledAppsRowByRow() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> expected = new ArrayList<>();
        String[] packages = Config.Build.BIZ_SHELL.packages;
        for (int i = 0; i < packages.length; i++) {
            // Skipping two entries shows that missing packages leave no gap, because cells are
            // numbered by installed apps only, not by list position.
            if (i != 1 && i != 6) {
                ComponentName component = new ComponentName(packages[i], packages[i] + ".Main");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
                // cell counts the installed apps placed so far, on a four-column grid on screen 1.
                // For example, the sixth installed app is cell 5, giving x = 5 % 4 = 1 and y = 5 /
                // 4 = 1.
                int cell = expected.size();
                expected.add(packages[i] + "@1," + cell % 4 + "," + cell / 4);
            }
        }
        Robolectric.buildActivity(Launcher.class).setup();
        List<String> placed = new ArrayList<>();
        // Comparing lists in order also checks that desktop items come out in package-list order.
        // Every item is cast to ApplicationInfo, so any other desktop item type would throw
        // ClassCastException.
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            placed.add(((ApplicationInfo) item).intent.getComponent().getPackageName()
                    + "@" + item.screen + "," + item.cellX + "," + item.cellY);
        }
        assertEquals(expected, placed);
    }
}
