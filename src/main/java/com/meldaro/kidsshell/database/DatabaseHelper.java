package com.meldaro.kidsshell.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.meldaro.kidsshell.R;
import com.meldaro.kidsshell.settings.whitelist.WhitelistApp;
import com.meldaro.kidsshell.utilities.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is database helper class, that helps to use ORMlite framework.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "kids_shell.db";
    private static final int DATABASE_VERSION = 1;
    private Context context;

    public DatabaseHelper(Context context) {
        // The raw ORMLite config must match WhitelistApp's mapping. Regenerate it with
        // DatabaseConfigUtil after changing the model.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
        try {
            TableUtils.createTable(conn, WhitelistApp.class);
            // Migration runs only when the database file is first created, so an existing database
            // never reads the old preference again.
            migrateWhiteListFromSettings();
        } catch (SQLException e) {
            // Rethrowing makes creation fail instead of leaving the database without its table.
            throw new RuntimeException(e);
        }
    }

    /**
     * Add all already existing whitelist apps from settings to database.
     * This is first migration, as we previously place whitelist application names to shared preferences as a string.
     */
    private void migrateWhiteListFromSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String appsAsString = preferences.getString(context.getString(R.string.key_whitelist_apps), null);
        if (appsAsString != null) {
            // The old format joins package names with '#'. For example, "a.b#c.d#" gives two rows,
            // because split drops trailing empty parts.
            String[] packageNames = appsAsString.split("#");
            for (String packageName : packageNames) {
                // Insert errors are only logged, so a failed row is lost.
                create(new WhitelistApp(packageName), WhitelistApp.class); // also add it to the database
            }
        }
        // The old preference is removed even when some inserts failed.
        preferences.edit().remove(context.getString(R.string.key_whitelist_apps)).apply();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn, int oldVersion, int newVersion) {
        // nothing to do, as we have version=1
    }

    /**
     * Get item by ID.
     *
     * @param clazz model class.
     * @param ID    ID of this entity.
     * @param <T>   generic parameter.
     */
    public <T> T get(Class<T> clazz, Integer ID) {
        // Returns null when no row matches or the query fails.
        T entity = null;
        try {
            Dao<T, Integer> dao = getDao(clazz);
            entity = dao.queryForId(ID);
        } catch (SQLException e) {
            L.e(e);
        }
        return entity;
    }

    /**
     * Get all entities from certain model class.
     *
     * @param clazz model class.
     * @param <T>   generic parameter.
     * @return list of entities or empty list.
     */
    public <T> List<T> getAll(Class<T> clazz) {
        List<T> list;
        try {
            Dao<T, Integer> dao = getDao(clazz);
            list = dao.queryForAll();
        } catch (SQLException e) {
            L.e(e);
            list = new ArrayList<T>();
        }
        return list;
    }


    /**
     * Update this item to database.
     *
     * @param entity instance of entity.
     * @param clazz  model class.
     * @param <T>    generic parameter.
     */
    public <T> void update(T entity, Class<T> clazz) {
        try {
            Dao<T, Integer> dao = getDao(clazz);
            // Failures here, in create, delete and deleteAll, are only logged. Callers cannot tell
            // whether the write happened.
            dao.update(entity);
        } catch (SQLException e) {
            L.e(e);
        }
    }

    /**
     * Create and add this entity to database.
     *
     * @param entity instance of entity.
     * @param clazz  model class.
     * @param <T>    generic parameter.
     */
    public <T> void create(T entity, Class<T> clazz) {
        try {
            Dao<T, Integer> dao = getDao(clazz);
            dao.create(entity);
        } catch (SQLException e) {
            L.e(e);
        }
    }

    /**
     * Delete this entity from database.
     *
     * @param entity instance of entity.
     * @param clazz  model class.
     * @param <T>    generic parameter.
     */
    public <T> void delete(T entity, Class<T> clazz) {
        try {
            Dao<T, Integer> dao = getDao(clazz);
            dao.delete(entity);
        } catch (SQLException e) {
            L.e(e);
        }
    }

    /**
     * Delete all entities of this type from table.
     *
     * @param clazz model class.
     * @param <T>   generic parameter.
     */
    public <T> void deleteAll(Class<T> clazz) {
        try {
            TableUtils.clearTable(getConnectionSource(), clazz);
        } catch(SQLException e){
            L.e(e);
        }
    }

    private void close(DatabaseConnection connection) {
        try {
            if (connection != null) connection.close();
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Is this application whitelisted for kid mode.
     *
     * @param packageName package name of the application.
     * @return true, if exists in database, false otherwise.
     */
    public boolean isAppWhitelisted(String packageName) {
        try {
            Dao<WhitelistApp, Integer> whitelistDao = getDao(WhitelistApp.class);
            // Filters on the app_package column name, which must match WhitelistApp's mapping. Any
            // failure reports the app as not whitelisted.
            return whitelistDao.queryBuilder().where().eq("app_package", packageName).countOf() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
