/*
 * Maps Upfile records to the UPFILE table for greenDAO. createTable and dropTable hold the table's
 * SQL, bindValues writes an entity into a prepared statement, and readKey and readEntity rebuild
 * it from a cursor. One column order ties them together: the Properties ordinals, the CREATE TABLE
 * text, the 1-based bind indexes and the cursor offsets all list the same fifteen columns in the
 * same order. After an insert, AbstractDao calls updateKeyAfterInsert so the object holds its new
 * row id.
 */
package com.sylarix.zjtest.xincheng.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UPFILE": the pictures taken for a policy (PrtNum), with UporNot "false" until UpfileService has sent them.
 */
public class UpfileDao extends AbstractDao<Upfile, Long> {

    /**
     * The SQL below spells the table name out itself, so that text and this constant must stay
     * equal.
     */
    public static final String TABLENAME = "UPFILE";

    /**
     * Properties of entity Upfile, for QueryBuilder and for column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name;
         * ordinal 0 with flag true makes _id the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrtNum = new Property(1, String.class, "PrtNum", false, "PRT_NUM");
        public final static Property PicNo = new Property(2, String.class, "PicNo", false, "PIC_NO");
        public final static Property PicType = new Property(3, String.class, "PicType", false, "PIC_TYPE");
        public final static Property PicPath = new Property(4, String.class, "PicPath", false, "PIC_PATH");
        public final static Property UserCode = new Property(5, String.class, "UserCode", false, "USER_CODE");
        public final static Property PdfSuccess = new Property(6, String.class, "PdfSuccess", false, "PDF_SUCCESS");
        public final static Property PassSuccess = new Property(7, String.class, "PassSuccess", false, "PASS_SUCCESS");
        public final static Property MakeDate = new Property(8, String.class, "MakeDate", false, "MAKE_DATE");
        public final static Property MakeTime = new Property(9, String.class, "MakeTime", false, "MAKE_TIME");
        public final static Property ModifyDate = new Property(10, String.class, "ModifyDate", false, "MODIFY_DATE");
        public final static Property ModifyTime = new Property(11, String.class, "ModifyTime", false, "MODIFY_TIME");
        /**
         * UpfileService selects only rows whose text equals "false", so a null or any other
         * spelling is never sent.
         */
        public final static Property UporNot = new Property(12, String.class, "UporNot", false, "UPOR_NOT");
        public final static Property BACKUP1 = new Property(13, String.class, "BACKUP1", false, "BACKUP1");
        public final static Property BACKUP2 = new Property(14, String.class, "BACKUP2", false, "BACKUP2");
    }

    public UpfileDao(DaoConfig config) {
        super(config);
    }

    public UpfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if UPFILE already exists; OpenHelper.onCreate
        // passes false because the file is new.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is plain TEXT without NOT NULL, so any field may be stored as
        // null; _id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with a null id gets
        // a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "\"UPFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PRT_NUM\" TEXT," + // 1: PrtNum
                "\"PIC_NO\" TEXT," + // 2: PicNo
                "\"PIC_TYPE\" TEXT," + // 3: PicType
                "\"PIC_PATH\" TEXT," + // 4: PicPath
                "\"USER_CODE\" TEXT," + // 5: UserCode
                "\"PDF_SUCCESS\" TEXT," + // 6: PdfSuccess
                "\"PASS_SUCCESS\" TEXT," + // 7: PassSuccess
                "\"MAKE_DATE\" TEXT," + // 8: MakeDate
                "\"MAKE_TIME\" TEXT," + // 9: MakeTime
                "\"MODIFY_DATE\" TEXT," + // 10: ModifyDate
                "\"MODIFY_TIME\" TEXT," + // 11: ModifyTime
                "\"UPOR_NOT\" TEXT," + // 12: UporNot
                "\"BACKUP1\" TEXT," + // 13: BACKUP1
                "\"BACKUP2\" TEXT);"); // 14: BACKUP2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With IF EXISTS, DevOpenHelper's upgrade does not fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPFILE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Upfile entity) {
        // Clearing comes first because null fields are skipped below; without it, a reused
        // statement would keep the previous row's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 unbound, so SQLite picks the row id (say 7), and
        // updateKeyAfterInsert then copies that id into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String PrtNum = entity.getPrtNum();
        if (PrtNum != null) {
            // Bind indexes are 1-based, one above the Property ordinal: PrtNum is ordinal 1 and
            // index 2.
            stmt.bindString(2, PrtNum);
        }

        String PicNo = entity.getPicNo();
        if (PicNo != null) {
            stmt.bindString(3, PicNo);
        }

        String PicType = entity.getPicType();
        if (PicType != null) {
            stmt.bindString(4, PicType);
        }

        String PicPath = entity.getPicPath();
        if (PicPath != null) {
            stmt.bindString(5, PicPath);
        }

        String UserCode = entity.getUserCode();
        if (UserCode != null) {
            stmt.bindString(6, UserCode);
        }

        String PdfSuccess = entity.getPdfSuccess();
        if (PdfSuccess != null) {
            stmt.bindString(7, PdfSuccess);
        }

        String PassSuccess = entity.getPassSuccess();
        if (PassSuccess != null) {
            stmt.bindString(8, PassSuccess);
        }

        String MakeDate = entity.getMakeDate();
        if (MakeDate != null) {
            stmt.bindString(9, MakeDate);
        }

        String MakeTime = entity.getMakeTime();
        if (MakeTime != null) {
            stmt.bindString(10, MakeTime);
        }

        String ModifyDate = entity.getModifyDate();
        if (ModifyDate != null) {
            stmt.bindString(11, ModifyDate);
        }

        String ModifyTime = entity.getModifyTime();
        if (ModifyTime != null) {
            stmt.bindString(12, ModifyTime);
        }

        String UporNot = entity.getUporNot();
        if (UporNot != null) {
            stmt.bindString(13, UporNot);
        }

        String BACKUP1 = entity.getBACKUP1();
        if (BACKUP1 != null) {
            stmt.bindString(14, BACKUP1);
        }

        String BACKUP2 = entity.getBACKUP2();
        if (BACKUP2 != null) {
            stmt.bindString(15, BACKUP2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Upfile readEntity(Cursor cursor, int offset) {
        // Builds a fresh object and fills it through the three-argument overload, so the column
        // mapping lives in one place.
        Upfile entity = new Upfile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Upfile entity, int offset) {
        // getLong on a NULL column does not give null, so isNull keeps a missing id null rather
        // than a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrtNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPicPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPdfSuccess(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassSuccess(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMakeDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMakeTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setModifyDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setModifyTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUporNot(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBACKUP1(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBACKUP2(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(Upfile entity, long rowId) {
        // Writes the row id SQLite assigned back onto the object, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Upfile entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true allows AbstractDao to refill an existing object through the three-argument
        // readEntity.
        return true;
    }

}
