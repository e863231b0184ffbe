package com.meldaro.kidsshell.settings.apprename;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.whisperartsapps.TrackableActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.ItemInfo;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;

/**
 * Lists the apps on the desktop by title; a tapped one can be given another title.
 */
public class RenameActivity extends TrackableActivity {

    /**
     * The listed apps, in the same order as the adapter's titles.
     */
    private final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    private ArrayAdapter<CharSequence> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRenameDialog(apps.get(position));
            }
        });
        setContentView(list);
        loadApps();
    }

    private void loadApps() {
        apps.clear();
        adapter.clear();
        for (ItemInfo item : Launcher.getModel().getDesktopItems()) {
            if (item instanceof ApplicationInfo) {
                apps.add((ApplicationInfo) item);
                adapter.add(((ApplicationInfo) item).title);
            }
        }
    }

    private void showRenameDialog(final ApplicationInfo item) {
        final EditText titleField = new EditText(this);
        titleField.setText(item.title);
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_rename_apps_title)
                .setView(titleField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        item.title = titleField.getText().toString();
                        LauncherModel.updateItemInDatabase(RenameActivity.this, item);
                        // The launcher reloads its desktop after a settings change, so the new
                        // title shows there too.
                        PreferenceManager.getDefaultSharedPreferences(RenameActivity.this).edit()
                                .putBoolean(getString(R.string.key_settings_changed), true)
                                .commit();
                        loadApps();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
