/*
 * Puts shortcuts for a fixed set of kids apps, or a build's own package list, onto the launcher's
 * default desktop, and reports whether a package is one of the known apps and which bundled icon
 * it uses. The constructor fills a package-to-drawable map whose contents depend on the API level
 * and on whether the default locale's language is in a fixed list. onFirstLaunch then calls
 * initApp in a set order, and each call takes its grid cell from a running counter, so the order
 * of those calls decides the layout. resolveInfo asks the package manager for a launcher activity
 * and serves both the install check and the non-KIDS_SHELL layout.
 */
package com.meldaro.kidsshell.whisperartsapps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.utilities.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.zalrefen.android.stock.launcher.ApplicationInfo;
import mobi.zalrefen.android.stock.launcher.DesktopUtils;
import mobi.zalrefen.android.stock.launcher.FastBitmapDrawable;
import mobi.zalrefen.android.stock.launcher.Launcher;
import mobi.zalrefen.android.stock.launcher.LauncherModel;

public class MeldaRoApps {
    /**
     * Package names used as keys in ourApps, as the apps to place, and in some cases as the
     * package that holds another app's start activity.
     */
    private final String com_meldaro_kids_math = "com.meldaro.kids.math";
    private final String com_meldaro_kids_math2 = "com.meldaro.kids.math2";
    private final String com_meldaro_alphabet = "com.meldaro.alphabet";
    private final String com_meldaro_kids_journal = "com.meldaro.kids.journal";
    private final String com_meldaro_kids_colors = "com.meldaro.kids.colors";
    private final String com_meldaro_kids_forms = "com.meldaro.kids.forms";
    private final String com_meldaro_tales = "com.meldaro.tales";
    private final String com_meldaro_kids_littletales = "com.meldaro.kids.littletales";
    private final String com_meldaro_kids_classmag = "com.meldaro.kids.classmag";
    private final String com_meldaro_kids_connectthedots = "com.meldaro.kids.connectthedots";
    private final String com_meldaro_kids_stopmotion = "com.meldaro.kids.stopmotion";
    /**
     * Used only as the package part of a start-activity class name, never as an app package.
     */
    private final String org_cocos2dx_cpp = "org.cocos2dx.cpp";
    private final String com_meldaro_memorygame = "com.meldaro.memorygame";
    private final String com_meldaro_kids_browser = "com.meldaro.kidsbrowser";
    private final String com_meldaro_disney_planes = "com.meldaro.disney.planes";
    private final String com_meldaro_disney_princess = "com.meldaro.disney.princess";
    private final String com_meldaro_disney_cars = "com.meldaro.disney.cars";
    private final String com_meldaro_disney_sofia = "com.meldaro.disney.sofia";
    private final String com_meldaro_smeshariki = "com.meldaro.smeshariki";
    private final String com_meldaro_kids_the39kingdom = "com.meldaro.kids.the39kingdom";
    private final String com_meldaro_kids_neposeda = "com.meldaro.kids.neposeda";
    private final String com_meldaro_kids_pony = "com.meldaro.kids.pony";

    private final Launcher activity;
    private final PackageManager packageManager;
    /**
     * Maps each known package to its bundled icon drawable; filled only in the constructor, so
     * later lookups reflect the locale and API level seen then.
     */
    private final Map<String, Integer> ourApps = new HashMap<>();
    /**
     * Fixed at construction; a later change of the default locale does not change which apps are
     * known or placed.
     */
    private final boolean ruLocale;

    /**
     * Count of shortcuts placed so far by initApp; it is never reset, so it keeps counting across
     * calls.
     */
    private int initAppIncrementor = 0;
    /**
     * A 4 by 4 grid, so 16 shortcuts fit on one screen before placement moves to the next one.
     */
    private int rowLength = 4;

