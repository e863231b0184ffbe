/*
 * A list activity offering three built-in wallpapers. Three parallel arrays describe them by the
 * same index, and onCreate adds the list entries in that order, so a clicked position is also an
 * array index. A click stores the wallpaper's name in the default shared preferences, returns
 * RESULT_OK and closes. Callers map the stored name back to a drawable with getWallpaperResource.
 * CropOption and its adapter form a general icon-and-title list that this activity fills with
 * wallpapers.
 */
package mobi.zalrefen.android.stock.launcher;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.bizshell.R;

import java.util.ArrayList;

/**
 * Lists the built-in wallpapers; the chosen one's name is stored under key_wallpaper_string.
 */
public class WallpaperChooser extends ListActivity {

    /**
     * The three arrays must keep the same length and order; a new wallpaper needs an entry in
     * each.
     */
    private static final String[] WALLPAPER_NAMES = {"wallpaper_sky", "wallpaper_grass", "wallpaper_sand"};
    private static final int[] WALLPAPER_IDS = {R.drawable.wallpaper_sky, R.drawable.wallpaper_grass, R.drawable.wallpaper_sand};
    private static final int[] WALLPAPER_TITLES = {R.string.wallpaper_sky, R.string.wallpaper_grass, R.string.wallpaper_sand};

    /**
     * The drawable of a stored wallpaper name; an unknown name gives the first wallpaper.
     */
    public static int getWallpaperResource(String name) {
        for (int i = 0; i < WALLPAPER_NAMES.length; i++) {
            if (WALLPAPER_NAMES[i].equals(name)) {
                return WALLPAPER_IDS[i];
            }
        }
        // A null name, as from an unset preference, or a name no longer listed falls to index 0,
        // the sky wallpaper.
        return WALLPAPER_IDS[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<CropOption> wallpapers = new ArrayList<CropOption>();
        // Options are added in array order, so onListItemClick can index WALLPAPER_NAMES by list
        // position.
        for (int i = 0; i < WALLPAPER_NAMES.length; i++) {
            CropOption option = new CropOption();
            option.title = getString(WALLPAPER_TITLES[i]);
            // The full wallpaper drawable serves as the list icon.
            option.icon = getResources().getDrawable(WALLPAPER_IDS[i]);
            wallpapers.add(option);
        }
        setListAdapter(new CropOptionAdapter(this, wallpapers));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // commit writes synchronously, so a caller that reads the preference on RESULT_OK sees the
        // new name.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.key_wallpaper_string), WALLPAPER_NAMES[position])
                .commit();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * One choice of a list: its title, its icon and, for apps, the intent that starts it.
     */
    public static class CropOption {
        public CharSequence title;
        public Drawable icon;
        public Intent appIntent;
    }

    /**
     * Shows each option as its icon beside its title.
     */
    public static class CropOptionAdapter extends ArrayAdapter<CropOption> {

        public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
            // The platform's activity_list_item layout holds an icon view and a text1 view, which
            // getView fills.
            super(context, android.R.layout.activity_list_item, options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its text and icon are replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.activity_list_item, parent, false);
            }
            CropOption option = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(option.title);
            ((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(option.icon);
            return convertView;
        }
    }
}
