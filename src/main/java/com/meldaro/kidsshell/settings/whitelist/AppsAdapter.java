/*
 * Binds whitelist rows to the list and keeps the set of allowed packages that the checkboxes edit.
 * loadWhitelist fills that set from the database, marks the matching rows as checked, appends rows
 * for stored packages that no launcher row covers, and then sorts. The checkbox click listener
 * adds or removes set entries as the user toggles a row, and saveWhitelist replaces the stored
 * table with the set. The rows' isChecked flags carry the visual state across view recycling,
 * while the set is what gets saved.
 */
package com.meldaro.kidsshell.settings.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.database.HelperFactory;
import com.meldaro.library.common.utils.AppUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class AppsAdapter extends ArrayAdapter<AppInfoItem>
{
    /**
     * Packages to be saved. The click listener edits it, loadWhitelist refills it from storage and
     * saveWhitelist writes it out. Entries are WhitelistApp objects, so removal below scans and
     * compares appPackage instead of calling remove.
     */
    private Set<WhitelistApp> allowedPackages = new HashSet<WhitelistApp>();

    public AppsAdapter(Context context, List<AppInfoItem> objects)
    {
        super(context, R.layout.whitelist_row, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A recycled row view is reused when the list supplies one; only new views are inflated.
        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.whitelist_row, parent, false);
        }

        Holder holder = (Holder) v.getTag();
        // The holder and listener are created once per inflated view and kept in its tag, so later
        // binds only change the contents.
        if (holder == null)
        {
            holder = new Holder();
            holder.imageView = (ImageView) v.findViewById(R.id.whistelist_icon);
            holder.textView = (TextView) v.findViewById(R.id.whistelist_text);
            holder.checkBox = (CheckBox) v.findViewById(R.id.whistelist_selected);

            // One listener serves every item this view ever shows, so it looks up the item through
            // the checkbox tag rather than the position from when the view was built.
            holder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int position = (Integer) view.getTag();
                    AppInfoItem item = getItem(position);
                    String itemPackageName;

                    // Launcher rows take the package from their activity info; rows built from a
                    // stored package name use that name.
                    if (item.resolveInfo == null)
                    {
                        itemPackageName = item.packageName;
                    }
                    else
                    {
                        itemPackageName = item.resolveInfo
                                .activityInfo.packageName;
                    }

                    // isChecked mirrors the box so a recycled view redraws the right state, while
                    // the set decides what is saved.
                    if (((CheckBox) view).isChecked())
                    {
                        item.isChecked = true;
                        if (itemPackageName != null)
                        {
                            allowedPackages.add(new WhitelistApp(itemPackageName));
                        }
                    }
                    else
                    {
                        item.isChecked = false;
                        if (itemPackageName != null)
                        {
                            // Every matching entry is removed, not only the first.
                            Iterator<WhitelistApp> iterator = allowedPackages.iterator();
                            while (iterator.hasNext())
                            {
                                if (itemPackageName.equals(iterator.next().appPackage))
                                {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            });

            v.setTag(holder);
        }

        final AppInfoItem appInfo = getItem(position);
        PackageManager pm = getContext().getPackageManager();

        // Both are reset on every bind: the state comes from the item, and the tag becomes the
        // current position that the listener reads.
        holder.checkBox.setChecked(appInfo.isChecked);
        holder.checkBox.setTag(position);

        if (appInfo.resolveInfo == null)
        {
            ApplicationInfo applicationInfo = getApplicationInfo(appInfo.packageName);
            // No installed package has this name, so the raw name is shown and the icon is hidden;
            // INVISIBLE keeps the icon's space in the layout.
            if (applicationInfo == null)
            {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.textView.setText(appInfo.packageName);
            }
            else
            {
                holder.textView.setText(applicationInfo.loadLabel(pm));

                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(applicationInfo.loadIcon(pm));
            }
        }
        else
        {
            holder.textView.setText(appInfo.resolveInfo.loadLabel(pm));

            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(appInfo.resolveInfo.loadIcon(pm));
        }

        return v;
    }

    /**
     * Returns null when the package manager doesn't know the package, for example one uninstalled
     * after being whitelisted.
     */
    private ApplicationInfo getApplicationInfo(String packageName)
    {
        PackageManager pm = getContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try
        {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            applicationInfo = null;
        }
        return applicationInfo;
    }

    /**
     * Must run after the adapter holds the launcher items, since matching goes through getCount
     * and getItem. For each stored package it scans the rows: a launcher row with that package is
     * marked checked, an existing package-only row counts as found, and otherwise a checked
     * package-only row is appended. Rows whose package isn't stored keep whatever isChecked they
     * had.
     */
    public void loadWhitelist()
    {
        // Cleared first so a reload replaces the previous contents instead of adding to them.
        allowedPackages.clear();

        allowedPackages.addAll(HelperFactory.getHelper().getAll(WhitelistApp.class));
        for (WhitelistApp app : allowedPackages)
        {
            boolean found = false;
            for (int i = 0; i < getCount(); i++)
            {
                AppInfoItem item = getItem(i);
                if (item.resolveInfo != null)
                {
                    if (AppUtils.eq(item.resolveInfo.activityInfo.packageName, app.appPackage))
                    {
                        item.isChecked = true;
                        found = true;
                        break;
                    }
                }
                else if (AppUtils.eq(item.packageName, app.appPackage))
                {
                    // Added on an earlier start of the screen
                    found = true;
                    break;
                }
            }

            // For example, a stored package with no launcher activity, or one since uninstalled,
            // still gets a checked row so it can be unchecked.
            if (!found)
            {
                AppInfoItem item = new AppInfoItem(app.appPackage);
                item.isChecked = true;
                add(item);
            }
        }

        final PackageManager pm = getContext().getPackageManager();
        // Items without launcher info go first, the rest are ordered by label
        sort(new Comparator<AppInfoItem>()
        {
            @Override
            public int compare(AppInfoItem appInfoItem, AppInfoItem appInfoItem2)
            {
                int c;
                // For example, package-only rows b.app and a.app plus launcher rows labelled Zoo
                // and Art sort as a.app, b.app, Art, Zoo. String.compareTo is case-sensitive, so a
                // label art would come after Zoo.
                if (appInfoItem.resolveInfo == null)
                {
                    if (appInfoItem2.resolveInfo == null)
                    {
                        c = appInfoItem.packageName
                                .compareTo(appInfoItem2.packageName);
                    }
                    else
                    {
                        c = -1;
                    }
                }
                else if (appInfoItem2.resolveInfo == null)
                {
                    c = 1;
                }
                else
                {
                    String label1 = appInfoItem.resolveInfo
                            .loadLabel(pm).toString();
                    String label2 = appInfoItem2.resolveInfo
                            .loadLabel(pm).toString();
                    c = label1.compareTo(label2);
                }
                return c;
            }
        });

        // The appended rows and the new order change the data, so the list is told to redraw.
        notifyDataSetChanged();
    }

    /**
     * Deletes every stored row and then writes one per set entry, so anything missing from the set
     * is dropped from storage. Calling it before loadWhitelist has filled the set would empty the
     * table.
     */
    public void saveWhitelist()
    {
        HelperFactory.getHelper().deleteAll(WhitelistApp.class);
        for (WhitelistApp app : allowedPackages)
        {
            HelperFactory.getHelper().create(app, WhitelistApp.class);
        }
    }

    /**
     * Caches the row's view lookups so findViewById runs only when a view is first set up.
     */
    private static class Holder
    {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;
    }
}
