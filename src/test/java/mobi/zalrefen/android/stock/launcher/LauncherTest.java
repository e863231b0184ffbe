/*
 * Tests the launcher activity end to end under Robolectric. install registers a launcher activity
 * in the shadow package manager, and store writes a desktop item straight into the launcher
 * database. cell, title and tick read the workspace grid and the drawer, while tap clicks a view
 * and returns the next started activity. The tests cover first-start placement, restart and
 * wallpaper choice, tapping stored apps that are not installed, and adding or removing desktop
 * apps from the parent-mode drawer.
 */
package mobi.zalrefen.android.stock.launcher;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.bizshell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the package name as the class name too, so one string identifies both the app and its
     * component in the checks.
     */
    private void install(String pkg) {
        ComponentName component = new ComponentName(pkg, pkg);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Bypasses the package manager. The item exists only in the database, on screen 1 at row 0, so
     * it is on the desktop whether or not the app is installed.
     */
    private void store(String pkg, int cellX) {
        ApplicationInfo item = new ApplicationInfo();
        item.title = pkg;
        item.intent = new Intent().setComponent(new ComponentName(pkg, pkg));
        LauncherModel.addItemToDatabase(app, item, LauncherModel.CONTAINER_DESKTOP, 1, cellX, 0, false, false);
    }

    private static View cell(Launcher launcher, int cellX) {
        // getCell takes screen, x and y. The app view is the cell's first child, and an empty cell
        // has no children.
        return launcher.getWorkspace().getCell(1, cellX, 0).getChildAt(0);
    }

    private static CharSequence title(View item) {
        return ((TextView) item.findViewById(R.id.name)).getText();
    }

    private static int tick(GridView drawer) {
        // Builds drawer row 1 fresh from the adapter instead of reading a laid-out child, so the
        // result reflects the tick state at the moment of this call.
        return drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.installed_tick).getVisibility();
    }

    private Intent tap(View item) {
        // Idling lets posted work run before the started activity is read. getNextStartedActivity
        // also consumes the entry, so each tap sees only what it started itself, or null.
        item.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunchDesktopTapRestartAndWallpaper() {
        // Only Chrome is installed, so the first start is expected to put it alone on the desktop.
        install("com.android.chrome");
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // The workspace pager has three pages and opens on the middle one, index 1. The cell
        // helpers use that page as screen 1.
        assertEquals(3, launcher.getWorkspace().getAdapter().getCount());
        assertEquals(1, launcher.getWorkspace().getCurrentItem());
        assertEquals("com.android.chrome", title(cell(launcher, 0)));
        assertEquals("com.android.chrome", tap(cell(launcher, 0)).getComponent().getPackageName());

        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        assertEquals(3, chooser.getListView().getCount());
        // Picks the third wallpaper. The relaunched launcher is expected to show wallpaper_sand as
        // its root background, so the choice must outlive the destroyed activity.
        shadowOf(chooser.getListView()).performItemClick(2);
        controller.pause().stop().destroy();

        // One desktop item after the relaunch shows that first-start placement did not run again
        // and add a second Chrome.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(1, Launcher.getModel().getDesktopItems().size());
        assertEquals("com.android.chrome", title(cell(launcher, 0)));
        assertEquals(R.drawable.wallpaper_sand,
                shadowOf(launcher.findViewById(R.id.launcher_root).getBackground()).getCreatedFromResId());
    }

    @Test
    public void ourMissingAppOffersTheStoreOthersGiveAMessage() {
        // Neither stored package is installed. With checkActivities(true), starting an intent that
        // matches no activity throws, as it would on a device, instead of being recorded as
        // started.
        store("com.meldaro.kids.math", 0);
        store("org.example.gone", 1);
        shadowOf(app).checkActivities(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();

        // Tapping the foreign package starts nothing and shows the activity_not_found toast.
        assertNull(tap(cell(launcher, 1)));
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

        // Tapping com.meldaro.kids.math starts nothing either, but opens a dialog showing its
        // title and a bundled icon resource.
        assertNull(tap(cell(launcher, 0)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("com.meldaro.kids.math", ((TextView) dialog.findViewById(R.id.app_title)).getText());
        assertEquals(R.drawable.our_apps_math_icon,
                shadowOf(((ImageView) dialog.findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        // Even with the checks off, so that any start would be recorded, this tap is expected to
        // start nothing. After the store button below, the same tap does start the app.
        shadowOf(app).checkActivities(false);
        assertNull(tap(cell(launcher, 0)));
        launcher.getWorkspace().setCurrentItem(0);
        // At this point a new intent leaves the pager on page 0. Once the dialog has been closed
        // below, the same call returns it to page 1.
        controller.newIntent(new Intent());
        assertEquals(0, launcher.getWorkspace().getCurrentItem());

        // The store link carries the package and a URL-encoded referrer, and pressing the button
        // is expected to dismiss the dialog.
        Intent market = tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.meldaro.kids.math&referrer=utm_source%3Dkidsshell%26utm_medium%3Dicon",
                market.getDataString());
        assertFalse(dialog.isShowing());
        assertEquals("com.meldaro.kids.math", tap(cell(launcher, 0)).getComponent().getPackageName());
        controller.newIntent(new Intent());
        assertEquals(1, launcher.getWorkspace().getCurrentItem());
    }

    @Test
    public void drawerPutsAppOnFirstFreeCellOrTakesItOff() {
        // org.example.a is installed but not on the desktop. org.example.b occupies cell 0 without
        // being installed, so the first free cell is 1.
        install("org.example.a");
        store("org.example.b", 0);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Switching to parent mode shows the all-apps drawer, where org.example.a is expected at
        // position 1.
        launcher.doSwitchToParentMode(launcher, null);
        GridView drawer = launcher.findViewById(R.id.all_apps);
        assertEquals("org.example.a", title(drawer.getAdapter().getView(1, null, drawer)));

        // Clicking a drawer app that is not on the desktop places it in the first free cell and
        // shows its tick.
        shadowOf(drawer).performItemClick(1);
        assertEquals("org.example.a", title(cell(launcher, 1)));
        assertEquals(View.VISIBLE, tick(drawer));
        // Earlier service starts are cleared so that getNextStartedService returns the one the
        // first menu item triggers. Its allowed_apps extra is expected to hold two entries once
        // org.example.a has been added.
        shadowOf(app).clearStartedServices();
        ShadowLooper.idleMainLooper();
        launcher.onOptionsItemSelected(shadowOf(launcher).getOptionsMenu().getItem(0));
        assertEquals(2, shadowOf(app).getNextStartedService().getStringArrayExtra("allowed_apps").length);

        launcher.doSwitchToParentMode(launcher, null);
        // Clicking the same drawer app again takes it off the desktop, empties its cell and sets
        // its tick to GONE.
        shadowOf(drawer).performItemClick(1);
        assertEquals(0, launcher.getWorkspace().getCell(1, 1, 0).getChildCount());
        assertEquals(View.GONE, tick(drawer));
    }
}
