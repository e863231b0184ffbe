package com.meldaro.kidsshell.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;

import mobi.zalrefen.android.stock.launcher.Launcher;

/**
 * Asks the parent to rate this app; yes opens its store page, later just closes.
 */
public class RateOurAppDialog {

    private final Launcher launcher;

    public RateOurAppDialog(Launcher launcher) {
        this.launcher = launcher;
    }

    public AlertDialog createDialog() {
        return new AlertDialog.Builder(launcher)
                .setTitle(R.string.dialogs_rate_title)
                .setMessage(R.string.dialogs_rate_message)
                .setPositiveButton(R.string.dialogs_button_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.openGooglePlay(launcher, launcher.getPackageName());
                    }
                })
                .setNegativeButton(R.string.dialogs_button_later, null)
                .create();
    }
}
