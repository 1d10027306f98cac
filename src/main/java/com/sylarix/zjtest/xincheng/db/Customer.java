/*
 * Plain data holder for one customer: a boxed Long id and fifty-five String fields. These cover
 * names, phone numbers, ID data, three province/city/county address groups, date and time pairs,
 * several flags and twelve remark slots. Each field has a getter and a setter that only return or
 * assign it. Three constructors build an empty object, one with just an id, or one with every
 * field. Nothing is validated or converted, so dates, numbers and flags hold whatever text is
 * supplied, and any field may be null.
 */
package com.sylarix.zjtest.xincheng.db;

/**
 * No equals or hashCode override, so equality is object identity: two instances carrying the same
 * id are unequal and hash differently.
 */
public class Customer {

    /**
     * Boxed so it can be null, as it is after the no-arg constructor; every other field is a
     * String.
     */
    private Long id;
    private String CustomerNo;
    private String Name;
    /**
     * Kept separately from Name with nothing tying the two together, so changing one through its
     * setter leaves the other as it was.
     */
    private String NamePinYin;
    private String MobilePhone;
    private String CountryOrArea;
    private String IDType;
    private String IDNo;
    /**
     * Stored as text with no date type or format check. The same holds for Birthday, MakeDate,
     * ModifyDate and SyncDate.
     */
    private String ValidityDate;
    private String Sex;
    private String Birthday;
    /**
     * The Home, Grp and Comm prefixes each get a province, city and county field. The three groups
     * are independent, and no field here is derived from another.
     */
    private String HomeProvinceAddr;
    private String HomeCityAddr;
    private String HomeCountyAddr;
    private String GrpName;
    private String OccupationName;
    private String OccupationCode;
    private String EMail;
    private String GrpProvinceAddr;
    private String GrpCityAddr;
    private String GrpCountyAddr;
    private String Marriage;
    private String Degree;
    /**
     * A String, not a number, so arithmetic or comparison needs parsing by the caller, which can
     * fail on non-numeric text.
     */
    private String YearSalary;
    private String HomePhone;
    /**
     * Independent of MobilePhone; nothing here keeps the two distinct or fills one from the other.
     */
    private String MobilePhone2;
    /**
     * Free text with no link enforced to the address groups it sits beside.
     */
    private String AddrChoise;
    private String CommProvinceAddr;
    private String CommCityAddr;
    private String CommCountyAddr;
    private String CustomeType;
    /**
     * Each date and time is split into two Strings, so callers must set both to keep a pair
     * consistent. The same goes for the Modify and Sync pairs.
     */
    private String MakeDate;
    private String MakeTime;
    private String ModifyDate;
    private String ModifyTime;
    private String Operator;
    /**
     * These flags are Strings rather than booleans, so any text, or null, can be stored. A test
     * written as "0".equals(flag) treats null as not matching.
     */
    private String CustomeFlag;
    private String DeleteFlag;
    private String IntegrityFlag;
    private String SyncFlag;
    private String SyncDate;
    private String SyncTime;
    private String CommZipCode;
    /**
     * Also a String rather than a boolean, with no restricted set of values.
     */
    private String IsNeedPaperPolicy;
    /**
     * Twelve free-text slots, Remark and Remark1 to Remark11, none of which is read by any logic
     * in this class.
     */
    private String Remark;
    private String Remark1;
    private String Remark2;
    private String Remark3;
    private String Remark4;
    private String Remark5;
    private String Remark6;
    private String Remark7;
    private String Remark8;
    private String Remark9;
    private String Remark10;
    private String Remark11;

    /**
     * Leaves every field null, including id, so the object can be filled entirely through setters.
     */
    public Customer() {
    }

    /**
     * Sets only id; the fifty-five String fields stay null.
     */
    public Customer(Long id) {
        this.id = id;
    }

