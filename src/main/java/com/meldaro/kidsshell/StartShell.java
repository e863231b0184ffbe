/*
 * Splash activity that decides where the app starts. It shows the splash layout and queues
 * HIDE_SPLASH after a delay, or at once on a tap or if inflating runs out of memory. The handler
 * then opens the setup wizard if the finished flag is unset, or starts the kids shell otherwise.
 * Key-down events are swallowed while the splash shows, and on KitKat and later the navigation bar
 * is hidden whenever the window gains focus.
 */
package com.meldaro.kidsshell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Constants;
import com.meldaro.kidsshell.wizard.WizardActivity;

/**
 * This activity is a launcher and starting point for whole kids Shell application.
 */
public class StartShell extends Activity {

    private View mDecorView;
    private SharedPreferences preferences;

    /**
     * Handler for sending message to launcher
     */
    private final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only HIDE_SPLASH is acted on; other message codes are ignored.
            switch (msg.what) {
                // show launcher
                case Constants.Messages.HIDE_SPLASH:
                    if (!isWizardFinished()) {
                        startShellWizard();
                        // Only the wizard branch finishes this activity here.
                        finish();
                    } else {
                        AppUtils.startKidsShell(StartShell.this);
                    }
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(StartShell.this);
        mDecorView = getWindow().getDecorView();
        // If inflating the splash runs out of memory, the activity has no content, so it goes
        // straight on and returns before looking up the splash view, which doesn't exist.
        try {
            setContentView(R.layout.splashscreen);
        } catch (OutOfMemoryError e) {
            // show Kids Shell, simple way
            sendMessage(Constants.Messages.HIDE_SPLASH, Constants.Delays.NOW);
            return;
        }
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(Constants.Messages.HIDE_SPLASH, Constants.Delays.NOW);
            }
        });
        // Show splash screen for 5 seconds.
        sendMessage(Constants.Messages.HIDE_SPLASH, Constants.Delays.SPLASH_DELAY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reapplied on every focus gain, so the navigation bar is hidden again after the
            // window gets focus back.
            if (hasFocus) mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private boolean isWizardFinished() {
        // Defaults to false, so a first run with no stored flag goes to the wizard.
        return preferences.getBoolean(Constants.Settings.KEY_WIZARD_FINISHED, false);
    }

    private void startShellWizard() {
        Intent wizard = new Intent(this, WizardActivity.class);
        startActivity(wizard);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key-down, back included, is consumed; other actions such as key-up still reach the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return true; // we protected ourselves to be closed while loading.
        }
        return super.dispatchKeyEvent(event);
    }

    private void sendMessage(int message, int delayInMillis) {
        // Removing first keeps one pending HIDE_SPLASH: a tap at two seconds cancels the delayed
        // message and queues an immediate one, so the handler runs once.
        handler.removeMessages(message);
        handler.sendEmptyMessageDelayed(message, delayInMillis);
    }

}
