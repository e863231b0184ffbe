/*
 * Drives the whitelist settings screen under Robolectric. Each test seeds the shadow package
 * manager or the database through HelperFactory, opens the activity with open(), and reads rows
 * back by position through text() and box(). The first test ticks a launcher app, destroys the
 * screen and reopens it, then checks that both the tick and the stored whitelist survived. The
 * second seeds stored packages that have no launcher activity, checks their order and hidden icon,
 * and checks that stopping the screen rewrites the store from the current ticks.
 */
package com.meldaro.kidsshell.settings.whitelist;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.database.HelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest {

    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WhitelistActivity> screen;

    /**
     * Runs create, start and resume, then idles the main looper so anything posted during setup
     * has run before rows are read. The controller is kept in screen so a test can drive later
     * lifecycle steps.
     */
    private ListView open() {
        screen = Robolectric.buildActivity(WhitelistActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return screen.get().getListView();
    }

    /**
     * getChildAt counts laid-out child views, so a position works only for rows the ListView has
     * actually laid out.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.whistelist_text)).getText().toString();
    }

    private static CheckBox box(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.whistelist_selected);
    }

    @Test
    public void aTickedAppIsStillTickedAndWhitelistedWhenTheScreenOpensAgain() {
        ComponentName game = new ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);

        ListView list = open();
        // Clicks the checkbox itself rather than the row. Destroying the screen afterwards means
        // the reopened screen must read the tick back from storage, not from saved view state.
        box(list, 1).performClick();
        screen.pause().stop().destroy();

        list = open();
        assertTrue(box(list, 1).isChecked());
        assertTrue(HelperFactory.getHelper().isAppWhitelisted(GAME));
    }

    @Test
    public void storedAppsWithoutLauncherEntryComeFirstAndSavingReplacesTheStore() {
        // Neither package has an activity in the shadow package manager. They are stored in
        // reverse alphabetical order, and the screen is expected to list a.gone before z.gone.
        HelperFactory.getHelper().create(new WhitelistApp("z.gone"), WhitelistApp.class);
        HelperFactory.getHelper().create(new WhitelistApp("a.gone"), WhitelistApp.class);
        ListView list = open();
        assertEquals("a.gone", text(list, 0));
        assertEquals("z.gone", text(list, 1));
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
        // A stored app with no launcher entry has no icon. The row keeps the icon's space by
        // making it INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.whistelist_icon).getVisibility());

        box(list, 1).performClick();
        // Stop without destroy is enough to save. Afterwards the store holds only a.gone, so the
        // unticked z.gone was removed rather than kept.
        screen.pause().stop();
        List<WhitelistApp> stored = HelperFactory.getHelper().getAll(WhitelistApp.class);
        assertEquals(1, stored.size());
        assertEquals("a.gone", stored.get(0).appPackage);
        // list still refers to the ListView obtained before stopping, so the count check relies on
        // the activity refreshing that same view on restart instead of replacing it.
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getCount());
    }
}
