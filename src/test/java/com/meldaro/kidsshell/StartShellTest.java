/*
 * Checks the first-run route from StartShell through the wizard to the launcher, and that a second
 * start skips the wizard. startShell builds StartShell, idles the main looper for five seconds so
 * its delayed start fires, and returns the next recorded activity start.
 */
package com.meldaro.kidsshell;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meldaro.kidsshell.wizard.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mobi.zalrefen.android.stock.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartShellTest {

    private static Intent startShell() {
        Robolectric.buildActivity(StartShell.class).setup();
        // Five seconds is a fixed wait, so it must stay at least as long as the splash delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheWizardToTheLauncherAndThenSkipsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent wizard = startShell();
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());

        WizardActivity wizardActivity = Robolectric.buildActivity(WizardActivity.class, wizard).setup().get();
        // Finishing the wizard must start Launcher, finish the wizard, and leave the Launcher
        // component enabled.
        wizardActivity.findViewById(R.id.wizard_finish).performClick();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), launcher.getComponent().getClassName());
        assertTrue(wizardActivity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, Launcher.class)));

        // The same application state is reused, so this second start sees the wizard as done.
        assertEquals(Launcher.class.getName(), startShell().getComponent().getClassName());
    }
}
