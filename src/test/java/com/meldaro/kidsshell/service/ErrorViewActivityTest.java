/*
 * Tests for ErrorViewActivity, the screen shown for a blocked package. The intent carries the
 * package name and a tag: 0 shows the plain message, 1 the out-of-time screen, and 2 the allowed
 * hours. open builds the screen and clears recorded starts, and click taps a view and then idles
 * one second so delayed work runs. setUp clears the static Launcher instance and the paid flag so
 * that no launcher or payment carries over from another test.
 */
package com.meldaro.kidsshell.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;
import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mobi.zalrefen.android.stock.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorViewActivityTest {

    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ErrorViewActivity> controller;

    @Before
    public void setUp() {
        // Static state outlives a single test, so it is reset before each one.
        Launcher.instance = null;
        PurchaseActivity.setPaidForTest(false);
    }

    private static Intent lock(int tag) {
        return new Intent().putExtra("blocked_package_name", GAME).putExtra("error_by_timeout_tag", tag);
    }

    private void open(int tag) {
        controller = Robolectric.buildActivity(ErrorViewActivity.class, lock(tag)).setup();
        // Later reads of started activities then see only starts caused by the test's own taps.
        shadowOf(app).clearNextStartedActivities();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text() {
        return ((TextView) view(R.id.error_text)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // One second covers the work a tap posts, or posts with a short delay, before the test
        // asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void blockedAppScreenShowsTheMessageOrTheProLockAndTheAppOnTap() throws Exception {
        open(0);
        assertEquals(app.getString(R.string.error_view_message), text());
        // The first tap opens the details. The game is not registered with the package manager
        // here, and the details show its package name and the shell's launcher icon.
        click(R.id.error_lock);
        assertEquals(View.VISIBLE, view(R.id.error_details_layout).getVisibility());
        assertEquals(GAME, ((TextView) view(R.id.error_app_title)).getText().toString());
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) view(R.id.error_app_icon)).getDrawable()).getCreatedFromResId());
        // A second tap hides the details again, so the lock toggles them.
        click(R.id.error_lock);
        assertEquals(View.GONE, view(R.id.error_details_layout).getVisibility());

        File image = new File(app.getFilesDir(), "lock.png");
        // A 2000 by 1000 image gives a 2:1 ratio to check the scaling against.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", image);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_is_pro), true)
                .putString(app.getString(R.string.key_lock_text), "Ask mum")
                .putString(app.getString(R.string.key_lock_image), image.getPath()).commit();
        // A new intent followed by pause and resume makes the screen pick up the pro text and
        // image just stored.
        controller.newIntent(lock(0)).pause().resume();
        assertEquals("Ask mum", text());
        Bitmap bear = ((BitmapDrawable) ((ImageView) view(R.id.error_bear)).getDrawable()).getBitmap();
        // The image is scaled down to the maximum size in width with its ratio kept. A maximum of
        // 400 would give a 400 by 200 bitmap.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.lock_image_max_size), bear.getWidth());
        assertEquals(bear.getWidth() / 2, bear.getHeight());

        ErrorViewActivity screen = controller.get();
        // A letter key is consumed by the screen rather than passed on.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back takes effect on a down and up pair, and it finishes the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void timeAndHoursScreensAndKill() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_allowed_hours), "8-12#14-18").commit();
        open(1);
        assertEquals(app.getString(R.string.service_out_of_time), text());
        // The out-of-time message is red and has the clock image shown with it.
        assertEquals(Color.RED, ((TextView) view(R.id.error_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.error_clock_image).getVisibility());

        // No pause or resume is needed here: the text follows the new intent at once.
        controller.newIntent(lock(2));
        assertEquals(app.getString(R.string.settings_allowed_hours) + "\n8-12\n14-18", text());

        // An intent with "kill" set finishes the screen whatever tag it last showed.
        controller.newIntent(new Intent().putExtra("kill", true));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void allowWithoutProOffersThePurchaseWhichStaysUnpaid() {
        // A launcher exists first, so the snackbar action after allow can switch it to parent mode
        // and start the purchase from it.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        open(0);
        click(R.id.error_lock);
        click(R.id.error_details_allow);
        click(R.id.snackbar_action);

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.parent_mode_text).getVisibility());
        Intent purchase = shadowOf(launcher).getNextStartedActivityForResult().intent;
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        // The purchase result is fed back to the launcher. Payment is marked unpaid in setUp, so
        // the app must stay non-pro.
        shadowOf(launcher).receiveResult(purchase, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertFalse(AppUtils.isPro(app));
    }

    @Test
    public void unlockOpensTheDefaultHomeWithoutALauncherElseParentMode() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // Registers a home-category activity for the unlock path to find.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        open(1);
        click(R.id.error_lock);
        // With no launcher instance and no password, the lock tap opens that home app.
        assertEquals(home, shadowOf(app).getNextStartedActivity().getComponent());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_password), "1234").commit();
        // Once a launcher exists and a password is set, the same tap asks for the password and
        // ends in parent mode.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        click(R.id.error_lock);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.parent_mode_text).getVisibility());
    }
}
