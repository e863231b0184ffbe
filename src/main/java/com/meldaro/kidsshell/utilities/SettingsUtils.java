package com.meldaro.kidsshell.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class SettingsUtils
{
    /**
     * Drawing over other apps needs the user's consent from API 23; before that the manifest
     * permission is enough.
     */
    public static boolean isOverlayEnabled(Context context)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @TargetApi(23)
    public static void openSystemOverlaySettings(Activity activity)
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, Constants.Requests.SETTINGS_ALLOW_OVERLAY);
    }
}
