/*
 * Groups shared string keys, file names and integer codes as nested interfaces, so each group is
 * reached by a prefix such as Constants.Dialogs. Interface fields are implicitly public, static
 * and final, so the explicit modifiers in some groups change nothing.
 */
package com.meldaro.kidsshell.utilities;

public interface Constants {
    String CUSTOM_WALLPAPER_ID = "custom.png";

    String TEMP_CUSTOM_WALLPAPER_ID = "temp_custom_wallpaper.png";

    String NEW_CUSTOM_WALLPAPER_ID = "new_custom.png";

    String NEW_CUSTOM_LOCK_IMAGE_ID = "new_custom_lock_image.png";

    /**
     * Unlike the literal names above, this comes from the build configuration, so it can differ
     * between builds.
     */
    String DEFAULT_WALLPAPER_ID = Config.BuildHolder.BUILD.defaultWallpaper;

    String DEFAULT_LOCALE = "default";

    interface Params
    {
        String EXTRA_NEW_ALLOWED_APP = "com.meldaro.kidsshell.param.allowed_app_packacke";
    }

    interface Broadcast
    {
        String APP_ALLOWED = "com.meldaro.kidsshell.broadcast.app_allowed";
    }

    interface Dialogs
    {
        /**
         * Dialog ids run from 2 to 7 with no repeats, so each dialog can be told apart by its id.
         */
        int DIALOG_BUY_OUR_APP = 2;

        int DIALOG_CREATE_SHORTCUT = 3;

        int DIALOG_CALCULATOR = 4;

        int DIALOG_PASSWORD = 5;

        int DIALOG_BUY_PRO = 6;

        int DIALOG_USAGE_ACCESS = 7;
    }

    interface Messages
    {
        /**
         * The message codes are 0, 1, 3, 4 and 5, each distinct.
         */
        int APP_SCAN = 0;
        int HIDE_SPLASH = 1;
        int REMOVE_SYSTEM_UI_PACKAGE = 3;
        int REMOVE_TEMP_PACKAGE = 4;
        int SHOW_PHONE = 5;
    }

    interface Permissions
    {
        /**
         * Permission to read contacts
         */
        public static final int READ_CONTACTS = 0;

        /**
         * Permission to call phone numbers
         */
        public static final int CALL_PHONE = 1;

        /**
         * Permission to read stored files
         */
        public static final int READ_EXTERNAL_STORAGE = 2;

        /**
         * Permission to read phone state
         */
        public static final int READ_PHONE_STATE = 3;
    }

    interface Requests
    {
        public static final String MARKET_DIALOG_KEY_PACKAGE = "app_package";
        public static final String MARKET_DIALOG_KEY_TITLE = "app_title";

        /**
         * Codes 1 through 10, each used once; SHELL_SELECTED_KEY below is a string key, not a
         * code.
         */
        public static final int SELECT_CUSTOM_IMAGE = 1;
        public static final int CROP_CUSTOM_IMAGE = 2;
        public static final int BUY_PRO_VERSION = 3;
        public static final int SELECT_FOLDER = 4;
        public static final int OPEN_FILE = 5;
        public static final int REQUEST_CREATE_APPWIDGET = 6;
        public static final int REQUEST_PICK_SHORTCUT = 7;
        public static final int REQUEST_PICK_APPWIDGET = 8;
        public static final int SETTINGS_ALLOW_OVERLAY = 9;
        public static final int SELECT_WALLPAPER_REQUEST = 10;

        public static final String SHELL_SELECTED_KEY = "shell_selected";
    }

    interface Delays
    {
        /**
         * TIMER_UPDATE_DELAY and SCAN_DELAY are long while NOW and SPLASH_DELAY are int; the ints
         * widen automatically wherever a long is expected.
         */
        public static final long TIMER_UPDATE_DELAY = 10000;

        public static final long SCAN_DELAY = 200;

        public static final int NOW = 0;

        public static final int SPLASH_DELAY = 5000;
    }

    interface Settings
    {
        /**
         * Each level holds the upper bound of the range in its name; for example
         * BATTERY_LEVEL_15_40 is 40 and BATTERY_LEVEL_0_15 is 15.
         */
        public static final int BATTERY_LEVEL_15_40 = 40;
        public static final int BATTERY_LEVEL_40_60 = 60;
        public static final int BATTERY_LEVEL_60_90 = 90;
        public static final int BATTERY_LEVEL_0_15 = 15;

        /**
         * These key strings must keep their exact text, or values already stored under them would
         * no longer be found.
         */
        public static final String KEY_IS_FIRST_LAUNCHER_LAUNCH = "Launcher:isFirstLaunch";

        public static final String KEY_LAUNCH_COUNT = "Launcher:LaunchCount";

        public static final String KEY_WIZARD_FINISHED = "KidsShell:wizardFinished";

        public static final int LAUNCH_NUM = 6;

    }
}
