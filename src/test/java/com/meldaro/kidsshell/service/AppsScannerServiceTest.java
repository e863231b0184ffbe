/*
 * Tests for AppsScannerService. scanAfter records a foreground usage event for one package and
 * idles by the scan delay so one scan runs. It then returns the activity that scan started, or
 * null when nothing was blocked. The first test follows a foreign app from being blocked to being
 * allowed by a parent. The second shows that allowed and whitelisted packages pass, and that
 * destroying the service stops scanning.
 */
package com.meldaro.kidsshell.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.database.HelperFactory;
import com.meldaro.kidsshell.settings.whitelist.WhitelistApp;
import com.meldaro.kidsshell.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mobi.zalrefen.android.stock.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsScannerServiceTest {

    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent scanAfter(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped one millisecond in the past so it already lies behind the current
        // time when the scan reads usage.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(Constants.Delays.SCAN_DELAY, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void kidModeLocksAForeignAppUntilAParentAllowsIt() {
        ComponentName game = new ComponentName(GAME, GAME + ".Main");
        // Registers the game as a main, launcher-category activity so the package manager reports
        // it as an installed, launchable app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_is_pro), true)
                .putString(app.getString(R.string.key_password), "1234").commit();
        Robolectric.buildActivity(Launcher.class).setup();
        // The service is started with the very intent the Launcher sent, so the allowed list is
        // whatever the launcher computed.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppsScannerService.class, start).create().startCommand(0, 1);
        // Drops the starts recorded during setup so scanAfter returns only what the scan itself
        // started.
        shadowOf(app).clearNextStartedActivities();

        Intent lock = scanAfter(GAME);
        assertEquals(ErrorViewActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(GAME, lock.getStringExtra("blocked_package_name"));
        ErrorViewActivity screen = Robolectric.buildActivity(ErrorViewActivity.class, lock).setup().get();
        // The lock tap shows the details, and allow then raises the password prompt.
        screen.findViewById(R.id.error_lock).performClick();
        screen.findViewById(R.id.error_details_allow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The correct password whitelists the package, finishes the lock screen, and relaunches
        // the game.
        assertTrue(HelperFactory.getHelper().isAppWhitelisted(GAME));
        assertTrue(screen.isFinishing());
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // A scan with the shell's own package in front runs before the game comes back to the
        // foreground.
        scanAfter(app.getPackageName());
        // The game is whitelisted by now, so this scan starts nothing.
        assertNull(scanAfter(GAME));
    }

    @Test
    public void allowedAndWhitelistedAppsPassAndStoppingEndsTheScan() {
        // The whitelist entry is stored before the service starts.
        HelperFactory.getHelper().create(new WhitelistApp("com.example.white"), WhitelistApp.class);
        ServiceController<AppsScannerService> service = Robolectric.buildService(AppsScannerService.class,
                new Intent().putExtra("allowed_apps", new String[]{GAME})).create().startCommand(0, 1);
        assertNull(scanAfter(GAME));
        assertNull(scanAfter("com.example.white"));
        service.destroy();
        // After destroy, even an unknown package starts nothing.
        assertNull(scanAfter("com.example.other"));
    }
}
