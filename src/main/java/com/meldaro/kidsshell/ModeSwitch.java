/*
 * Switches a launcher between a restricted kid mode and a parent mode. Entering kid mode hides the
 * app drawer, collects the package names of apps placed on the desktop, starts AppsScannerService
 * with them, registers the scanner receiver and queues message 1 on the launcher's menu handler.
 * Entering parent mode does the reverse and may count launches toward a rate-app prompt. The
 * isParentMode flag is read by the parent-text helpers before each switch updates it, so that
 * label changes only on a real transition. onLauncherDestroyed does the same teardown as parent
 * mode without changing the flag.
 */
package com.meldaro.kidsshell;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SlidingDrawer;

import com.meldaro.kidsshell.dialogs.RateOurAppDialog;
import com.meldaro.kidsshell.service.AppsScannerService;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Config;
import com.meldaro.kidsshell.utilities.Constants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.FilesFolderInfo;
import mobi.zalrefen.android.stock.launcher.ItemInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.UserFolderInfo;

/**
 * This class represents logic work for switching between Kid and Parents modes.
 */
public class ModeSwitch {

    private final Launcher launcher;
    private final SharedPreferences preferences;
    private final SlidingDrawer mDrawer;
    private final BroadcastReceiver scannerReceiver;
    /**
     * Starts false and is written only as the last step of each mode switch.
     */
    private boolean isParentMode = false;
    private final View parentTextView;
    private RateOurAppDialog rateDialog;

    /**
     * findViewById runs here, so the launcher must already have the layout containing
     * parent_mode_text set, or parentTextView is null.
     */
    public ModeSwitch(final Launcher launcher, SlidingDrawer mDrawer, BroadcastReceiver scannerReceiver) {
        this.launcher = launcher;
        preferences = PreferenceManager.getDefaultSharedPreferences(launcher);
        this.mDrawer = mDrawer;
        this.scannerReceiver = scannerReceiver;
        parentTextView = launcher.findViewById(R.id.parent_mode_text);
    }

    public void setKidMode() {
        String actionBarTitle = launcher.getString(R.string.menu_kid_mode);
        // A custom title is used only for the BIZ_SHELL build with a pro check; a stored "   "
        // trims to "" and falls back to the default string.
        if (Config.BuildHolder.BUILD == Config.Build.BIZ_SHELL) {
            if (AppUtils.isPro(launcher)) {
                actionBarTitle = preferences.getString(launcher.getString(R.string.key_user_mode_header), actionBarTitle).trim();
                if (actionBarTitle.length() == 0) {
                    actionBarTitle = launcher.getString(R.string.menu_kid_mode);
                }
            }
        }
        launcher.getSupportActionBar().setTitle(actionBarTitle);
        // Closing before hiding means the drawer comes back closed when setParentMode makes it
        // visible.
        if (mDrawer.isOpened()) {
            mDrawer.close();
        }
        mDrawer.setVisibility(View.GONE);
        Intent intent = new Intent(launcher, AppsScannerService.class);
        // The allow list is built now, at switch time; an unsupported desktop item throws here,
        // after the title and drawer have changed but before the service starts.
        intent.putExtra("allowed_apps", getAllowedApps());
        launcher.startService(intent);
        launcher.registerReceiver(scannerReceiver, new IntentFilter("com.meldaro.kidsshell.allowed_app_to_be_restarted"));
        // Runs while isParentMode still holds the old mode, so the label is hidden only when
        // leaving parent mode.
        removeParentModeText();
        // message 1 switches the launcher to kid mode
        launcher.menuHandler.removeMessages(1);
        // Removing first leaves at most one message 1 queued, even if kid mode is set twice in a
        // row.
        launcher.menuHandler.sendEmptyMessage(1);
        isParentMode = false;
    }

