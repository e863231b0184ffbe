/*
 * Static helpers for opening system and store pages, enabling or disabling the Launcher component,
 * collapsing the status bar, error reports and tracker events, alerts, and platform checks. Many
 * read the default shared preferences with keys taken from string resources. The three tracking
 * methods each check isLoggingEnabled first. createAppChooser finds the viewers for a file's MIME
 * type and hands them to showSelectionDialog, which stores the picked app under the file's
 * extension and passes the intent on to an OnAppSelected callback. Version checks choose between
 * newer platform calls and older explicit or reflective paths.
 */
package com.meldaro.kidsshell.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldaro.kidsshell.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.WallpaperChooser;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class AppUtils
{
    /**
     * URI scheme for the details screen: package com.x becomes package:com.x.
     */
    private static final String SCHEME = "package";
    /**
     * Constants for Android 2.1 and before
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * Explicit component of the settings details screen, used only below API 9, where the public
     * details action doesn't exist.
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    /**
     * Extra key used only on API 8; lower levels use APP_PKG_NAME_21.
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * Length in milliseconds passed to Vibrator.vibrate.
     */
    private static final int VIBRATE_DURATION = 35;

    /**
     * Does nothing unless the collapse preference is on; the preference is treated as on when it
     * was never set.
     */
    public static void hideStatusBar(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null && prefs.getBoolean(context.getString(R.string.key_collaps_status_bar), true))
        {
            try
            {
                // Collapse the notification panel through the hidden StatusBarManager API
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                // The result is discarded: this only checks that the field exists, and a missing
                // field throws NoSuchFieldException before anything is invoked.
                statusbarManager.getField("DISABLE_EXPAND");

                Object service = context.getSystemService("statusbar");
                Method[] methods = statusbarManager.getMethods();

                // The first public method named collapsePanels is invoked with no arguments; if
                // none matches, the method returns without effect.
                for (Method m : methods)
                {
                    if (m.getName().equals("collapsePanels"))
                    {
                        m.setAccessible(true);
                        m.invoke(service);
                        break;
                    }
                }
            }
            catch (ClassNotFoundException e)
            {
                // Each failure is only printed, so callers never learn that the collapse didn't
                // happen.
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new activity to view the details of installed app
     */
    public static void showInstalledAppDetails(Context context, String packageName)
    {

        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 the public details action is used, with data such as package:com.x.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD)
        { // 2.3 and above
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        }
        else
        { // below 2.3
            // API 8 uses the short key and anything older the long one; for example API 7 gets
            // APP_PKG_NAME_21.
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * DONT_KILL_APP keeps the app's process running while the component is enabled.
     */
    public static void activateShellComponent(Context context, PackageManager pm)
    {
        ComponentName componentName = new ComponentName(context, Launcher.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Flags 0 instead of DONT_KILL_APP, so the system may stop the app's process when it disables
     * the component.
     */
    public static void deactivateShellComponent(Context context, PackageManager pm)
    {
        ComponentName componentName = new ComponentName(context, Launcher.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);
    }

    /**
     * Tries the store app's market scheme first; any exception, typically
     * ActivityNotFoundException when nothing handles it, falls back to the web store page, and a
     * failure there propagates.
     */
    public static void openGooglePlay(Context context, String packageName)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Error-level log under the app's fixed tag.
     */
    public static void e(String msg)
    {
        Log.e("KidsShell", msg);
    }

    /**
     * The message is attached as custom data under the key custom before the silent report, so it
     * travels with that report.
     */
    public static void log(Throwable e, String message)
    {
        try
        {
            ErrorReporter instance = ACRA.getErrorReporter();
            instance.putCustomData("custom", message);
            instance.handleSilentException(e);
        }
        catch (Exception e2)
        {
            // Reporting failures are ignored
        }
    }

    /**
     * Below API 11 it imitates recreation by finishing and then restarting with the activity's own
     * launch intent, with NO_ANIMATION hiding the switch. From API 11 it calls recreate, which the
     * lint suppression allows because the branch guards it.
     */
    @SuppressLint("NewApi")
    public static void restart(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            Intent intent = activity.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.finish();
            activity.startActivity(intent);
        }
        else
        {
            activity.recreate();
        }
    }

    /**
     * Vibrates for VIBRATE_DURATION milliseconds.
     */
    public static void vibrate(Context context)
    {
        Vibrator v = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VIBRATE_DURATION);
    }

    public static void showWarning(Context context, int warnTime)
    {
        // With warnTime 5 the toast reads 5, a space, then the string resource.
        final String message = "" + warnTime + " " + context.getString(R.string.settings_warn_left_min);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // Each call creates its own player, and the completion listener releases it once the sound
        // ends, so repeated warnings don't keep players alive.
        final MediaPlayer mp = MediaPlayer.create(context, R.raw.signal);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer player)
            {
                player.release();
            }
        });
        mp.start();
    }

    public static void e(Throwable e)
    {
        L.e(e);
    }

    /**
     * Pro when the stored pro flag is set, defaulting to false, or when isLicenseKeyEntered holds.
     */
    public static boolean isPro(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_is_pro), false)
                || isLicenseKeyEntered(context);
    }

    /**
     * True only for the BIZ_SHELL build constant and only when the license preference is set.
     */
    public static boolean isLicenseKeyEntered(Context context)
    {
        return Config.BuildHolder.BUILD == Config.Build.BIZ_SHELL
                && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_license_key), false);
    }

    /**
     * Sends an event with category activity, action start or stop, and the activity class's simple
     * name as label.
     */
    public static void onActivityStart(Activity activity)
    {
        if (isLoggingEnabled(activity))
        {
            EasyTracker.getInstance(activity).send("activity", "start", activity.getClass().getSimpleName());
        }
    }

    public static void onActivityStop(Activity activity)
    {
        if (isLoggingEnabled(activity))
        {
            EasyTracker.getInstance(activity).send("activity", "stop", activity.getClass().getSimpleName());
        }
    }

    /**
     * Defaults to true when never set; the tracking methods here all check it first.
     */
    public static boolean isLoggingEnabled(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_acra_enabled), true);
    }

    /**
     * Receives the explicit intent, with file data and type set, for the app the user picked.
     */
    public interface OnAppSelected
    {
        public void onSelection(Intent intent);
    }

    public static void createAppChooser(final Activity activity,
                                        File file, final String ext, final OnAppSelected postSelectionAction)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getMimeTypeFromExtension returns null for an extension it doesn't know, and the intent
        // then carries the file URI with no type.
        final String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext);
        intent.setDataAndType(Uri.fromFile(file), type);

        PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                intent, 0);

        // With no matching activity, a long toast shows the message with the extension appended
        // and no dialog opens.
        if (!resolveInfos.isEmpty())
        {
            showSelectionDialog(activity, file, ext, type, intent,
                    resolveInfos, postSelectionAction);
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.file_type_no_app) + ext, Toast.LENGTH_LONG).show();
        }
    }

    private static void showSelectionDialog(final Activity activity, final File file,
            final String ext, final String type, Intent intent,
            List<ResolveInfo> resolveInfos,
            final OnAppSelected postSelectionAction)
    {
        // One option per matching activity, holding its app label, app icon and an explicit
        // intent.
        final ArrayList<WallpaperChooser.CropOption> appOptions = new ArrayList<WallpaperChooser.CropOption>();
        for (ResolveInfo res : resolveInfos)
        {
            final WallpaperChooser.CropOption co = new WallpaperChooser.CropOption();

            co.title = activity.getPackageManager().getApplicationLabel(
                    res.activityInfo.applicationInfo);
            co.icon = activity.getPackageManager().getApplicationIcon(
                    res.activityInfo.applicationInfo);
            // Copying keeps the shared intent unchanged while each option gets its own component.
            co.appIntent = new Intent(intent);
            co.appIntent.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));

            appOptions.add(co);
        }

        final WallpaperChooser.CropOptionAdapter adapter = new WallpaperChooser.CropOptionAdapter(activity,
                appOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.file_type_open_all_with) + " (" + ext + ")");

        builder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The option's stored intent is changed in place.
                Intent selectedApp = appOptions.get(item).appIntent;
                // setType clears any data already set, so the URI saved below holds the component
                // and type but not the file path.
                selectedApp.setType(type);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                // The preference key is the extension itself; for example pdf maps to the chosen
                // intent as a URI string.
                prefs.edit().putString(ext, selectedApp.toUri(0)).commit();

                String extString = prefs.getString(
                        activity.getString(R.string.key_used_extensions), "");
                // Extensions are kept as a comma-terminated list, for example adding "pdf" to
                // "txt," gives "txt,pdf,"; nothing is added when the extension is already one of
                // the list's entries.
                if (!("," + extString).contains("," + ext + ","))
                {
                    prefs.edit()
                            .putString(
                                    activity.getString(R.string.key_used_extensions),
                                    (extString + ext + ","))
                            .commit();
                }

                // The file data is set back only after saving, so the callback gets a complete
                // intent while the stored one stays file-independent.
                selectedApp.setDataAndType(Uri.fromFile(file), type);
                postSelectionAction.onSelection(selectedApp);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Skipped when logging is disabled; a failing send is logged through e(String) instead of
     * thrown.
     */
    public static void trackEvent(Context context, String category,
                                  String action, String label)
    {
        if (isLoggingEnabled(context))
        {
            try
            {
                EasyTracker.getInstance(context).send(category, action, label);
            }
            catch (Exception e)
            {
                e("Error google analytics tracking: " + e.getMessage());
            }
        }
    }

    /**
     * The Launcher component is enabled before it is started, because a disabled component can't
     * be started. NEW_TASK launches it in its own task, and the calling activity then finishes.
     */
    public static void startKidsShell(Activity activity)
    {
        AppUtils.activateShellComponent(activity, activity.getPackageManager());
        Intent setIntent = new Intent(activity, Launcher.class);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(setIntent);
        activity.finish();
    }

    /**
     * Returns the display width in pixels by the best means the API level offers.
     */
    public static int getRealScreenWidth(FragmentActivity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();

        int widthPixels;

        // From API 17 getRealMetrics reports the full display width, including areas taken by
        // system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            widthPixels = realMetrics.widthPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                // On API 14 to 16 the raw width is read through reflection.
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                widthPixels = (Integer) getRawWidth.invoke(display);
            }
            catch (Exception e)
            {
                // If reflection fails, getWidth is used instead, and it may report a smaller
                // width.
                widthPixels = display.getWidth();
                Log.e("Display Info",
                        "Couldn't use reflection to get the real display metrics.");
            }

        }
        else
        {
            widthPixels = display.getWidth();
        }

        return widthPixels;
    }

    /**
     * Each of these returns true when the running API level is at least the named release.
     */
    public static boolean hasHoneycombMR1()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasHoneycomb()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasICS()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasLollipop()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Below API 22 access counts as granted without any check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean usageAccessGranted(Context context)
    {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());

            // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and the rest all give false.
            granted = mode == AppOpsManager.MODE_ALLOWED;
        }
        return granted;
    }
}
