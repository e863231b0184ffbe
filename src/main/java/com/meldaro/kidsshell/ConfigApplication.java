/*
 * Sets the build variant and the launcher provider authority in a static initializer, which runs
 * when the class loads, before any instance exists.
 */
package com.meldaro.kidsshell;

import android.app.Application;

import com.meldaro.kidsshell.utilities.Config;

import mobi.zalrefen.android.stock.launcher.LauncherProvider;

public class ConfigApplication extends Application {

    static {
        Config.BuildHolder.BUILD = Config.Build.BIZ_SHELL;
        LauncherProvider.AUTHORITY = BuildConfig.AUTHORITY;
    }
}
