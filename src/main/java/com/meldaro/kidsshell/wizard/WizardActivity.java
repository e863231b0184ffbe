package com.meldaro.kidsshell.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Constants;
import com.meldaro.kidsshell.whisperartsapps.TrackableActivity;

/**
 * First-run screen: tells what the shell does and asks for the usage access that the app scanner
 * needs to see which app is in front.
 */
public class WizardActivity extends TrackableActivity {

    private View usageAccessButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        usageAccessButton = findViewById(R.id.wizard_usage_access);
        usageAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
        findViewById(R.id.wizard_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(WizardActivity.this).edit()
                        .putBoolean(Constants.Settings.KEY_WIZARD_FINISHED, true)
                        .commit();
                AppUtils.startKidsShell(WizardActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on the way back from the system settings.
        usageAccessButton.setVisibility(AppUtils.usageAccessGranted(this) ? View.GONE : View.VISIBLE);
    }
}