    public MeldaRoApps(Launcher activity) {

        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        List<String> ruLangs = Arrays.asList("ru", "uk", "be", "kk", "uz", "ky", "az");
        ruLocale = ruLangs.contains(Locale.getDefault().getLanguage());

        ourApps.put(com_meldaro_kids_math, R.drawable.our_apps_math_icon);
        ourApps.put(com_meldaro_kids_math2, R.drawable.our_apps_math2_icon);
        ourApps.put(com_meldaro_alphabet, R.drawable.our_apps_alphabet_icon);
        ourApps.put(com_meldaro_tales, R.drawable.our_apps_tales_icon);
        ourApps.put(com_meldaro_kids_colors, R.drawable.our_apps_colors_icon);
        ourApps.put(com_meldaro_kids_forms, R.drawable.our_apps_forms_icon);
        ourApps.put(com_meldaro_kids_journal, R.drawable.our_apps_journal_icon);
        ourApps.put(com_meldaro_kids_connectthedots, R.drawable.our_apps_connectthedots_icon);
        ourApps.put(com_meldaro_memorygame, R.drawable.our_apps_memorygame_icon);
        ourApps.put(com_meldaro_kids_browser, R.drawable.our_apps_kids_browser_icon);
        // Stop-motion is known only on API 18 and up, matching the same check in onFirstLaunch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ourApps.put(com_meldaro_kids_stopmotion, R.drawable.our_apps_stopmotion_icon);

        if (ruLocale) {
            ourApps.put(com_meldaro_kids_the39kingdom, R.drawable.our_apps_kingdom_icon);
            ourApps.put(com_meldaro_kids_neposeda, R.drawable.our_apps_neposeda_icon);
            ourApps.put(com_meldaro_kids_pony, R.drawable.our_apps_pony_icon);
            ourApps.put(com_meldaro_kids_littletales, R.drawable.our_apps_littletales_icon);
            ourApps.put(com_meldaro_kids_classmag, R.drawable.our_apps_classjournal_icon);
            ourApps.put(com_meldaro_disney_planes, R.drawable.our_apps_disney_planes_icon);
            ourApps.put(com_meldaro_disney_princess, R.drawable.our_apps_disney_princess_icon);
            ourApps.put(com_meldaro_disney_cars, R.drawable.our_apps_disney_cars_icon);
            ourApps.put(com_meldaro_disney_sofia, R.drawable.our_apps_disney_sofia_icon);
            ourApps.put(com_meldaro_smeshariki, R.drawable.our_apps_smeshariki_icon);
        }
    }

