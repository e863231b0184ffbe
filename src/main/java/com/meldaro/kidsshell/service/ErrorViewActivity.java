/*
 * Full-screen block screen with three modes, chosen by the int extra "error_by_timeout_tag": a
 * blocked app (0), used-up time (1) and outside allowed hours (2). handleIntent runs from both
 * onCreate and onNewIntent. It resets the shared views, then sets visibility, text and the lock's
 * click listener for the mode. In the blocked-app mode the lock toggles a panel naming the blocked
 * package. That panel's buttons either whitelist the package after a password or offer a purchase,
 * or switch to parent mode. The blockedPackage field carries the package from the intent to these
 * listeners. onResume may swap the bear for a picture chosen in settings, and dispatchKeyEvent
 * swallows key presses other than back.
 */
package com.meldaro.kidsshell.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.database.HelperFactory;
import com.meldaro.kidsshell.settings.whitelist.WhitelistApp;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Config;
import com.meldaro.kidsshell.utilities.Constants;
import com.meldaro.library.common.utils.LocaleUtils;
import com.meldaro.kidsshell.whisperartsapps.TrackableActivity;

import java.io.File;

import mobi.zalrefen.android.stock.launcher.Launcher;

public class ErrorViewActivity extends TrackableActivity {

    private TextView errorText;
    private View clock;
    private View clockImage;
    private View closeButton;
    private View bearImage;
    private View errorLock;
    private View detailsLayout;

    private TextView detailsText;
    private ImageView detailsIcon;
    /**
     * Overwritten by each intent and null when the extra is absent; read by the allow button and
     * by the lock toggle.
     */
    private String blockedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        LocaleUtils.setLocale(this);
        setContentView(R.layout.activity_error);

        errorText = (TextView) findViewById(R.id.error_text);
        detailsLayout = findViewById(R.id.error_details_layout);
        detailsText = (TextView) findViewById(R.id.error_app_title);
        detailsIcon = (ImageView) findViewById(R.id.error_app_icon);
        clock = findViewById(R.id.error_clock);
        clockImage = findViewById(R.id.error_clock_image);
        closeButton = findViewById(R.id.error_close);
        bearImage = findViewById(R.id.error_bear);
        // The close button and the bear share this listener: it brings the Launcher forward
        // without animation and does not finish this activity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ErrorViewActivity.this, Launcher.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        };
        closeButton.setOnClickListener(onClickListener);
        bearImage.setOnClickListener(onClickListener);

        errorLock = findViewById(R.id.error_lock);

