package com.meldaro.kidsshell.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.meldaro.kidsshell.R;

/**
 * Asks for a licence key, has the licence server check it and shows the server's answer.
 */
public class LicenseDialog {

    private final Context context;

    public LicenseDialog(Context context) {
        this.context = context;
    }

    public void show() {
        final EditText keyField = new EditText(context);
        keyField.setHint(R.string.settings_license_key_summary);
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_license_key_title)
                .setView(keyField)
                .setPositiveButton(R.string.settings_license_check, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String key = keyField.getText().toString().trim();
                        if (key.length() == 0) {
                            Toast.makeText(context, R.string.settings_license_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LicenseServer.Answer answer = LicenseServer.check(key);
                        if (answer.accepted) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean(context.getString(R.string.key_license_key), true)
                                    .commit();
                        }
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.settings_license_key_title)
                                .setMessage(answer.message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
