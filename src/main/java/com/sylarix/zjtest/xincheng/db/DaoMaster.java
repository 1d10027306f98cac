/*
 * Builds a three-table schema on top of greenDAO. The static helpers run each DAO's own CREATE or
 * DROP statement in a fixed order. OpenHelper runs the create step when Android first opens a
 * database file. The DaoMaster constructor registers the same three DAO classes, so every
 * DaoSession it makes gets their configurations. A database handed to the constructor must already
 * hold those tables, for example one opened through one of the helpers.
 */
package com.sylarix.zjtest.xincheng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the schema: creates the CUSTOMER, USER and UPFILE tables and hands out DaoSessions
 * over one open database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it makes Android call
     * onUpgrade on existing databases, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CustomerDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UpfileDao.createTable(db, ifNotExists);
    }

    /** Drops the underlying database tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CustomerDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UpfileDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because the file is new; a plain CREATE TABLE fails if the table
            // already exists.
            createAllTables(db, false);
        }
    }

    /** Drops all tables and creates them again on an upgrade, so the data is lost. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Runs after the drop, so the plain CREATE TABLE in onCreate cannot meet an existing
            // table.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CustomerDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UpfileDao.class);
    }

    public DaoSession newSession() {
        // The Session scope makes a row loaded twice within one session come back as the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
