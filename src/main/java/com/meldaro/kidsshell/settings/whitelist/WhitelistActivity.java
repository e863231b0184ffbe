/*
 * Shows every launcher activity as a checkable list and keeps the whitelist table in step with it.
 * onCreate queries ACTION_MAIN activities in CATEGORY_LAUNCHER and wraps each ResolveInfo in an
 * item for the adapter. onStart then reloads the checked state from storage, and onStop writes the
 * current selection back, so edits are saved whenever the screen leaves view.
 */
package com.meldaro.kidsshell.settings.whitelist;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WhitelistActivity extends ListActivity
{
    private AppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

        List<AppInfoItem> items = new ArrayList<AppInfoItem>();
        for (ResolveInfo ri : pkgAppsList)
        {
            items.add(new AppInfoItem(ri));
        }
        adapter = new AppsAdapter(this, items);
        setListAdapter(adapter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        adapter.loadWhitelist();
    }

    @Override
    protected void onStop()
    {
        adapter.saveWhitelist();
        super.onStop();
    }
}
