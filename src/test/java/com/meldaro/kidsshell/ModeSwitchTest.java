/*
 * Robolectric tests for switching the launcher between kid and parent mode. Each test seeds
 * default preferences or the launcher database, builds Launcher, and then checks the visible
 * effects: the action-bar title, drawer and parent-mode text visibility, and the options menu
 * titles. They also check the side effects: AppsScannerService starts or stops and the receiver
 * count changes. The helpers read the menu only after idling the looper, pick items by position in
 * the current menu, and fill in the latest alert dialog as the password prompt.
 */
package com.meldaro.kidsshell;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.meldaro.kidsshell.about.AboutActivity;
import com.meldaro.kidsshell.service.AppsScannerService;
import com.meldaro.kidsshell.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;
import mobi.zalrefen.android.stock.launcher.UserFolderInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeSwitchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Uses the package as both package and class name. The position arguments are the same on
     * every call, so only the package and the container vary.
     */
    private void store(String pkg, long container) {
        ApplicationInfo item = new ApplicationInfo();
        item.intent = new Intent().setComponent(new ComponentName(pkg, pkg));
        LauncherModel.addItemToDatabase(app, item, container, 1, 0, 0, false, false);
    }

    private static String menu(Launcher launcher) {
        // Idling first lets any menu rebuild posted by a mode switch run before the titles are
        // read.
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(launcher).getOptionsMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++) {
            // Titles are joined with a trailing separator, for example "Kid mode;Settings;About;".
            titles += menu.getItem(i).getTitle() + ";";
        }
        return titles;
    }

    private static void select(Launcher launcher, int index) {
        // Positions depend on the mode. Index 0 is "Parent mode" in kid mode and "Kid mode" in
        // parent mode.
        launcher.onOptionsItemSelected(shadowOf(launcher).getOptionsMenu().getItem(index));
    }

    private static void enterPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the caller asserts anything.
        ShadowLooper.idleMainLooper();
    }

    private static void assertMode(Launcher launcher, String title, int drawer, int text) {
        assertEquals(title, launcher.getSupportActionBar().getTitle());
        assertEquals(drawer, launcher.findViewById(R.id.drawer).getVisibility());
        assertEquals(text, launcher.findViewById(R.id.parent_mode_text).getVisibility());
    }

    @Test
    public void kidParentKidThroughTheMenu() {
        preferences.edit().putString("key_password", "1234").putBoolean("key_is_pro", true)
                .putString("key_user_mode_header", " Class 3A ").commit();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        assertMode(launcher, "Class 3A", View.GONE, View.GONE);
        // Kid mode at startup starts the scanner and registers exactly one receiver.
        assertScanner(shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        assertEquals("Parent mode;", menu(launcher));

        select(launcher, 0);
        enterPassword("1234");
        assertMode(launcher, "Parent mode", View.VISIBLE, View.VISIBLE);
        // Entering parent mode reverses both: the scanner stops and no receiver is left.
        assertScanner(shadowOf(app).getNextStoppedService());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        assertEquals("Kid mode;Settings;About;", menu(launcher));
        // In parent mode the menu reads Kid mode, Settings, About, so index 1 opens settings and
        // index 2 opens about.
        select(launcher, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        select(launcher, 2);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        select(launcher, 0);
        // Returning to kid mode leaves message 1 queued on menuHandler. Only its presence is
        // asserted; it is not run.
        assertTrue(launcher.menuHandler.hasMessages(1));
        assertMode(launcher, "Class 3A", View.GONE, View.GONE);
        assertScanner(shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        assertEquals("Parent mode;", menu(launcher));

        controller.pause().stop().destroy();
        // Tearing down while in kid mode must also stop the scanner and unregister the receiver.
        assertScanner(shadowOf(app).getNextStoppedService());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void wrongPasswordChangesNothing() {
        preferences.edit().putString("key_password", "1234").commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Calls the switch directly, skipping the menu, with null as the second argument.
        launcher.doSwitchToParentMode(launcher, null);
        enterPassword("4321");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // With no header preference stored, the kid-mode title falls back to "Kid mode".
        assertMode(launcher, "Kid mode", View.GONE, View.GONE);
    }

    @Test
    public void allowedAppsAreDesktopAndFolderAppsOnce() {
        store("org.example.a", LauncherModel.CONTAINER_DESKTOP);
        UserFolderInfo folder = new UserFolderInfo();
        folder.itemType = LauncherModel.ITEM_TYPE_USER_FOLDER;
        // The folder is stored before its contents, and its id is then used as their container.
        LauncherModel.addItemToDatabase(app, folder, LauncherModel.CONTAINER_DESKTOP, 1, 1, 0, false, false);
        store("org.example.a", folder.id);
        store("org.example.b", folder.id);
        Robolectric.buildActivity(Launcher.class).setup();
        // Package a is stored twice, once on the desktop and once in the folder, yet it must
        // appear once in the extra. Sorting removes any dependence on order.
        String[] allowed = shadowOf(app).getNextStartedService().getStringArrayExtra("allowed_apps");
        Arrays.sort(allowed);
        assertEquals("[org.example.a, org.example.b]", Arrays.toString(allowed));
    }

    @Test
    public void rateDialogOnSixthParentModeEntryOnly() {
        // Starting from 4, the first switch below is the fifth entry and shows nothing, and the
        // second is the sixth and shows the rate dialog. The third switch adds no dialog, so the
        // shown count stays 1.
        preferences.edit().putInt("Launcher:LaunchCount", 4).commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.doSwitchToParentMode(launcher, null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        launcher.doSwitchToParentMode(launcher, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the market details link for the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        launcher.doSwitchToParentMode(launcher, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static void assertScanner(Intent service) {
        // Only the component class is checked, so the intent's extras play no part here.
        assertEquals(AppsScannerService.class.getName(), service.getComponent().getClassName());
    }
}
