/*
 * A desktop folder; loadUserItems fills contents with the rows whose container equals this
 * folder's id.
 */
package mobi.zalrefen.android.stock.launcher;

import java.util.ArrayList;

/**
 * A folder on the desktop and the applications in it.
 */
public class UserFolderInfo extends ItemInfo {

    public CharSequence title;

    public final ArrayList<ApplicationInfo> contents = new ArrayList<ApplicationInfo>();
}
