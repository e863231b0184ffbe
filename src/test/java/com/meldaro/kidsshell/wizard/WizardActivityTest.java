/*
 * Checks that the wizard's usage-access button opens the system usage-access settings and stays
 * visible until the usage-stats app-op is allowed. setUsageAccess sets that op through the shadow
 * AppOpsManager for this app's uid and package. The test re-checks the button after a pause and
 * resume.
 */
package com.meldaro.kidsshell.wizard;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.meldaro.kidsshell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageAccessIsOfferedUntilGranted() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<WizardActivity> c = Robolectric.buildActivity(WizardActivity.class).setup();
        View button = c.get().findViewById(R.id.wizard_usage_access);
        // While the op is ignored, a click starts the settings screen but leaves the button
        // visible.
        button.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, button.getVisibility());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The button is expected to hide only after this resume. The wizard therefore re-reads the
        // op when it returns to the front, as it would on coming back from the settings screen.
        c.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }
}
