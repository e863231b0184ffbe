/*
 * Reads desktop layout settings: the number of screens and the default screen come from default
 * shared preferences with integer resources as fallback, while cell counts per axis come only from
 * resources.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.bizshell.R;

public class DesktopUtils {

    public static int getNumberOfScreens(Context c) {
        return getPreferences(c).getInt(c.getString(R.string.key_desktop_number_of_screens), c.getResources().getInteger(R.integer.number_of_screens));
    }

    public static int getDefaultScreen(Context c) {
        return getPreferences(c).getInt(c.getString(R.string.key_desktop_default_screen), c.getResources().getInteger(R.integer.default_screen));
    }

    private static SharedPreferences getPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static int getShortAxisCells(Context c) {
        return c.getResources().getInteger(R.integer.workspace_short_axis_cells);
    }
    public static int getLongAxisCells(Context c) {
        return c.getResources().getInteger(R.integer.workspace_long_axis_cells);
    }
}