        findViewById(R.id.error_details_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches log a tracking event first. In the pro branch nothing further
                // happens unless a blocked package was given and a Launcher instance exists.
                if (AppUtils.isPro(ErrorViewActivity.this)) {
					AppUtils.trackEvent(ErrorViewActivity.this, "block_view", "add_to_whitelist_clicked", "pro");
                    if (blockedPackage != null && Launcher.instance != null) {
                        // Only after the password is accepted is a whitelist row stored, an
                        // APP_ALLOWED broadcast sent with the package and the screen closed.
                        Launcher.instance.enterPassword(ErrorViewActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                HelperFactory.getHelper().create(
                                        new WhitelistApp(blockedPackage), WhitelistApp.class);
                                Intent intent = new Intent(Constants.Broadcast.APP_ALLOWED);
                                intent.putExtra(Constants.Params.EXTRA_NEW_ALLOWED_APP, blockedPackage);
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                    }
				} else {
					AppUtils.trackEvent(ErrorViewActivity.this, "block_view", "add_to_whitelist_clicked", "not_pro");
					// Non-pro users get a snackbar whose buy action switches to parent mode and
					// then opens the Launcher and starts the purchase there.
					Snackbar.make(errorText, getString(R.string.dialogs_buy_pro), Snackbar.LENGTH_LONG)
							.setAction(R.string.dialogs_button_buy, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    if (Launcher.instance != null) {
										AppUtils.trackEvent(ErrorViewActivity.this, "block_view", "add_to_whitelist_clicked", "not_pro_buy");
										Launcher.instance.doSwitchToParentMode(ErrorViewActivity.this, new Runnable() {
											@Override
											public void run() {
												AppUtils.trackEvent(ErrorViewActivity.this, "block_view", "add_to_whitelist_clicked", "not_pro_buy_start_purchase");
												Intent i = new Intent(ErrorViewActivity.this, Launcher.class);
												i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(i);
												Launcher.instance.purchase();
											}
										});
                                    }
								}
							})
							.show();
				}
            }
        });
        findViewById(R.id.error_details_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });

        handleIntent(getIntent());
    }

    /**
     * With a running Launcher, the switch to parent mode runs first and the Launcher is opened
     * only in its callback. Without one, the device's default home screen is launched instead.
     */
    private void unlock() {
        if (Launcher.instance != null) {
            Launcher.instance.doSwitchToParentMode(ErrorViewActivity.this, new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(ErrorViewActivity.this, Launcher.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            });
        } else {
            Launcher.launchDefaultHomeScreen(ErrorViewActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance is reconfigured in place, which is why handleIntent resets the shared
        // views before choosing a mode.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A custom lock picture applies only to pro users on the BIZ_SHELL build; its file path
        // comes from the lock-image preference.
        if (AppUtils.isPro(this) && Config.BuildHolder.BUILD == Config.Build.BIZ_SHELL) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String lockImageStringUri = preferences.getString(getString(R.string.key_lock_image), null);
            if (lockImageStringUri != null) {
                File lockImage = new File(lockImageStringUri);
                int maxSize = getResources().getDimensionPixelSize(R.dimen.lock_image_max_size);
                // Decoded with the largest power-of-two reduction that keeps it at least maxSize,
                // then scaled down to fit. An unreadable file leaves the bear in place.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(lockImage.getPath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Example with maxSize 200 and a 1000x800 file: 1000/2=500 and 1000/4=250 pass,
                // 1000/8=125 fails, so inSampleSize is 4, giving about 250x200.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(lockImage.getPath(), options);
                if (bitmap != null) {
                    // Capped at 1 so smaller pictures are never enlarged; in the example above,
                    // 200/250 gives 0.8 and a 200x160 bitmap.
                    float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    ((ImageView) bearImage).setImageBitmap(Bitmap.createScaledBitmap(bitmap,
                            Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true));
                }
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Read before the extras check, so an intent without the extra clears the previous
        // package.
        blockedPackage = intent.getStringExtra("blocked_package_name");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A "kill" extra closes the screen instead of reconfiguring it.
            if (extras.getBoolean("kill", false)) {
                finish();
            } else {
                // Defaults are restored before the switch so a clock, red text or open details
                // panel left by an earlier mode does not carry over.
                clock.setVisibility(View.GONE);
                errorText.setTextColor(Color.BLACK);
                detailsLayout.setVisibility(View.GONE);
                // getInt returns 0 for a missing key, so the blocked-app mode is the fallback. Any
                // value other than 0, 1 or 2 leaves only the reset state above.
                switch (extras.getInt("error_by_timeout_tag")) {
                    /* for a blocked application */
                    case 0:
                        errorLock.setOnClickListener(showBlockedPackageOnLockClick);
                        clockImage.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        bearImage.setVisibility(View.VISIBLE);
                        // Restored because the lock toggle may have faded the bear to zero alpha.
                        bearImage.setAlpha(1f);
                        // Custom text is used only for pro users on builds other than KIDS_SHELL.
                        // A blank or whitespace-only value falls back to the default message.
                        if (AppUtils.isPro(this) && Config.BuildHolder.BUILD != Config.Build.KIDS_SHELL) {
                            String errorString = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getString(getString(R.string.key_lock_text), "").trim();
                            if (errorString.length() == 0) {
                                errorText.setText(R.string.error_view_message);
                            } else {
                                errorText.setText(errorString);
                            }
                        } else {
                            errorText.setText(R.string.error_view_message);
                        }
                        break;

                    /* for over UU time */
                    case 1:
                        errorLock.setOnClickListener(unlockOnLockClick);
                        clockImage.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        bearImage.setVisibility(View.GONE);
                        errorText.setTextColor(Color.RED);
                        errorText.setText(R.string.service_out_of_time);
                        break;

                    /* for allowed hours limit */
                    case 2:
                        errorLock.setOnClickListener(unlockOnLockClick);
                        clock.setVisibility(View.VISIBLE);
                        clockImage.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        bearImage.setVisibility(View.GONE);
                        // Each '#' in the stored value becomes a line break; "8-12#14-18" shows as
                        // two lines under the heading.
                        String allowedHours = getString(R.string.settings_allowed_hours)
                                + "\n" + PreferenceManager.getDefaultSharedPreferences(ErrorViewActivity.this).getString(getString(R.string.key_allowed_hours), "")
                                .replace("#", "\n");
                        errorText.setText(allowedHours);
                        break;
                }
            }
        }
    }

    private View.OnClickListener showBlockedPackageOnLockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel's current visibility decides the direction: a hidden panel is faded in
            // over the bear, a visible one is faded out.
            if (detailsLayout.getVisibility() != View.VISIBLE) {
                final PackageManager packageManager = getApplicationContext().getPackageManager();
                ApplicationInfo info;
                // A failed lookup leaves info null, so the panel shows the raw package name and
                // this app's launcher icon.
                try {
                    info = packageManager.getApplicationInfo(blockedPackage, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    info = null;
                }
                String appName;
                if (info != null) {
                    // The label sits on the first line and the package name, in parentheses, on
                    // the second.
                    appName = String.format("%s\n(%s)", info.loadLabel(packageManager), blockedPackage);
                } else {
                    appName = blockedPackage;
                }
                detailsText.setText(appName);
                if (info == null) {
                    detailsIcon.setImageResource(R.mipmap.ic_launcher);
                } else {
                    detailsIcon.setImageDrawable(info.loadIcon(packageManager));
                }
                // withEndAction and withStartAction need API 16; on older devices the views are
                // swapped without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Visibility changes at the end of a fade-out and at the start of a fade-in,
                    // so each view stays visible for its whole fade.
                    bearImage.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            bearImage.setVisibility(View.GONE);
                        }
                    }).start();

                    detailsLayout.animate().alpha(1f).setDuration(300).withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            detailsLayout.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else {
                    bearImage.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    detailsLayout.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            detailsLayout.setVisibility(View.GONE);
                        }
                    }).start();

                    bearImage.animate().alpha(1f).setDuration(300).withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            bearImage.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    bearImage.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * In both time-limit modes the lock leads straight to parent-mode unlock; there is no details
     * panel.
     */
    private View.OnClickListener unlockOnLockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unlock();
        }
    };

    /**
     * Disable hardware buttons except back
     *
     * @param event action
     * @return true if value was consumed, else false
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-down events of non-back keys are consumed; key-up events and back go through
        // default dispatch.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    result = super.dispatchKeyEvent(event);
                    break;
                default:
                    result = true;
                    break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
