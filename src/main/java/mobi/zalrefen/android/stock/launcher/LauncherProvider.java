/*
 * A ContentProvider over one SQLite table whose columns are LauncherModel's names. Every query,
 * update and delete goes through where and whereArgs: a table uri passes the caller's selection
 * on, while a row uri replaces it with a match on _id. DatabaseHelper creates the table the first
 * time the database is opened, which happens inside each call, because onCreate only builds the
 * helper. Insert, update and delete send no change notifications themselves; callers such as
 * LauncherModel.addItemToDatabase do that.
 */
package mobi.zalrefen.android.stock.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the desktop's items in one table. Uris are content://AUTHORITY/favorites for the table
 * and content://AUTHORITY/favorites/ID for one row.
 */
public class LauncherProvider extends ContentProvider {

    /**
     * Set by ConfigApplication before any component starts.
     */
    public static String AUTHORITY;

    static final String TABLE_FAVORITES = "favorites";

    private static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Built fresh on each call, so it uses AUTHORITY's value at call time.
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES);
    }

    public static Uri getContentUri(long id) {
        return ContentUris.withAppendedId(getContentUri(), id);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // One path segment, favorites, means the whole table; a trailing id means one row.
        return uri.getPathSegments().size() == 1
                ? "vnd.android.cursor.dir/" + TABLE_FAVORITES
                : "vnd.android.cursor.item/" + TABLE_FAVORITES;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_FAVORITES, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        // The cursor watches the queried uri, so notifyChange on the table uri, as
        // addItemToDatabase sends it, reaches cursors of table queries.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
        // SQLiteDatabase.insert returns -1 on failure; null then tells the caller that no id was
        // given.
        if (rowId < 0) {
            return null;
        }
        // The id is appended to the uri given, so an insert through the table uri returns, for
        // example, favorites/12.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE_FAVORITES, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * A row uri selects by its id alone.
     */
    private static String where(Uri uri, String selection) {
        // For a row uri the caller's selection and arguments are ignored; favorites/5 with any
        // selection becomes _id=? with the argument "5".
        return uri.getPathSegments().size() > 1 ? LauncherModel.COLUMN_ID + "=?" : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1 ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY is SQLite's rowid, so the value insert returns is the item's
            // id.
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
                    + LauncherModel.COLUMN_ID + " INTEGER PRIMARY KEY,"
                    + LauncherModel.COLUMN_TITLE + " TEXT,"
                    + LauncherModel.COLUMN_INTENT + " TEXT,"
                    + LauncherModel.COLUMN_CONTAINER + " INTEGER,"
                    + LauncherModel.COLUMN_SCREEN + " INTEGER,"
                    + LauncherModel.COLUMN_CELL_X + " INTEGER,"
                    + LauncherModel.COLUMN_CELL_Y + " INTEGER,"
                    + LauncherModel.COLUMN_ITEM_TYPE + " INTEGER,"
                    + LauncherModel.COLUMN_ICON + " BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // nothing to do, as we have version=1
        }
    }
}