    /**
     * Builds one desktop shortcut and writes it to the launcher database. The label and intent
     * come from the installed package when there is one, otherwise from titleRes and a fallback
     * component. The icon always comes from ourApps, and the cell comes from initAppIncrementor.
     */
    private void initApp(int titleRes, String packageName, String startActivityPackage, String startActivity) {
        ApplicationInfo item = new ApplicationInfo();
        item.itemType = LauncherModel.ITEM_TYPE_SHORTCUT;
        try {
            // getLaunchIntentForPackage returns null when the installed package has no launcher
            // entry, and item.intent is then null.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            item.title = packageInfo.applicationInfo.loadLabel(packageManager);
            item.intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: point the shortcut at the app's known start activity
            item.title = activity.getString(titleRes);
            // The fallback class name is startActivityPackage plus "." plus startActivity, for
            // example "com.meldaro.kids.colors.menu.ColorsMenuActivity" or
            // "org.cocos2dx.cpp.AppActivity".
            ComponentName component = new ComponentName(packageName, startActivityPackage + "." + startActivity);
            Intent i = new Intent();
            i.setAction("android.intent.action.MAIN");
            i.setComponent(component);
            item.intent = i;
        }
        // The icon set below is the bundled drawable, not one loaded from the package.
        item.customIcon = true;
        try {
            // getIconIdForPackage throws for a package that is not in ourApps; the error is
            // swallowed and the item is saved with no icon set.
            item.icon = new FastBitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), getIconIdForPackage(packageName)));
        } catch (PackageManager.NameNotFoundException ignored) {}

        // Shortcuts go on the screen one below the value getDefaultScreen returns, or on the
        // screen after that once the grid overflows.
        int screenIndex = DesktopUtils.getDefaultScreen(activity) - 1;

        int x, y;
        int countOnScreen = rowLength*rowLength;

        // Items beyond one full grid go to the next screen
        if (initAppIncrementor >= countOnScreen) {
            // For example, with counter 17 and countOnScreen 16 the item goes to the next screen
            // at y = (17-16)/4 = 0 and x = 17%4 = 1; with counter 5 it stays on this screen at y =
            // 1, x = 1.
            screenIndex++;
            y = (initAppIncrementor - countOnScreen)/rowLength;
        } else {
            y = (initAppIncrementor)/rowLength;
        }
        // x needs no offset, because 16 is a multiple of rowLength and so the remainder is the
        // same on either screen.
        x = initAppIncrementor % rowLength;
        initAppIncrementor++;

        LauncherModel.addItemToDatabase(activity, item, LauncherModel.CONTAINER_DESKTOP, screenIndex, x, y, false, false);
    }

    /**
     * Used when the start activity's class lives in the app's own package.
     */
    private void initApp(int titleRes, String packageName, String startActivity) {
        initApp(titleRes, packageName, packageName, startActivity);
    }

    public void onFirstLaunch() {
        // Builds other than KIDS_SHELL place only the installed packages from their package list,
        // row by row, and then return without placing any of the kids apps.
        if (Config.BuildHolder.BUILD != Config.Build.KIDS_SHELL) {
            int x = DesktopUtils.getShortAxisCells(activity);
            int y = DesktopUtils.getLongAxisCells(activity);
            int i = 0, j = 0;
            // Shared across this loop's makeAndCacheApplicationInfo calls and dropped when the
            // method ends.
            HashMap<ComponentName, ApplicationInfo> appInfoCache = new HashMap<>();
            for (String appPackage : Config.BuildHolder.BUILD.packages) {
                ResolveInfo resolveInfo = resolveInfo(appPackage);
                if (resolveInfo != null) {
                    // Wraps to the next row once a row is full. With 4 short-axis cells, the fifth
                    // installed app gets i = 0 and j = 1. Packages that are not installed take no
                    // cell.
                    if (i >= x) {
                        i = 0;
                        j++;
                    }
                    // When the rows run out the loop stops, and any packages left in the list are
                    // not placed.
                    if (j < y) {
                        ApplicationInfo appInfo = LauncherModel.makeAndCacheApplicationInfo(packageManager, appInfoCache, resolveInfo, activity);
                        LauncherModel.addItemToDatabase(activity, appInfo, LauncherModel.CONTAINER_DESKTOP, DesktopUtils.getDefaultScreen(activity) - 1, i, j, false, false);
                        i++;
                    } else
                        break;
                }
            }
            return;
        }
        // The call order sets the cells. With ruLocale and API 18 or higher there are 5 + 11 + 5 =
        // 21 calls, so the first 16 fill one screen and the last 5 go to the next one. Without
        // ruLocale there are at most 11 calls, all on one screen.
        if (ruLocale) {
            initApp(R.string.wa_cars_title, com_meldaro_disney_cars, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_princess_title, com_meldaro_disney_princess, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_planes_title, com_meldaro_disney_planes, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_sofia_title, com_meldaro_disney_sofia, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_smeshariki_title, com_meldaro_smeshariki, com_meldaro_kids_journal, "SplashActivity");
        }
        initApp(R.string.wa_journal_title, com_meldaro_kids_journal, "SplashActivity");
        initApp(R.string.wa_memorygame_title, com_meldaro_memorygame, "AppActivity");
        initApp(R.string.wa_kids_browser_title, com_meldaro_kids_browser, "SplashActivity");
        initApp(R.string.wa_tales_title, com_meldaro_tales, com_meldaro_kids_journal, "SplashActivity");
        initApp(R.string.wa_math_title, com_meldaro_kids_math, "MenuActivity");
        initApp(R.string.wa_math2_title, com_meldaro_kids_math2, "MenuActivity");
        initApp(R.string.wa_alphabet_title, com_meldaro_alphabet, "Main");
        initApp(R.string.wa_colors_title, com_meldaro_kids_colors, "menu.ColorsMenuActivity");
        initApp(R.string.wa_forms_title, com_meldaro_kids_forms, "SplashActivity");
        initApp(R.string.wa_connectthedots_title, com_meldaro_kids_connectthedots, org_cocos2dx_cpp, "AppActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) initApp(R.string.wa_stopmotion_title, com_meldaro_kids_stopmotion, "SplashActivity");
        if (ruLocale) {
            initApp(R.string.wa_kingdom_title, com_meldaro_kids_the39kingdom, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_neposeda_title, com_meldaro_kids_neposeda, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_pony_title, com_meldaro_kids_pony, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_littletales_title, com_meldaro_kids_littletales, com_meldaro_kids_journal, "SplashActivity");
            initApp(R.string.wa_classjournal_title, com_meldaro_kids_classmag, com_meldaro_kids_journal, "SplashActivity");
        }
    }

    /**
     * True when some activity in the package answers a launcher intent; a package with no launcher
     * activity counts as not installed.
     */
    public boolean isAppInstalled(String appPackage) {
        return resolveInfo(appPackage) != null;
    }

    /**
     * Returns null when no launcher activity resolves for the package, and also when the lookup
     * throws any exception.
     */
    private ResolveInfo resolveInfo(String appPackage) {
        ResolveInfo i = null;
        try {
            Intent intent = new Intent();
            intent.setPackage(appPackage);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            i = packageManager.resolveActivity(intent, 0);
        } catch (Exception ignore) {}
        return i;
    }

    /**
     * Depends on the locale and API level seen at construction; for example, the pony package
     * counts only when ruLocale was true.
     */
    public boolean isMeldaRoApp(final String appPackage) {
        return ourApps.keySet().contains(appPackage);
    }

    /**
     * Throws NameNotFoundException for packages outside ourApps instead of returning a default id,
     * so callers must catch it, as initApp does.
     */
    public int getIconIdForPackage(final String appPackage) throws PackageManager.NameNotFoundException {
        if (!isMeldaRoApp(appPackage)) throw new PackageManager.NameNotFoundException(appPackage + " is not MeldaRo app");
        return ourApps.get(appPackage);
    }
}
