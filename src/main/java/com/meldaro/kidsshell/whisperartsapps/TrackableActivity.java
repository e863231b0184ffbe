package com.meldaro.kidsshell.whisperartsapps;

import android.support.v7.app.AppCompatActivity;

import com.meldaro.kidsshell.utilities.AppUtils;

/**
 * Base activity that reports its start and stop to the app's activity tracking.
 */
public class TrackableActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.onActivityStop(this);
    }
}
