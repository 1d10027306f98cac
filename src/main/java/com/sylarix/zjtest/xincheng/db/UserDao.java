/*
 * Maps User objects to the five-column USER table for greenDAO, in one order everywhere: the
 * Properties ordinals, the CREATE TABLE text, the 1-based indexes in bindValues and the offsets in
 * readEntity. AbstractDao drives these hooks: bindValues on insert and update, readKey and
 * readEntity for each cursor row, and updateKeyAfterInsert after an insert.
 */
package com.sylarix.zjtest.xincheng.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER": the signed-in users and the time of their last customer sync.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * createTable and dropTable spell the name out themselves, so that text and this constant must
     * stay equal.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User, for QueryBuilder and for column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true makes _id the key; the other ordinals follow
         * the column order of createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserCode = new Property(1, String.class, "UserCode", false, "USER_CODE");
        public final static Property Password = new Property(2, String.class, "Password", false, "PASSWORD");
        public final static Property ModifyTime = new Property(3, String.class, "ModifyTime", false, "MODIFY_TIME");
        public final static Property SynCusTime = new Property(4, String.class, "SynCusTime", false, "SYN_CUS_TIME");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All columns besides the _id rowid key are nullable TEXT with no UNIQUE constraint, so
        // two rows may hold the same UserCode.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_CODE\" TEXT," + // 1: UserCode
                "\"PASSWORD\" TEXT," + // 2: Password
                "\"MODIFY_TIME\" TEXT," + // 3: ModifyTime
                "\"SYN_CUS_TIME\" TEXT);"); // 4: SynCusTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first makes every null field below end up as NULL, not a value still bound from
        // an earlier row.
        stmt.clearBindings();

        Long id = entity.getId();
        // With a null id the key stays unbound, and SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String UserCode = entity.getUserCode();
        if (UserCode != null) {
            stmt.bindString(2, UserCode);
        }

        String Password = entity.getPassword();
        if (Password != null) {
            stmt.bindString(3, Password);
        }

        String ModifyTime = entity.getModifyTime();
        if (ModifyTime != null) {
            stmt.bindString(4, ModifyTime);
        }

        String SynCusTime = entity.getSynCusTime();
        if (SynCusTime != null) {
            stmt.bindString(5, SynCusTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row; a NULL there reads as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // offset + n reads column n of this entity, where n is the Property ordinal; isNull keeps
        // empty fields null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifyTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSynCusTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the new row id into the object, so later updates of it reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
