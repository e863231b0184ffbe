/*
 * Holds one whitelist row: either a launcher ResolveInfo or a bare package name, plus whether its
 * box is checked.
 */
package com.meldaro.kidsshell.settings.whitelist;

import android.content.pm.ResolveInfo;

public class AppInfoItem
{
    public ResolveInfo resolveInfo;
    public String packageName;
    public boolean isChecked = false;

    public AppInfoItem(ResolveInfo resolveInfo)
    {
        this.resolveInfo = resolveInfo;
    }

    public AppInfoItem(String packageName)
    {
        this.packageName = packageName;
    }
}
