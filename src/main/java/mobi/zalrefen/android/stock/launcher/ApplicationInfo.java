package mobi.zalrefen.android.stock.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An application or a shortcut: what it is called, how it starts and its icon.
 */
public class ApplicationInfo extends ItemInfo {

    public CharSequence title;

    public Intent intent;

    public Drawable icon;

    /**
     * True when the icon is the item's own and is stored with it, not looked up from the app.
     */
    public boolean customIcon;

    /**
     * True once the icon has been scaled to the launcher's icon size.
     */
    public boolean filtered;
}
