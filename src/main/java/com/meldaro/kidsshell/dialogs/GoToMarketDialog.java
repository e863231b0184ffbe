/*
 * Shows a prompt offering to open the store page for a package that is not installed, and puts
 * launcher state back when the prompt goes away. createDialog raises the launcher's
 * waiting-for-result flag, fills the inflated layout with the package's icon and the title from
 * the arguments, and wires the two buttons. onDismiss, registered as the dialog's dismiss
 * listener, unlocks the workspace and clears that flag. Each createDialog call is therefore paired
 * with an onDismiss call, either when the dialog closes or directly on the early-return path.
 */
package com.meldaro.kidsshell.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.AppUtils;
import com.meldaro.kidsshell.utilities.Constants;
import com.meldaro.kidsshell.whisperartsapps.MeldaRoApps;

import mobi.zalrefen.android.stock.launcher.Launcher;

public class GoToMarketDialog implements DialogInterface.OnDismissListener {
	
	private final Launcher launcher;
	
	public GoToMarketDialog(Launcher launcher) {
		this.launcher = launcher;
	}
	
    public Dialog createDialog(final Bundle args) {
        Dialog dialog = null;

        // Raised before anything can fail, because the early return below and the dismiss listener
        // both rely on onDismiss to lower it again.
        launcher.setWaitingForResult(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        LayoutInflater inflater = launcher.getLayoutInflater();
        
        builder.setInverseBackgroundForced(true);

        final View view = inflater.inflate(R.layout.app_not_installed_layout, null);
        
        final String packageName = args.getString(Constants.Requests.MARKET_DIALOG_KEY_PACKAGE);
        try {
            ((ImageView)view.findViewById(R.id.app_icon)).setImageResource(
                    new MeldaRoApps(launcher).getIconIdForPackage(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(launcher, "Not Examplesoft app", Toast.LENGTH_SHORT).show();
            // A package missing from the known list gives a toast and a null dialog instead of a
            // prompt, and the workspace lock and the flag go back at once.
            onDismiss(null);
            return dialog;
        }
        ((TextView)view.findViewById(R.id.app_title)).setText(args.getString(Constants.Requests.MARKET_DIALOG_KEY_TITLE));

        builder.setView(view)
            .setPositiveButton(R.string.dialogs_button_go_to_market, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
					// The store call receives the package name with a referrer query appended,
					// e.g. "pkg&referrer=...", rather than a bare package name.
					AppUtils.openGooglePlay(launcher, packageName+
							"&referrer=utm_source%3Dkidsshell%26utm_medium%3Dicon");
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.dialogs_button_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        // Both buttons only call dismiss, so every way out of the dialog runs through onDismiss
        // via this listener.
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        return dialog;
    }

    /**
     * The argument is never read, which is why createDialog can call this with null.
     */
    public void onDismiss(DialogInterface dialog) {
        launcher.getWorkspace().unlock();
        launcher.setWaitingForResult(false);
    }
}
