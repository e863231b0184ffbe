/*
 * Exercises AppUtils against the shadow package manager and the default shared preferences, which
 * Robolectric resets for each test. The first test calls createAppChooser while no app handles the
 * extension and expects a toast. It then registers a viewer for file-scheme PDFs and picks it from
 * the dialog, checking that the choice is stored as an intent URI under the extension key, that
 * the extension is recorded, and that the callback receives an intent for the file. The second
 * test checks that pro status follows the stored pro flag.
 */
package com.meldaro.kidsshell.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.kidsshell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void chosenAppIsStoredUnderTheExtensionAndHandedOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(app.getFilesDir(), "report.pdf");
        List<Intent> chosen = new ArrayList<Intent>();
        AppUtils.OnAppSelected onSelected = chosen::add;
        // No activity matches yet, so the expected toast is the no-app string with the extension
        // appended directly after it.
        AppUtils.createAppChooser(activity, file, "pdf", onSelected);
        assertEquals(app.getString(R.string.file_type_no_app) + "pdf", ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Runs choose-and-click twice. The used-extensions value still holds a single "pdf," entry
        // afterwards, which shows that a repeated extension is not appended again.
        for (int i = 0; i < 2; i++) {
            AppUtils.createAppChooser(activity, file, "pdf", onSelected);
            // Item 0 is the viewer, the only app registered for this type here.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals(viewer, Intent.parseUri(prefs.getString("pdf", null), 0).getComponent());
        assertEquals("pdf,", prefs.getString(app.getString(R.string.key_used_extensions), null));
        // chosen.get(1) needs the callback to have run once per round, and the intent handed on
        // must carry the file's path as its data.
        assertEquals(file.getPath(), chosen.get(1).getData().getPath());
    }

    @Test
    public void proOnlyOnceThePurchaseIsStored() {
        // Nothing has been written to the preferences yet, so both checks exercise the defaults.
        assertFalse(AppUtils.isLicenseKeyEntered(app));
        assertFalse(AppUtils.isPro(app));
        // commit writes synchronously, so isPro sees the flag at once. It turns true even though
        // no licence key was entered.
        prefs.edit().putBoolean(app.getString(R.string.key_is_pro), true).commit();
        assertTrue(AppUtils.isPro(app));
    }
}
