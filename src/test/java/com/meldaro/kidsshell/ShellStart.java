/*
 * Replays the chain of activity starts by hand, because Robolectric only records started intents.
 * The last activity built is the one that gets inspected. Output goes to standard out and to a PNG
 * under target, and that directory must already exist for the write to succeed.
 */
package com.meldaro.kidsshell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.kidsshell.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Starts StartShell as Android would, lets the splash time
 * pass, starts each activity that was started in turn, then prints the title and the visible texts
 * of the screen that shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartShell.class).setup().get();
        // Idles by exactly the splash delay so the delayed start has fired before the queue is
        // read.
        ShadowLooper.idleMainLooper(Constants.Delays.SPLASH_DELAY, TimeUnit.MILLISECONDS);
        Intent next;
        // Each read consumes one recorded start. The loop ends when an activity, after idling, has
        // started nothing further.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the recorded intent lets its extras reach the next activity as they would on
            // a device.
            activity = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        // Prefers the support action bar's title when there is one, else the window title.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Title: " + title);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the decor view's laid-out bounds, so the bitmap matches the screen
        // as drawn.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown checks the view and all its ancestors, so a hidden subtree is skipped as a
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are left out so only text that can be seen is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
