package com.meldaro.kidsshell.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.meldaro.kidsshell.database.HelperFactory;
import com.meldaro.kidsshell.utilities.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs in kid mode: watches the app in front and covers one that is neither on the desktop nor
 * whitelisted with the lock screen.
 */
public class AppsScannerService extends Service {

    /**
     * How far back each scan reads the usage events, in ms.
     */
    private static final long EVENTS_WINDOW = 5000;

    private final Set<String> allowedApps = new HashSet<String>();

    /**
     * The blocked package while it is still the one in front, so its lock screen starts only once.
     */
    private String lastBlocked;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.Messages.APP_SCAN) {
                scan();
                sendEmptyMessageDelayed(Constants.Messages.APP_SCAN, Constants.Delays.SCAN_DELAY);
            }
        }
    };

    /**
     * An app allowed from the lock screen joins the allowed set, and the launcher is told to
     * start it.
     */
    private final BroadcastReceiver appAllowedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra(Constants.Params.EXTRA_NEW_ALLOWED_APP);
            allowedApps.add(packageName);
            Intent restart = new Intent("com.meldaro.kidsshell.allowed_app_to_be_restarted");
            restart.putExtra(Constants.Params.EXTRA_NEW_ALLOWED_APP, packageName);
            sendBroadcast(restart);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(appAllowedReceiver, new IntentFilter(Constants.Broadcast.APP_ALLOWED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        allowedApps.clear();
        allowedApps.addAll(Arrays.asList(intent.getStringArrayExtra("allowed_apps")));
        handler.removeMessages(Constants.Messages.APP_SCAN);
        handler.sendEmptyMessage(Constants.Messages.APP_SCAN);
        // A restarted service gets its last intent back, with the allowed apps.
        return START_REDELIVER_INTENT;
    }

    private void scan() {
        String foreground = getForegroundPackage();
        if (foreground == null || foreground.equals(lastBlocked)) {
            return;
        }
        lastBlocked = null;
        if (!foreground.equals(getPackageName()) && !allowedApps.contains(foreground)
                && !HelperFactory.getHelper().isAppWhitelisted(foreground)) {
            lastBlocked = foreground;
            Intent intent = new Intent(this, ErrorViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("blocked_package_name", foreground);
            intent.putExtra("error_by_timeout_tag", 0);
            startActivity(intent);
        }
    }

    /**
     * The package of the last app moved to the front within EVENTS_WINDOW, or null when none was.
     */
    @TargetApi(22)
    private String getForegroundPackage() {
        UsageStatsManager usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(now - EVENTS_WINDOW, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // MOVE_TO_FOREGROUND is named ACTIVITY_RESUMED from API 29; the value is the same.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(Constants.Messages.APP_SCAN);
        unregisterReceiver(appAllowedReceiver);
        super.onDestroy();
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
