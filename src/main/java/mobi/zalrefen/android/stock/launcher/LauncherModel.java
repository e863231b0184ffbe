/*
 * Keeps two in-memory lists: the desktop items rebuilt from the provider's table, and the
 * launchable activities taken from the package manager. loadUserItems reads every row and turns it
 * into a folder or an application item. It keeps desktop-level items directly and attaches folder
 * contents only after the cursor is fully read, so rows may arrive in any order. loadApplications
 * builds its items through makeAndCacheApplicationInfo and sorts them by title. The static add,
 * update and delete helpers share toValues for the place and title columns. The getters hand out
 * the live lists, which addItemToDatabase can also append to through Launcher.getModel().
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.meldaro.kidsshell.utilities.L;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the desktop's items, as LauncherProvider stores them, and the list of all launchable apps.
 */
public class LauncherModel {

    /**
     * A container value that places an item directly on the desktop; any other container value is
     * read as the _id of a folder row.
     */
    public static final long CONTAINER_DESKTOP = -100;

    /**
     * Item types as stored in the itemType column; loadUserItems skips rows holding any other
     * value.
     */
    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_USER_FOLDER = 2;

    /**
     * Column names shared with LauncherProvider, which builds the table from them. Renaming one
     * leaves tables already created under the old name, and getColumnIndexOrThrow in loadUserItems
     * would then throw.
     */
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_INTENT = "intent";
    static final String COLUMN_CONTAINER = "container";
    static final String COLUMN_SCREEN = "screen";
    static final String COLUMN_CELL_X = "cellX";
    static final String COLUMN_CELL_Y = "cellY";
    static final String COLUMN_ITEM_TYPE = "itemType";
    static final String COLUMN_ICON = "icon";

    /**
     * Rebuilt by loadUserItems and appended to by addItemToDatabase when it is asked to add to the
     * desktop.
     */
    private final ArrayList<ItemInfo> mDesktopItems = new ArrayList<ItemInfo>();
    /**
     * Rebuilt from scratch by each loadApplications call.
     */
    private final ArrayList<ApplicationInfo> mApplications = new ArrayList<ApplicationInfo>();

    /**
     * The items on the desktop: applications, shortcuts and folders with their contents.
     */
    public ArrayList<ItemInfo> getDesktopItems() {
        return mDesktopItems;
    }

    /**
     * Every launchable application, by title.
     */
    public ArrayList<ApplicationInfo> getApplications() {
        return mApplications;
    }

