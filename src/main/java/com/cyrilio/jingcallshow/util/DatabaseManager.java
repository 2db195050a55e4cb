/*
 * Lazily created single holder of the greenDAO session on the "contacts_db" SQLite database.
 * initDatabase must have run, through getInstance(context) or directly, before getDaoSession is
 * called, or it throws.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyrilio.jingcallshow.dao.DaoMaster;
import com.cyrilio.jingcallshow.dao.DaoSession;

public class DatabaseManager {

    private static DatabaseManager instance;

    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper devOpenHelper;
    private SQLiteDatabase database;

    private DaoSession daoSession;

    public static DatabaseManager getInstance() {
        // Creates the instance without opening the database, so getDaoSession fails until
        // initDatabase runs.
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public static DatabaseManager getInstance(Context context) {
        // If the no-argument getInstance created the instance first, this returns it without
        // calling initDatabase.
        if (instance == null) {
            instance = new DatabaseManager();
            instance.initDatabase(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        if (daoSession != null) {
            return daoSession;
        } else {
            throw new RuntimeException("please init");
        }
    }

    public void initDatabase(Context context) {
        devOpenHelper =new DaoMaster.DevOpenHelper(context,"contacts_db",null);
        // Opens or creates the database file; DaoMaster and the session are built on this open
        // handle.
        database = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }
}
