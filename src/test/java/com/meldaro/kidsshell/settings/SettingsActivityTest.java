/*
 * Robolectric tests for SettingsActivity and its PrefsFragment. The helpers find the fragment
 * hosted in the content view, look preferences up by their key resource, and click them as the
 * preference screen would. They then work the latest dialog: custom takes the first child of its
 * custom area, and ok presses the positive button and idles. The tests cover language change, pro
 * gating and the purchase, the effect of the screen count on the launcher, the licence flow with
 * its permission request, the password pair, the summaries, and the crash-report switch.
 */
package com.meldaro.kidsshell.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.android.vending.billing.PurchaseActivity;
import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Constants;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.DesktopUtils;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static SettingsActivity.PrefsFragment fragment(SettingsActivity a) {
        return (SettingsActivity.PrefsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference pref(SettingsActivity a, int key) {
        return fragment(a).findPreference(a.getString(key));
    }

    private static void click(SettingsActivity a, int key) {
        // Clicking through the preference screen behaves like a tap, so it opens the preference's
        // dialog or runs its click handler.
        pref(a, key).performClick(fragment(a).getPreferenceScreen());
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog of any kind, so callers use it only right after a click that
        // opened an alert dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static <T> T custom(AlertDialog d) {
        // The cast is unchecked, so the type the caller expects decides it, and a wrong type fails
        // where the value is used.
        return (T) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the handlers posted by the positive button run before the test reads preferences or
        // dialogs.
        ShadowLooper.idleMainLooper();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void setPro() {
        prefs.edit().putBoolean(app.getString(R.string.key_is_pro), true).commit();
    }

    private void addDesktopApp(String title, int screen) {
        ApplicationInfo info = new ApplicationInfo();
        info.title = title;
        // Each title gets its own package, for example "com.example.One".
        info.intent = new Intent(Intent.ACTION_MAIN).setClassName("com.example." + title, "Main");
        // Here the screen index counts from 0, unlike the default-screen setting.
        LauncherModel.addItemToDatabase(app, info, LauncherModel.CONTAINER_DESKTOP, screen, 0, 0, true, false);
    }

    @Test
    public void openedFromParentModeForThisBuildKeepsTheLanguage() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // clickMenuItem takes menu item ids, so these are the ids of the launcher's items, not
        // their positions.
        final int parentMode = 1, settings = 3;
        shadowOf(launcher).clickMenuItem(parentMode);
        shadowOf(launcher).clickMenuItem(settings);
        ActivityController<SettingsActivity> c =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SettingsActivity a = c.get();
        // Settings reached from the launcher lack the time and pin entries but offer the licence
        // key.
        assertNull(pref(a, R.string.key_settings_time));
        assertNull(pref(a, R.string.key_use_pin));
        assertNotNull(pref(a, R.string.key_license_key));
        assertEquals("English", pref(a, R.string.key_lang).getSummary());

        click(a, R.string.key_lang);
        // Item 1 of the language list stores "ru".
        shadowOf(dialog()).clickOnItem(1);
        // ListPreference posts its dismiss to a decor view that Robolectric never attaches.
        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("ru", prefs.getString(a.getString(R.string.key_lang), null));
        // Reading through c.get() after the change shows that the summary and the titles now come
        // out in Russian. The settings-changed flag is also set.
        assertEquals("Русский", pref(c.get(), R.string.key_lang).getSummary());
        assertEquals("Обои", pref(c.get(), R.string.key_wallpaper_string).getTitle());
        assertTrue(prefs.getBoolean(a.getString(R.string.key_settings_changed), false));
    }

    @Test
    public void proEntriesGreyedAndUnpaidForNonProGoneForPro() {
        PurchaseActivity.setPaidForTest(false);
        SettingsActivity a = open();
        // Without pro, the screen-count entry is shown but disabled.
        assertFalse(pref(a, R.string.key_desktop_number_of_screens).isEnabled());
        click(a, R.string.key_pro_setting);
        ShadowActivity.IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
        // The buy entry starts the purchase for a result under the BUY_PRO_VERSION request code.
        assertEquals(Constants.Requests.BUY_PRO_VERSION, buy.requestCode);
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).setup().get();
        shadowOf(a).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The unpaid purchase returns a result that leaves the app non-pro.
        assertFalse(AppUtils.isPro(a));

        setPro();
        // Once pro is set, a freshly opened screen drops the buy entry altogether.
        assertNull(pref(open(), R.string.key_pro_setting));
    }

    @Test
    public void fewerScreensPullInDefaultAndDropLaterItems() {
        setPro();
        // The default screen counts from 1, so 3 is the last screen of three.
        prefs.edit().putInt(app.getString(R.string.key_desktop_default_screen), 3).commit();
        addDesktopApp("One", 0);
        addDesktopApp("Three", 2);
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        click(a, R.string.key_desktop_number_of_screens);
        ((NumberPicker) custom(dialog())).setValue(2);
        ok(dialog());
        // With two screens, a default of 3 is reset to 1, not moved to the last remaining screen.
        assertEquals(1, DesktopUtils.getDefaultScreen(app));
        click(a, R.string.key_desktop_default_screen);
        NumberPicker picker = custom(dialog());
        // The default-screen picker's range follows the new count, so it runs up to 2 and sits on
        // 1.
        assertEquals(2, picker.getMaxValue());
        assertEquals(1, picker.getValue());
        click(a, R.string.key_show_info);

        c.pause();
        // Pausing settings and then resuming the launcher makes it rebuild from the new values.
        launcher.pause().resume();
        assertTrue(prefs.getBoolean(app.getString(R.string.key_show_info), false));
        assertEquals(2, launcher.get().getWorkspace().getAdapter().getCount());
        // Two pages remain, and the item on screen index 2 is dropped, leaving only "One".
        assertEquals(1, Launcher.getModel().getDesktopItems().size());
    }

    @Test
    public void licenceAsksPhoneStateAndIsRefused() {
        SettingsActivity a = open();
        click(a, R.string.key_license_key);
        // Tapping the licence entry first requests phone state under request code 3.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is granted on the shadow and its callback is delivered by hand.
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Confirming an empty field shows the empty-licence toast.
        ok(dialog());
        assertEquals(a.getString(R.string.settings_license_empty), ShadowToast.getTextOfLatestToast());

        click(a, R.string.key_license_key);
        AlertDialog d = dialog();
        ((EditText) custom(d)).setText("BIZ-1234");
        ok(d);
        // A non-empty key leads to a different dialog, and no licence counts as entered.
        assertNotSame(d, dialog());
        assertFalse(AppUtils.isLicenseKeyEntered(a));
    }

    private static void enterPasswords(SettingsActivity a, String password, String confirmation) {
        // Both fields belong to the set-password dialog opened through its dialog id.
        a.showDialog(SettingsActivity.DIALOG_SET_PASSWORD);
        ((EditText) dialog().findViewById(R.id.dialog_password)).setText(password);
        ((EditText) dialog().findViewById(R.id.dialog_password_confirmation)).setText(confirmation);
        ok(dialog());
    }

    @Test
    public void onlyAMatchingPasswordPairIsStored() {
        SettingsActivity a = open();
        String key = a.getString(R.string.key_password);
        enterPasswords(a, "", "");
        enterPasswords(a, "1234", "1235");
        // Neither an empty pair nor a mismatched pair writes the password key.
        assertFalse(prefs.contains(key));
        enterPasswords(a, "1234", "1234");
        assertEquals("1234", prefs.getString(key, null));
        // A matching pair is stored and also turns the pin checkbox on.
        assertTrue(fragment(a).getPinPreference().isChecked());
    }

    @Test
    public void proSummariesShowTheValueOrTheDefault() {
        setPro();
        prefs.edit().putString(app.getString(R.string.key_user_mode_header), "  Kids  ").commit();
        SettingsActivity a = open();
        // The stored header shows trimmed as its summary.
        assertEquals("Kids", pref(a, R.string.key_user_mode_header).getSummary());
        EditTextPreference text = (EditTextPreference) pref(a, R.string.key_lock_text);
        // While no lock text is stored, the summary shows the default text, and it changes to the
        // value once one is saved.
        assertEquals(a.getString(R.string.settings_lock_text_summary), text.getSummary());
        click(a, R.string.key_lock_text);
        text.getEditText().setText("Ask a parent");
        ok(dialog());
        assertEquals("Ask a parent", text.getSummary());
    }

    // ACRA starts once per process, with its first application; a sandbox of its own gives this test
    // the fresh process that a device has, rather than the application of an earlier test.
    @Test
    @Config(instrumentedPackages = "org.acra")
    public void crashReportBoxSwitchesACRAsSender() {
        SettingsActivity a = open();
        CheckBoxPreference box = (CheckBoxPreference) pref(a, R.string.key_acra_enabled);
        // Crash reporting starts out switched on.
        assertTrue(box.isChecked());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("reported"));
        Intent sender = shadowOf(app).getNextStartedService();
        // A silent report starts SenderService, and the manifest must declare it so it resolves.
        assertEquals(SenderService.class.getName(), sender.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(sender, 0));
        // The report and the sender's login cross the network encrypted only.
        assertTrue(ACRA.getConfig().formUri().startsWith("https://"));

        click(a, R.string.key_acra_enabled);
        // Unchecking the box turns logging off, and the next report starts no sender at all.
        assertFalse(box.isChecked());
        assertFalse(AppUtils.isLoggingEnabled(a));
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("not reported"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