    /**
     * Reads the provider's table into the desktop items. Rows inside a folder whose row is gone are
     * dropped.
     */
    void loadUserItems(Context context) {
        // Cleared first so that a reload replaces the list rather than duplicating it.
        mDesktopItems.clear();
        PackageManager packageManager = context.getPackageManager();
        // Folders by row id, looked up after the loop to attach their contents.
        HashMap<Long, UserFolderInfo> folders = new HashMap<Long, UserFolderInfo>();
        // Items that are not on the desktop wait here until every row is read, since a folder's
        // row may come after its contents.
        ArrayList<ApplicationInfo> folderContents = new ArrayList<ApplicationInfo>();
        // No projection, selection or sort order, so every row comes back in the provider's order.
        Cursor c = context.getContentResolver().query(LauncherProvider.getContentUri(), null, null, null, null);
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow(COLUMN_ITEM_TYPE));
                ItemInfo item;
                if (itemType == ITEM_TYPE_USER_FOLDER) {
                    UserFolderInfo folder = new UserFolderInfo();
                    folder.title = c.getString(c.getColumnIndexOrThrow(COLUMN_TITLE));
                    item = folder;
                } else if (itemType == ITEM_TYPE_APPLICATION || itemType == ITEM_TYPE_SHORTCUT) {
                    ApplicationInfo info = new ApplicationInfo();
                    try {
                        // The intent is stored by addItemToDatabase as toUri(0); a row whose
                        // intent fails to parse is skipped entirely.
                        info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(COLUMN_INTENT)), 0);
                    } catch (URISyntaxException e) {
                        L.e(e);
                        continue;
                    }
                    info.title = c.getString(c.getColumnIndexOrThrow(COLUMN_TITLE));
                    byte[] icon = c.getBlob(c.getColumnIndexOrThrow(COLUMN_ICON));
                    if (icon != null) {
                        // A stored blob is the PNG written by addItemToDatabase; customIcon marks
                        // it so that storing the item again writes the icon back.
                        info.icon = new FastBitmapDrawable(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                        info.customIcon = true;
                    } else {
                        // With no stored icon, the icon comes from the activity the intent
                        // resolves to, or the default activity icon when none resolves.
                        info.icon = Utilities.createIconThumbnail(getActivityIcon(packageManager, info.intent), context);
                    }
                    info.filtered = true;
                    item = info;
                } else {
                    continue;
                }
                // Common fields are filled only after the type branch, so skipped rows never reach
                // this point.
                item.id = c.getLong(c.getColumnIndexOrThrow(COLUMN_ID));
                item.itemType = itemType;
                item.container = c.getLong(c.getColumnIndexOrThrow(COLUMN_CONTAINER));
                item.screen = c.getInt(c.getColumnIndexOrThrow(COLUMN_SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(COLUMN_CELL_X));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(COLUMN_CELL_Y));
                // A folder is registered whatever its container, so its contents can find it after
                // the loop.
                if (item instanceof UserFolderInfo) {
                    folders.put(item.id, (UserFolderInfo) item);
                }
                if (item.container == CONTAINER_DESKTOP) {
                    mDesktopItems.add(item);
                } else {
                    folderContents.add((ApplicationInfo) item);
                }
            }
        } finally {
            c.close();
        }
        // Contents are attached after the loop. A row whose container matches no folder id, for
        // example container 7 with no folder row of _id 7, is added nowhere.
        for (ApplicationInfo info : folderContents) {
            UserFolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.contents.add(info);
            }
        }
    }

    /**
     * NameNotFoundException means the intent names no installed activity; the default icon keeps
     * the thumbnail input non-null.
     */
    private static Drawable getActivityIcon(PackageManager packageManager, Intent intent) {
        try {
            return packageManager.getActivityIcon(intent);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }

    /**
     * Lists every activity that the home screen can start.
     */
    void loadApplications(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that apps offer to a home
        // screen.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // The cache lives for this call only. A component reported twice yields the same object
        // twice in the list.
        HashMap<ComponentName, ApplicationInfo> appInfoCache = new HashMap<ComponentName, ApplicationInfo>();
        mApplications.clear();
        for (ResolveInfo info : apps) {
            mApplications.add(makeAndCacheApplicationInfo(packageManager, appInfoCache, info, context));
        }
        // Case-insensitive title order; String.valueOf keeps a null title from throwing and
        // compares it as the text "null".
        Collections.sort(mApplications, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
            }
        });
    }

    /**
     * Makes the item that starts this activity, or takes it from the cache when it was made before.
     */
    public static ApplicationInfo makeAndCacheApplicationInfo(PackageManager manager,
            HashMap<ComponentName, ApplicationInfo> appInfoCache, ResolveInfo info, Context context) {
        // The package name and activity class name identify the activity, both as the cache key
        // and as the intent's target.
        ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        ApplicationInfo application = appInfoCache.get(componentName);
        if (application == null) {
            application = new ApplicationInfo();
            application.itemType = ITEM_TYPE_APPLICATION;
            application.title = info.loadLabel(manager);
            // When there is no label, the activity's class name serves as the title.
            if (application.title == null) {
                application.title = info.activityInfo.name;
            }
            application.intent = new Intent(Intent.ACTION_MAIN);
            application.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            application.intent.setComponent(componentName);
            // The item starts its app in a new task, or brings an existing task of that app
            // forward.
            application.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The icon is redrawn at the system app icon size, like icons rebuilt in
            // loadUserItems.
            application.icon = Utilities.createIconThumbnail(info.activityInfo.loadIcon(manager), context);
            application.filtered = true;
            appInfoCache.put(componentName, application);
        }
        return application;
    }

    /**
     * Stores the item at the given place and gives it its new id. addToDesktop also puts it into the
     * running launcher's desktop items; notify tells the provider's observers.
     */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY, boolean addToDesktop, boolean notify) {
        // The place is set on the object before the values are built, so the object and the stored
        // row agree.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = toValues(item);
        // Only inserts write itemType; toValues leaves it out, so updateItemInDatabase never
        // changes a row's type.
        values.put(COLUMN_ITEM_TYPE, item.itemType);
        if (item instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) item;
            // The intent is stored as a URI string, which loadUserItems turns back with
            // Intent.parseUri(…, 0).
            values.put(COLUMN_INTENT, info.intent.toUri(0));
            // Only custom icons are stored; others are rebuilt from the package manager on load.
            // PNG is lossless, so the quality value of 100 has no effect.
            if (info.customIcon && info.icon != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Utilities.createIconBitmap(info.icon, context).compress(Bitmap.CompressFormat.PNG, 100, out);
                values.put(COLUMN_ICON, out.toByteArray());
            }
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(LauncherProvider.getContentUri(), values);
        // The provider returns null when the insert fails; item.id then keeps whatever value it
        // had.
        if (uri != null) {
            item.id = Long.parseLong(uri.getLastPathSegment());
        }
        // Only desktop-level items join the in-memory list; for an item placed in a folder, the
        // caller must update the folder's contents itself.
        if (addToDesktop && container == CONTAINER_DESKTOP) {
            Launcher.getModel().getDesktopItems().add(item);
        }
        // Notifying is optional, so a caller adding several items can notify once at the end.
        if (notify) {
            resolver.notifyChange(LauncherProvider.getContentUri(), null);
        }
    }

    /**
     * Writes the title and place of an item that is already stored.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        // The row uri selects by id alone; the intent, icon and item type are not rewritten.
        context.getContentResolver().update(LauncherProvider.getContentUri(item.id), toValues(item), null, null);
    }

    /**
     * Removes the item, and a folder's contents with it.
     */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        ContentResolver resolver = context.getContentResolver();
        // The folder's own row goes first, then every row whose container equals its id; only one
        // level of contents is removed.
        resolver.delete(LauncherProvider.getContentUri(item.id), null, null);
        if (item instanceof UserFolderInfo) {
            resolver.delete(LauncherProvider.getContentUri(), COLUMN_CONTAINER + "=?",
                    new String[]{String.valueOf(item.id)});
        }
    }

    /**
     * The place and the title are shared by insert and update; String.valueOf stores a null title
     * as the text "null".
     */
    private static ContentValues toValues(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTAINER, item.container);
        values.put(COLUMN_SCREEN, item.screen);
        values.put(COLUMN_CELL_X, item.cellX);
        values.put(COLUMN_CELL_Y, item.cellY);
        if (item instanceof ApplicationInfo) {
            values.put(COLUMN_TITLE, String.valueOf(((ApplicationInfo) item).title));
        } else if (item instanceof UserFolderInfo) {
            values.put(COLUMN_TITLE, String.valueOf(((UserFolderInfo) item).title));
        }
        return values;
    }
}