    /**
     * Takes all fifty-six values in field order. Every parameter after id is a String, so swapping
     * two compiles fine and silently stores values in the wrong fields. Adding a field means
     * changing this signature and every caller in the same order.
     */
    public Customer(Long id, String CustomerNo, String Name, String NamePinYin, String MobilePhone, String CountryOrArea,
                    String IDType, String IDNo, String ValidityDate, String Sex, String Birthday, String HomeProvinceAddr,
                    String HomeCityAddr, String HomeCountyAddr, String GrpName, String OccupationName, String OccupationCode,
                    String EMail, String GrpProvinceAddr, String GrpCityAddr, String GrpCountyAddr, String Marriage, String Degree,
                    String YearSalary, String HomePhone, String MobilePhone2, String AddrChoise, String CommProvinceAddr,
                    String CommCityAddr, String CommCountyAddr, String CustomeType, String MakeDate, String MakeTime,
                    String ModifyDate, String ModifyTime, String Operator, String CustomeFlag, String DeleteFlag,
                    String IntegrityFlag, String SyncFlag, String SyncDate, String SyncTime, String CommZipCode,
                    String IsNeedPaperPolicy, String Remark, String Remark1, String Remark2, String Remark3, String Remark4,
                    String Remark5, String Remark6, String Remark7,
                    String Remark8, String Remark9, String Remark10, String Remark11) {
        this.id = id;
        this.CustomerNo = CustomerNo;
        this.Name = Name;
        this.NamePinYin = NamePinYin;
        this.MobilePhone = MobilePhone;
        this.CountryOrArea = CountryOrArea;
        this.IDType = IDType;
        this.IDNo = IDNo;
        this.ValidityDate = ValidityDate;
        this.Sex = Sex;
        this.Birthday = Birthday;
        this.HomeProvinceAddr = HomeProvinceAddr;
        this.HomeCityAddr = HomeCityAddr;
        this.HomeCountyAddr = HomeCountyAddr;
        this.GrpName = GrpName;
        this.OccupationName = OccupationName;
        this.OccupationCode = OccupationCode;
        this.EMail = EMail;
        this.GrpProvinceAddr = GrpProvinceAddr;
        this.GrpCityAddr = GrpCityAddr;
        this.GrpCountyAddr = GrpCountyAddr;
        this.Marriage = Marriage;
        this.Degree = Degree;
        this.YearSalary = YearSalary;
        this.HomePhone = HomePhone;
        this.MobilePhone2 = MobilePhone2;
        this.AddrChoise = AddrChoise;
        this.CommProvinceAddr = CommProvinceAddr;
        this.CommCityAddr = CommCityAddr;
        this.CommCountyAddr = CommCountyAddr;
        this.CustomeType = CustomeType;
        this.MakeDate = MakeDate;
        this.MakeTime = MakeTime;
        this.ModifyDate = ModifyDate;
        this.ModifyTime = ModifyTime;
        this.Operator = Operator;
        this.CustomeFlag = CustomeFlag;
        this.DeleteFlag = DeleteFlag;
        this.IntegrityFlag = IntegrityFlag;
        this.SyncFlag = SyncFlag;
        this.SyncDate = SyncDate;
        this.SyncTime = SyncTime;
        this.CommZipCode = CommZipCode;
        this.IsNeedPaperPolicy = IsNeedPaperPolicy;
        this.Remark = Remark;
        this.Remark1 = Remark1;
        this.Remark2 = Remark2;
        this.Remark3 = Remark3;
        this.Remark4 = Remark4;
        this.Remark5 = Remark5;
        this.Remark6 = Remark6;
        this.Remark7 = Remark7;
        this.Remark8 = Remark8;
        this.Remark9 = Remark9;
        this.Remark10 = Remark10;
        this.Remark11 = Remark11;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Assigns without any check, so null or an id already held by another instance is accepted.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerNo() {
        return this.CustomerNo;
    }

    public void setCustomerNo(String CustomerNo) {
        this.CustomerNo = CustomerNo;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getNamePinYin() {
        return this.NamePinYin;
    }

    public void setNamePinYin(String NamePinYin) {
        this.NamePinYin = NamePinYin;
    }

    public String getMobilePhone() {
        return this.MobilePhone;
    }

    public void setMobilePhone(String MobilePhone) {
        this.MobilePhone = MobilePhone;
    }

    public String getCountryOrArea() {
        return this.CountryOrArea;
    }

    public void setCountryOrArea(String CountryOrArea) {
        this.CountryOrArea = CountryOrArea;
    }

    public String getIDType() {
        return this.IDType;
    }

    public void setIDType(String IDType) {
        this.IDType = IDType;
    }

    public String getIDNo() {
        return this.IDNo;
    }

    /**
     * Stored as given; no length, character or checksum rule is applied.
     */
    public void setIDNo(String IDNo) {
        this.IDNo = IDNo;
    }

    public String getValidityDate() {
        return this.ValidityDate;
    }

    public void setValidityDate(String ValidityDate) {
        this.ValidityDate = ValidityDate;
    }

    public String getSex() {
        return this.Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getBirthday() {
        return this.Birthday;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public String getHomeProvinceAddr() {
        return this.HomeProvinceAddr;
    }

    public void setHomeProvinceAddr(String HomeProvinceAddr) {
        this.HomeProvinceAddr = HomeProvinceAddr;
    }

    public String getHomeCityAddr() {
        return this.HomeCityAddr;
    }

    public void setHomeCityAddr(String HomeCityAddr) {
        this.HomeCityAddr = HomeCityAddr;
    }

    public String getHomeCountyAddr() {
        return this.HomeCountyAddr;
    }

    public void setHomeCountyAddr(String HomeCountyAddr) {
        this.HomeCountyAddr = HomeCountyAddr;
    }

    public String getGrpName() {
        return this.GrpName;
    }

    public void setGrpName(String GrpName) {
        this.GrpName = GrpName;
    }

    public String getOccupationName() {
        return this.OccupationName;
    }

    public void setOccupationName(String OccupationName) {
        this.OccupationName = OccupationName;
    }

    public String getOccupationCode() {
        return this.OccupationCode;
    }

    public void setOccupationCode(String OccupationCode) {
        this.OccupationCode = OccupationCode;
    }

    public String getEMail() {
        return this.EMail;
    }

    /**
     * No format check; any text or null is accepted.
     */
    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public String getGrpProvinceAddr() {
        return this.GrpProvinceAddr;
    }

    public void setGrpProvinceAddr(String GrpProvinceAddr) {
        this.GrpProvinceAddr = GrpProvinceAddr;
    }

    public String getGrpCityAddr() {
        return this.GrpCityAddr;
    }

    public void setGrpCityAddr(String GrpCityAddr) {
        this.GrpCityAddr = GrpCityAddr;
    }

    public String getGrpCountyAddr() {
        return this.GrpCountyAddr;
    }

    public void setGrpCountyAddr(String GrpCountyAddr) {
        this.GrpCountyAddr = GrpCountyAddr;
    }

    public String getMarriage() {
        return this.Marriage;
    }

    public void setMarriage(String Marriage) {
        this.Marriage = Marriage;
    }

    public String getDegree() {
        return this.Degree;
    }

    public void setDegree(String Degree) {
        this.Degree = Degree;
    }

    public String getYearSalary() {
        return this.YearSalary;
    }

    public void setYearSalary(String YearSalary) {
        this.YearSalary = YearSalary;
    }

    public String getHomePhone() {
        return this.HomePhone;
    }

    public void setHomePhone(String HomePhone) {
        this.HomePhone = HomePhone;
    }

    public String getMobilePhone2() {
        return this.MobilePhone2;
    }

    public void setMobilePhone2(String MobilePhone2) {
        this.MobilePhone2 = MobilePhone2;
    }

    public String getAddrChoise() {
        return this.AddrChoise;
    }

    public void setAddrChoise(String AddrChoise) {
        this.AddrChoise = AddrChoise;
    }

    public String getCommProvinceAddr() {
        return this.CommProvinceAddr;
    }

    public void setCommProvinceAddr(String CommProvinceAddr) {
        this.CommProvinceAddr = CommProvinceAddr;
    }

    public String getCommCityAddr() {
        return this.CommCityAddr;
    }

    public void setCommCityAddr(String CommCityAddr) {
        this.CommCityAddr = CommCityAddr;
    }

    public String getCommCountyAddr() {
        return this.CommCountyAddr;
    }

    public void setCommCountyAddr(String CommCountyAddr) {
        this.CommCountyAddr = CommCountyAddr;
    }

    public String getCustomeType() {
        return this.CustomeType;
    }

    public void setCustomeType(String CustomeType) {
        this.CustomeType = CustomeType;
    }

    public String getMakeDate() {
        return this.MakeDate;
    }

    public void setMakeDate(String MakeDate) {
        this.MakeDate = MakeDate;
    }

    public String getMakeTime() {
        return this.MakeTime;
    }

    public void setMakeTime(String MakeTime) {
        this.MakeTime = MakeTime;
    }

    public String getModifyDate() {
        return this.ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }

    public String getModifyTime() {
        return this.ModifyTime;
    }

    public void setModifyTime(String ModifyTime) {
        this.ModifyTime = ModifyTime;
    }

    public String getOperator() {
        return this.Operator;
    }

    public void setOperator(String Operator) {
        this.Operator = Operator;
    }

    public String getCustomeFlag() {
        return this.CustomeFlag;
    }

    public void setCustomeFlag(String CustomeFlag) {
        this.CustomeFlag = CustomeFlag;
    }

    public String getDeleteFlag() {
        return this.DeleteFlag;
    }

    public void setDeleteFlag(String DeleteFlag) {
        this.DeleteFlag = DeleteFlag;
    }

    public String getIntegrityFlag() {
        return this.IntegrityFlag;
    }

    public void setIntegrityFlag(String IntegrityFlag) {
        this.IntegrityFlag = IntegrityFlag;
    }

    public String getSyncFlag() {
        return this.SyncFlag;
    }

    /**
     * Changing the flag here does not touch SyncDate or SyncTime; callers must update those
     * separately if they should move together.
     */
    public void setSyncFlag(String SyncFlag) {
        this.SyncFlag = SyncFlag;
    }

    public String getSyncDate() {
        return this.SyncDate;
    }

    public void setSyncDate(String SyncDate) {
        this.SyncDate = SyncDate;
    }

    public String getSyncTime() {
        return this.SyncTime;
    }

    public void setSyncTime(String SyncTime) {
        this.SyncTime = SyncTime;
    }

    public String getCommZipCode() {
        return this.CommZipCode;
    }

    public void setCommZipCode(String CommZipCode) {
        this.CommZipCode = CommZipCode;
    }

    public String getIsNeedPaperPolicy() {
        return this.IsNeedPaperPolicy;
    }

    public void setIsNeedPaperPolicy(String IsNeedPaperPolicy) {
        this.IsNeedPaperPolicy = IsNeedPaperPolicy;
    }

    public String getRemark() {
        return this.Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getRemark1() {
        return this.Remark1;
    }

    public void setRemark1(String Remark1) {
        this.Remark1 = Remark1;
    }

    public String getRemark2() {
        return this.Remark2;
    }

    public void setRemark2(String Remark2) {
        this.Remark2 = Remark2;
    }

    public String getRemark3() {
        return this.Remark3;
    }

    public void setRemark3(String Remark3) {
        this.Remark3 = Remark3;
    }

    public String getRemark4() {
        return this.Remark4;
    }

    public void setRemark4(String Remark4) {
        this.Remark4 = Remark4;
    }

    public String getRemark5() {
        return this.Remark5;
    }

    public void setRemark5(String Remark5) {
        this.Remark5 = Remark5;
    }

    public String getRemark6() {
        return this.Remark6;
    }

    public void setRemark6(String Remark6) {
        this.Remark6 = Remark6;
    }

    public String getRemark7() {
        return this.Remark7;
    }

    public void setRemark7(String Remark7) {
        this.Remark7 = Remark7;
    }

    public String getRemark8() {
        return this.Remark8;
    }

    public void setRemark8(String Remark8) {
        this.Remark8 = Remark8;
    }

    public String getRemark9() {
        return this.Remark9;
    }

    public void setRemark9(String Remark9) {
        this.Remark9 = Remark9;
    }

    public String getRemark10() {
        return this.Remark10;
    }

    public void setRemark10(String Remark10) {
        this.Remark10 = Remark10;
    }

    public String getRemark11() {
        return this.Remark11;
    }

    /**
     * Like every setter here, it only assigns the field; it writes nothing to storage and notifies
     * no one.
     */
    public void setRemark11(String Remark11) {
        this.Remark11 = Remark11;
    }
}