    /**
     * Gather all allowed apps from the home screen.
     *
     * @return array of package names, that are allowed to be displayed
     */
    private String[] getAllowedApps() {
        // Plain app shortcuts give their component's package, user folders give each contained
        // app's package, file folders give nothing, and any other type throws. Items whose intent
        // has no component are skipped.
        List<ItemInfo> desktopItems = Launcher.getModel().getDesktopItems();
        // A set, so two shortcuts to the same package yield one entry; the resulting array has no
        // fixed order.
        Set<String> allowedApps = new HashSet<String>();
        for (int i = 0; i < desktopItems.size(); i++) {
            ItemInfo itemInfo = desktopItems.get(i);
            if (itemInfo instanceof ApplicationInfo) {
                ComponentName componentName = ((ApplicationInfo) itemInfo).intent.getComponent();
                if (componentName != null) {
                    allowedApps.add(componentName.getPackageName());
                }
            } else if (itemInfo instanceof UserFolderInfo) {
                for (ApplicationInfo appinfo : ((UserFolderInfo) itemInfo).contents) {
                    ComponentName componentName = appinfo.intent.getComponent();
                    if (componentName != null) {
                        allowedApps.add(componentName.getPackageName());
                    }
                }
            } else if (itemInfo instanceof FilesFolderInfo) {
                // do nothing
            } else {
                throw new IllegalArgumentException("Unsupported item info: " + itemInfo);
            }
        }
        return allowedApps.toArray(new String[allowedApps.size()]);
    }

    /**
     * commit writes the reset synchronously before the rest of the switch runs.
     */
    public void setParentMode(boolean shouldRemindToRate) {
        // null passed time
        preferences.edit().putLong("kid_mode_passed_time", 0).commit();
        launcher.getSupportActionBar().setTitle(R.string.menu_parent_mode);
        if (shouldRemindToRate) {
            checkLikeDialog();
        }
        mDrawer.setVisibility(View.VISIBLE);
        stopScannerService();
        unregisterScannerReceiver();
        // Called before the flag becomes true, so the label appears only when coming from kid
        // mode.
        showParentModeText();
        // Drops a kid-mode message still queued from an earlier setKidMode, so it can't fire after
        // parent mode is set.
        launcher.menuHandler.removeMessages(1);
        isParentMode = true;
    }

    /**
     * Checks, whether we should remind user to rate our application
     */
    private void checkLikeDialog() {
        // Counting stops once the stored count exceeds LAUNCH_NUM. From a stored LAUNCH_NUM - 1,
        // this call stores LAUNCH_NUM and shows the dialog; the next stores LAUNCH_NUM + 1 without
        // a dialog; later calls change nothing.
        int launchCount = preferences.getInt(Constants.Settings.KEY_LAUNCH_COUNT, 0);
        if (launchCount <= Constants.Settings.LAUNCH_NUM) {
            launchCount++;
            preferences.edit().putInt(Constants.Settings.KEY_LAUNCH_COUNT, launchCount).commit();
            if (launchCount == Constants.Settings.LAUNCH_NUM) {
                rateDialog = new RateOurAppDialog(launcher);
                // If the dialog window can't be added, the prompt is skipped, and the count has
                // already moved past it.
                try {
                    rateDialog.createDialog().show();
                } catch (WindowManager.BadTokenException e) {
                    // ignore
                }
            }
        }
    }

    private void stopScannerService() {
        launcher.stopService(new Intent(launcher, AppsScannerService.class));
    }

    private void unregisterScannerReceiver() {
        // Exceptions are swallowed, so this can run when no receiver is registered, such as parent
        // mode set twice or destruction while in parent mode.
        try {
            launcher.unregisterReceiver(scannerReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    private void showParentModeText() {
        if (!isParentMode) {
            parentTextView.setVisibility(View.VISIBLE);
        }
    }

    private void removeParentModeText() {
        if (isParentMode) {
            parentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * forceShowRate only resets the stored passed time; the remaining cleanup always runs and
     * leaves isParentMode unchanged.
     */
    public void onLauncherDestroyed(boolean forceShowRate) {
        if (forceShowRate) {
            preferences.edit().putLong("kid_mode_passed_time", 0).commit();
        }
        launcher.menuHandler.removeMessages(1);
        removeParentModeText();
        unregisterScannerReceiver();
        stopScannerService();
    }

    public boolean isParentMode() {
        return isParentMode;
    }
}
