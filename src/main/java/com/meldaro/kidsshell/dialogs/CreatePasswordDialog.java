package com.meldaro.kidsshell.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meldaro.kidsshell.R;

/**
 * Asks for the parent password twice. Only two equal, non-empty entries are stored, and then
 * onPasswordSet runs.
 */
public class CreatePasswordDialog {

    private final Activity activity;
    private final Runnable onPasswordSet;

    public CreatePasswordDialog(Activity activity, Runnable onPasswordSet) {
        this.activity = activity;
        this.onPasswordSet = onPasswordSet;
    }

    public Dialog create() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_create_password, null);
        final EditText password = (EditText) view.findViewById(R.id.dialog_password);
        final EditText confirmation = (EditText) view.findViewById(R.id.dialog_password_confirmation);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialogs_password_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = password.getText().toString();
                        if (text.length() == 0) {
                            Toast.makeText(activity, R.string.dialogs_password_empty, Toast.LENGTH_SHORT).show();
                        } else if (!text.equals(confirmation.getText().toString())) {
                            Toast.makeText(activity, R.string.dialogs_password_mismatch, Toast.LENGTH_SHORT).show();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                    .putString(activity.getString(R.string.key_password), text)
                                    .commit();
                            onPasswordSet.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The activity keeps this dialog for later showDialog calls, so it is emptied each time it
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                password.setText(null);
                confirmation.setText(null);
            }
        });
        return dialog;
    }
}
