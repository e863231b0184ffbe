/*
 * ORMLite-mapped row holding one allowed package name with a generated id; ORMLite builds rows
 * through the empty constructor.
 */
package com.meldaro.kidsshell.settings.whitelist;

import com.j256.ormlite.field.DatabaseField;

public class WhitelistApp
{
    public WhitelistApp()
    {
    }

    public WhitelistApp(String appPackage)
    {
        this.appPackage = appPackage;
    }

    @DatabaseField(columnName = "id", generatedId = true)
    public int id;

    @DatabaseField(columnName = "app_package")
    public String appPackage;
}
