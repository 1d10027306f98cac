/*
 * Maps Customer objects to rows of the SQLite table CUSTOMER through greenDAO's AbstractDao.
 * Properties fixes each field's ordinal and column name, and createTable lays the columns out in
 * that order. bindValues writes a Customer into an insert or update statement at position
 * ordinal+1, and readEntity reads it back from a cursor at offset+ordinal. These four must agree:
 * adding, removing or moving a column means changing all of them at the same place in the order.
 * The key is the nullable Long id in the "_id" column, filled in from the row id after an insert.
 */
package com.sylarix.zjtest.xincheng.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOMER": the local customer list, one row per customer and operator.
 */
public class CustomerDao extends AbstractDao<Customer, Long> {

    /**
     * createTable and dropTable write this name out quoted in their SQL, so changing it here also
     * means changing them.
     */
    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer, for QueryBuilder and for column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), stored in the "_id" column; the other 55
         * properties are plain text columns. Every ordinal equals the column's index in the table
         * and its offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Property arguments are ordinal, Java type, entity property name, primary-key flag
         * and column name. Column names are mostly the property names in upper case with
         * underscores before inner capitals, e.g. CustomerNo becomes CUSTOMER_NO.
         */
        public final static Property CustomerNo = new Property(1, String.class, "CustomerNo", false, "CUSTOMER_NO");
        public final static Property Name = new Property(2, String.class, "Name", false, "NAME");
        public final static Property NamePinYin = new Property(3, String.class, "NamePinYin", false, "NAME_PIN_YIN");
        public final static Property MobilePhone = new Property(4, String.class, "MobilePhone", false, "MOBILE_PHONE");
        public final static Property CountryOrArea = new Property(5, String.class, "CountryOrArea", false, "COUNTRY_OR_AREA");
        /**
         * IDType and IDNo map to IDTYPE and IDNO without underscores, and EMail below maps to
         * EMAIL, so column names in queries should come from these constants rather than be
         * derived from property names.
         */
        public final static Property IDType = new Property(6, String.class, "IDType", false, "IDTYPE");
        public final static Property IDNo = new Property(7, String.class, "IDNo", false, "IDNO");
        public final static Property ValidityDate = new Property(8, String.class, "ValidityDate", false, "VALIDITY_DATE");
        public final static Property Sex = new Property(9, String.class, "Sex", false, "SEX");
        public final static Property Birthday = new Property(10, String.class, "Birthday", false, "BIRTHDAY");
        public final static Property HomeProvinceAddr = new Property(11, String.class, "HomeProvinceAddr", false, "HOME_PROVINCE_ADDR");
        public final static Property HomeCityAddr = new Property(12, String.class, "HomeCityAddr", false, "HOME_CITY_ADDR");
        public final static Property HomeCountyAddr = new Property(13, String.class, "HomeCountyAddr", false, "HOME_COUNTY_ADDR");
        public final static Property GrpName = new Property(14, String.class, "GrpName", false, "GRP_NAME");
        public final static Property OccupationName = new Property(15, String.class, "OccupationName", false, "OCCUPATION_NAME");
        public final static Property OccupationCode = new Property(16, String.class, "OccupationCode", false, "OCCUPATION_CODE");
        public final static Property EMail = new Property(17, String.class, "EMail", false, "EMAIL");
        public final static Property GrpProvinceAddr = new Property(18, String.class, "GrpProvinceAddr", false, "GRP_PROVINCE_ADDR");
        public final static Property GrpCityAddr = new Property(19, String.class, "GrpCityAddr", false, "GRP_CITY_ADDR");
        public final static Property GrpCountyAddr = new Property(20, String.class, "GrpCountyAddr", false, "GRP_COUNTY_ADDR");
        public final static Property Marriage = new Property(21, String.class, "Marriage", false, "MARRIAGE");
        public final static Property Degree = new Property(22, String.class, "Degree", false, "DEGREE");
        public final static Property YearSalary = new Property(23, String.class, "YearSalary", false, "YEAR_SALARY");
        public final static Property HomePhone = new Property(24, String.class, "HomePhone", false, "HOME_PHONE");
        public final static Property MobilePhone2 = new Property(25, String.class, "MobilePhone2", false, "MOBILE_PHONE2");
        public final static Property AddrChoise = new Property(26, String.class, "AddrChoise", false, "ADDR_CHOISE");
        public final static Property CommProvinceAddr = new Property(27, String.class, "CommProvinceAddr", false, "COMM_PROVINCE_ADDR");
        public final static Property CommCityAddr = new Property(28, String.class, "CommCityAddr", false, "COMM_CITY_ADDR");
        public final static Property CommCountyAddr = new Property(29, String.class, "CommCountyAddr", false, "COMM_COUNTY_ADDR");
        public final static Property CustomeType = new Property(30, String.class, "CustomeType", false, "CUSTOME_TYPE");
        public final static Property MakeDate = new Property(31, String.class, "MakeDate", false, "MAKE_DATE");
        public final static Property MakeTime = new Property(32, String.class, "MakeTime", false, "MAKE_TIME");
        public final static Property ModifyDate = new Property(33, String.class, "ModifyDate", false, "MODIFY_DATE");
        public final static Property ModifyTime = new Property(34, String.class, "ModifyTime", false, "MODIFY_TIME");
        public final static Property Operator = new Property(35, String.class, "Operator", false, "OPERATOR");
        public final static Property CustomeFlag = new Property(36, String.class, "CustomeFlag", false, "CUSTOME_FLAG");
        /**
         * DeleteFlag, the sync flags and their dates are plain strings; this DAO gives them no
         * meaning or default, so every value comes from whatever fills the Customer.
         */
        public final static Property DeleteFlag = new Property(37, String.class, "DeleteFlag", false, "DELETE_FLAG");
        public final static Property IntegrityFlag = new Property(38, String.class, "IntegrityFlag", false, "INTEGRITY_FLAG");
        public final static Property SyncFlag = new Property(39, String.class, "SyncFlag", false, "SYNC_FLAG");
        public final static Property SyncDate = new Property(40, String.class, "SyncDate", false, "SYNC_DATE");
        public final static Property SyncTime = new Property(41, String.class, "SyncTime", false, "SYNC_TIME");
        public final static Property CommZipCode = new Property(42, String.class, "CommZipCode", false, "COMM_ZIP_CODE");
        public final static Property IsNeedPaperPolicy = new Property(43, String.class, "IsNeedPaperPolicy", false, "IS_NEED_PAPER_POLICY");
        /**
         * Remark through Remark11 are twelve generic text columns, ordinals 44 to 55; Remark11 is
         * the last column of the table.
         */
        public final static Property Remark = new Property(44, String.class, "Remark", false, "REMARK");
        public final static Property Remark1 = new Property(45, String.class, "Remark1", false, "REMARK1");
        public final static Property Remark2 = new Property(46, String.class, "Remark2", false, "REMARK2");
        public final static Property Remark3 = new Property(47, String.class, "Remark3", false, "REMARK3");
        public final static Property Remark4 = new Property(48, String.class, "Remark4", false, "REMARK4");
        public final static Property Remark5 = new Property(49, String.class, "Remark5", false, "REMARK5");
        public final static Property Remark6 = new Property(50, String.class, "Remark6", false, "REMARK6");
        public final static Property Remark7 = new Property(51, String.class, "Remark7", false, "REMARK7");
        public final static Property Remark8 = new Property(52, String.class, "Remark8", false, "REMARK8");
        public final static Property Remark9 = new Property(53, String.class, "Remark9", false, "REMARK9");
        public final static Property Remark10 = new Property(54, String.class, "Remark10", false, "REMARK10");
        public final static Property Remark11 = new Property(55, String.class, "Remark11", false, "REMARK11");
    }

    /**
     * Constructor without a session, for use outside a DaoSession.
     */
    public CustomerDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor used when the DAO belongs to a DaoSession.
     */
    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table, so it can run on
        // every start; with false, SQLite raises an error if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // readEntity and bindValues rely on this column order. "_id" is INTEGER PRIMARY KEY, so
        // SQLite stores it as the row id and assigns one when an insert leaves it NULL. Every
        // other column is TEXT with no NOT NULL or default, so any field may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOMER_NO\" TEXT," + // 1: CustomerNo
                "\"NAME\" TEXT," + // 2: Name
                "\"NAME_PIN_YIN\" TEXT," + // 3: NamePinYin
                "\"MOBILE_PHONE\" TEXT," + // 4: MobilePhone
                "\"COUNTRY_OR_AREA\" TEXT," + // 5: CountryOrArea
                "\"IDTYPE\" TEXT," + // 6: IDType
                "\"IDNO\" TEXT," + // 7: IDNo
                "\"VALIDITY_DATE\" TEXT," + // 8: ValidityDate
                "\"SEX\" TEXT," + // 9: Sex
                "\"BIRTHDAY\" TEXT," + // 10: Birthday
                "\"HOME_PROVINCE_ADDR\" TEXT," + // 11: HomeProvinceAddr
                "\"HOME_CITY_ADDR\" TEXT," + // 12: HomeCityAddr
                "\"HOME_COUNTY_ADDR\" TEXT," + // 13: HomeCountyAddr
                "\"GRP_NAME\" TEXT," + // 14: GrpName
                "\"OCCUPATION_NAME\" TEXT," + // 15: OccupationName
                "\"OCCUPATION_CODE\" TEXT," + // 16: OccupationCode
                "\"EMAIL\" TEXT," + // 17: EMail
                "\"GRP_PROVINCE_ADDR\" TEXT," + // 18: GrpProvinceAddr
                "\"GRP_CITY_ADDR\" TEXT," + // 19: GrpCityAddr
                "\"GRP_COUNTY_ADDR\" TEXT," + // 20: GrpCountyAddr
                "\"MARRIAGE\" TEXT," + // 21: Marriage
                "\"DEGREE\" TEXT," + // 22: Degree
                "\"YEAR_SALARY\" TEXT," + // 23: YearSalary
                "\"HOME_PHONE\" TEXT," + // 24: HomePhone
                "\"MOBILE_PHONE2\" TEXT," + // 25: MobilePhone2
                "\"ADDR_CHOISE\" TEXT," + // 26: AddrChoise
                "\"COMM_PROVINCE_ADDR\" TEXT," + // 27: CommProvinceAddr
                "\"COMM_CITY_ADDR\" TEXT," + // 28: CommCityAddr
                "\"COMM_COUNTY_ADDR\" TEXT," + // 29: CommCountyAddr
                "\"CUSTOME_TYPE\" TEXT," + // 30: CustomeType
                "\"MAKE_DATE\" TEXT," + // 31: MakeDate
                "\"MAKE_TIME\" TEXT," + // 32: MakeTime
                "\"MODIFY_DATE\" TEXT," + // 33: ModifyDate
                "\"MODIFY_TIME\" TEXT," + // 34: ModifyTime
                "\"OPERATOR\" TEXT," + // 35: Operator
                "\"CUSTOME_FLAG\" TEXT," + // 36: CustomeFlag
                "\"DELETE_FLAG\" TEXT," + // 37: DeleteFlag
                "\"INTEGRITY_FLAG\" TEXT," + // 38: IntegrityFlag
                "\"SYNC_FLAG\" TEXT," + // 39: SyncFlag
                "\"SYNC_DATE\" TEXT," + // 40: SyncDate
                "\"SYNC_TIME\" TEXT," + // 41: SyncTime
                "\"COMM_ZIP_CODE\" TEXT," + // 42: CommZipCode
                "\"IS_NEED_PAPER_POLICY\" TEXT," + // 43: IsNeedPaperPolicy
                "\"REMARK\" TEXT," + // 44: Remark
                "\"REMARK1\" TEXT," + // 45: Remark1
                "\"REMARK2\" TEXT," + // 46: Remark2
                "\"REMARK3\" TEXT," + // 47: Remark3
                "\"REMARK4\" TEXT," + // 48: Remark4
                "\"REMARK5\" TEXT," + // 49: Remark5
                "\"REMARK6\" TEXT," + // 50: Remark6
                "\"REMARK7\" TEXT," + // 51: Remark7
                "\"REMARK8\" TEXT," + // 52: Remark8
                "\"REMARK9\" TEXT," + // 53: Remark9
                "\"REMARK10\" TEXT," + // 54: Remark10
                "\"REMARK11\" TEXT);"); // 55: Remark11
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error; either way,
        // all rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        // The statement is reused for many entities; clearing it first means a null field is bound
        // as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        // A null id is left unbound, so an insert lets SQLite pick the row id, which
        // updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Bind positions are 1-based, so each field goes to its ordinal plus one: CustomerNo,
        // ordinal 1, goes to position 2.
        String CustomerNo = entity.getCustomerNo();
        if (CustomerNo != null) {
            stmt.bindString(2, CustomerNo);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }

        // Null fields are skipped here and in each block below, which after clearBindings stores
        // NULL.
        String NamePinYin = entity.getNamePinYin();
        if (NamePinYin != null) {
            stmt.bindString(4, NamePinYin);
        }

        String MobilePhone = entity.getMobilePhone();
        if (MobilePhone != null) {
            stmt.bindString(5, MobilePhone);
        }

        String CountryOrArea = entity.getCountryOrArea();
        if (CountryOrArea != null) {
            stmt.bindString(6, CountryOrArea);
        }

        String IDType = entity.getIDType();
        if (IDType != null) {
            stmt.bindString(7, IDType);
        }

        // IDNo, ordinal 7, goes to position 8; every block follows this rule, and a block bound at
        // the wrong position would write into the neighbouring text column without any error.
        String IDNo = entity.getIDNo();
        if (IDNo != null) {
            stmt.bindString(8, IDNo);
        }

        String ValidityDate = entity.getValidityDate();
        if (ValidityDate != null) {
            stmt.bindString(9, ValidityDate);
        }

        // Sex and Birthday, at positions 10 and 11, are bound as strings as well; no field other
        // than id is bound as a number.
        String Sex = entity.getSex();
        if (Sex != null) {
            stmt.bindString(10, Sex);
        }

        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(11, Birthday);
        }

        // The home address comes in three parts, ordinals 11 to 13, bound at positions 12 to 14.
        String HomeProvinceAddr = entity.getHomeProvinceAddr();
        if (HomeProvinceAddr != null) {
            stmt.bindString(12, HomeProvinceAddr);
        }

        String HomeCityAddr = entity.getHomeCityAddr();
        if (HomeCityAddr != null) {
            stmt.bindString(13, HomeCityAddr);
        }

        String HomeCountyAddr = entity.getHomeCountyAddr();
        if (HomeCountyAddr != null) {
            stmt.bindString(14, HomeCountyAddr);
        }

        // GrpName, ordinal 14, goes to position 15; the group address parts follow later, after
        // OccupationName, OccupationCode and EMail.
        String GrpName = entity.getGrpName();
        if (GrpName != null) {
            stmt.bindString(15, GrpName);
        }

        String OccupationName = entity.getOccupationName();
        if (OccupationName != null) {
            stmt.bindString(16, OccupationName);
        }

        String OccupationCode = entity.getOccupationCode();
        if (OccupationCode != null) {
            stmt.bindString(17, OccupationCode);
        }

        // EMail, ordinal 17, goes to position 18.
        String EMail = entity.getEMail();
        if (EMail != null) {
            stmt.bindString(18, EMail);
        }

        // GrpProvinceAddr, GrpCityAddr and GrpCountyAddr, ordinals 18 to 20, go to positions 19 to
        // 21.
        String GrpProvinceAddr = entity.getGrpProvinceAddr();
        if (GrpProvinceAddr != null) {
            stmt.bindString(19, GrpProvinceAddr);
        }

        String GrpCityAddr = entity.getGrpCityAddr();
        if (GrpCityAddr != null) {
            stmt.bindString(20, GrpCityAddr);
        }

        String GrpCountyAddr = entity.getGrpCountyAddr();
        if (GrpCountyAddr != null) {
            stmt.bindString(21, GrpCountyAddr);
        }

        String Marriage = entity.getMarriage();
        if (Marriage != null) {
            stmt.bindString(22, Marriage);
        }

        String Degree = entity.getDegree();
        if (Degree != null) {
            stmt.bindString(23, Degree);
        }

        String YearSalary = entity.getYearSalary();
        if (YearSalary != null) {
            stmt.bindString(24, YearSalary);
        }

        String HomePhone = entity.getHomePhone();
        if (HomePhone != null) {
            stmt.bindString(25, HomePhone);
        }

        String MobilePhone2 = entity.getMobilePhone2();
        if (MobilePhone2 != null) {
            stmt.bindString(26, MobilePhone2);
        }

        // AddrChoise goes to position 27 and is followed by the communication address parts at
        // positions 28 to 30; CommZipCode sits apart at position 43.
        String AddrChoise = entity.getAddrChoise();
        if (AddrChoise != null) {
            stmt.bindString(27, AddrChoise);
        }

        String CommProvinceAddr = entity.getCommProvinceAddr();
        if (CommProvinceAddr != null) {
            stmt.bindString(28, CommProvinceAddr);
        }

        String CommCityAddr = entity.getCommCityAddr();
        if (CommCityAddr != null) {
            stmt.bindString(29, CommCityAddr);
        }

        String CommCountyAddr = entity.getCommCountyAddr();
        if (CommCountyAddr != null) {
            stmt.bindString(30, CommCountyAddr);
        }

        String CustomeType = entity.getCustomeType();
        if (CustomeType != null) {
            stmt.bindString(31, CustomeType);
        }

        // The creation and modification dates and times, ordinals 31 to 34, are bound as the
        // strings the entity holds; nothing in this DAO stamps them.
        String MakeDate = entity.getMakeDate();
        if (MakeDate != null) {
            stmt.bindString(32, MakeDate);
        }

        String MakeTime = entity.getMakeTime();
        if (MakeTime != null) {
            stmt.bindString(33, MakeTime);
        }

        String ModifyDate = entity.getModifyDate();
        if (ModifyDate != null) {
            stmt.bindString(34, ModifyDate);
        }

        String ModifyTime = entity.getModifyTime();
        if (ModifyTime != null) {
            stmt.bindString(35, ModifyTime);
        }

        String Operator = entity.getOperator();
        if (Operator != null) {
            stmt.bindString(36, Operator);
        }

        String CustomeFlag = entity.getCustomeFlag();
        if (CustomeFlag != null) {
            stmt.bindString(37, CustomeFlag);
        }

        String DeleteFlag = entity.getDeleteFlag();
        if (DeleteFlag != null) {
            stmt.bindString(38, DeleteFlag);
        }

        String IntegrityFlag = entity.getIntegrityFlag();
        if (IntegrityFlag != null) {
            stmt.bindString(39, IntegrityFlag);
        }

        // The sync flag, date and time go to positions 40 to 42 and, like the other fields, are
        // written only when not null.
        String SyncFlag = entity.getSyncFlag();
        if (SyncFlag != null) {
            stmt.bindString(40, SyncFlag);
        }

        String SyncDate = entity.getSyncDate();
        if (SyncDate != null) {
            stmt.bindString(41, SyncDate);
        }

        String SyncTime = entity.getSyncTime();
        if (SyncTime != null) {
            stmt.bindString(42, SyncTime);
        }

        String CommZipCode = entity.getCommZipCode();
        if (CommZipCode != null) {
            stmt.bindString(43, CommZipCode);
        }

        String IsNeedPaperPolicy = entity.getIsNeedPaperPolicy();
        if (IsNeedPaperPolicy != null) {
            stmt.bindString(44, IsNeedPaperPolicy);
        }

        // The twelve remark fields run from position 45 (Remark, ordinal 44) to position 56.
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(45, Remark);
        }

        String Remark1 = entity.getRemark1();
        if (Remark1 != null) {
            stmt.bindString(46, Remark1);
        }

        String Remark2 = entity.getRemark2();
        if (Remark2 != null) {
            stmt.bindString(47, Remark2);
        }

        String Remark3 = entity.getRemark3();
        if (Remark3 != null) {
            stmt.bindString(48, Remark3);
        }

        String Remark4 = entity.getRemark4();
        if (Remark4 != null) {
            stmt.bindString(49, Remark4);
        }

        String Remark5 = entity.getRemark5();
        if (Remark5 != null) {
            stmt.bindString(50, Remark5);
        }

        String Remark6 = entity.getRemark6();
        if (Remark6 != null) {
            stmt.bindString(51, Remark6);
        }

        String Remark7 = entity.getRemark7();
        if (Remark7 != null) {
            stmt.bindString(52, Remark7);
        }

        String Remark8 = entity.getRemark8();
        if (Remark8 != null) {
            stmt.bindString(53, Remark8);
        }

        String Remark9 = entity.getRemark9();
        if (Remark9 != null) {
            stmt.bindString(54, Remark9);
        }

        String Remark10 = entity.getRemark10();
        if (Remark10 != null) {
            stmt.bindString(55, Remark10);
        }

        // Remark11 at position 56 is the last parameter, matching the 56 columns of the table.
        String Remark11 = entity.getRemark11();
        if (Remark11 != null) {
            stmt.bindString(56, Remark11);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        // Builds an empty Customer and fills it with the three-argument readEntity below.
        Customer entity = new Customer();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        // Reads column offset+i into the field with ordinal i, where offset is the first column of
        // this entity in the cursor's row, e.g. 0 for a plain query of this table. The isNull test
        // keeps a NULL id as null instead of 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNamePinYin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobilePhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountryOrArea(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIDType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Every text field maps NULL to null in the same way, so a field bound as NULL in
        // bindValues reads back as null.
        entity.setIDNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setValidityDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHomeProvinceAddr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHomeCityAddr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHomeCountyAddr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGrpName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOccupationName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOccupationCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEMail(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setGrpProvinceAddr(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setGrpCityAddr(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setGrpCountyAddr(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMarriage(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDegree(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setYearSalary(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setHomePhone(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // With offset 0, MobilePhone2 comes from column 25, the column that bindValues filled at
        // position 26.
        entity.setMobilePhone2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setAddrChoise(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCommProvinceAddr(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCommCityAddr(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCommCountyAddr(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCustomeType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setMakeDate(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMakeTime(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setModifyDate(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setModifyTime(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // Operator comes from offset+35, the value bound at position 36.
        entity.setOperator(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setCustomeFlag(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setDeleteFlag(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setIntegrityFlag(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setSyncFlag(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setSyncDate(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setSyncTime(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setCommZipCode(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setIsNeedPaperPolicy(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        // The remarks come from offsets 44 to 55, matching the Remark properties.
        entity.setRemark(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setRemark1(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setRemark2(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setRemark3(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setRemark4(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setRemark5(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setRemark6(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setRemark7(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setRemark8(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setRemark9(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setRemark10(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        // This is the last column, offset+55, so the cursor must have all 56 columns from offset
        // onward.
        entity.setRemark11(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
    }

    @Override
    protected Long updateKeyAfterInsert(Customer entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets the same Customer be updated or
        // deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Customer entity) {
        // A null entity and an entity never inserted both give null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True because readEntity(cursor, entity, offset) and updateKeyAfterInsert write into an
        // existing Customer object.
        return true;
    }

}
