package com.meldaro.kidsshell.utilities;

/**
 * The builds of the shell. ConfigApplication puts the one in force into BuildHolder.
 */
public class Config
{
    public enum Build
    {
        KIDS_SHELL("wallpaper_grass"),
        BIZ_SHELL("wallpaper_sky",
                "com.android.chrome",
                "com.google.android.gm",
                "com.google.android.calendar",
                "com.google.android.apps.maps",
                "com.android.contacts",
                "com.android.dialer",
                "com.android.camera2",
                "com.android.calculator2",
                "com.android.settings");

        /**
         * Name of the built-in wallpaper drawable used until one is chosen.
         */
        public final String defaultWallpaper;

        /**
         * Apps put on the desktop on first launch, when they are installed.
         */
        public final String[] packages;

        Build(String defaultWallpaper, String... packages)
        {
            this.defaultWallpaper = defaultWallpaper;
            this.packages = packages;
        }
    }

    public static class BuildHolder
    {
        public static Build BUILD;
    }
}
