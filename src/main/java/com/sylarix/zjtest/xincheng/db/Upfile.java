/*
 * Plain data holder made of a boxed Long id and fourteen String fields, each reached through a
 * getter and a setter that only return or assign the value. No field is validated or converted, so
 * dates, times and success flags hold whatever text the caller supplies, and any field, including
 * id, may be null.
 */
package com.sylarix.zjtest.xincheng.db;

/**
 * No equals or hashCode override, so two instances with the same id are unequal under equals and
 * count as separate keys in a HashMap.
 */
public class Upfile {

    /**
     * Boxed so it can stay null, as it does after the no-arg constructor.
     */
    private Long id;
    private String PrtNum;
    private String PicNo;
    private String PicType;
    private String PicPath;
    private String UserCode;
    /**
     * PdfSuccess, PassSuccess and UporNot are Strings, not booleans, so any text or null can be
     * stored; callers comparing them should not assume only two states.
     */
    private String PdfSuccess;
    private String PassSuccess;
    /**
     * Date and time are kept as separate Strings with no format enforced, so sorting or comparing
     * them depends on the text callers write.
     */
    private String MakeDate;
    private String MakeTime;
    private String ModifyDate;
    private String ModifyTime;
    private String UporNot;
    private String BACKUP1;
    private String BACKUP2;

    public Upfile() {
    }

    public Upfile(Long id) {
        this.id = id;
    }

    /**
     * Takes all fifteen values positionally; fourteen are Strings, so swapping two arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public Upfile(Long id, String PrtNum, String PicNo, String PicType,
            String PicPath, String UserCode, String PdfSuccess,
            String PassSuccess, String MakeDate, String MakeTime,
            String ModifyDate, String ModifyTime, String UporNot, String BACKUP1,
            String BACKUP2) {
        this.id = id;
        this.PrtNum = PrtNum;
        this.PicNo = PicNo;
        this.PicType = PicType;
        this.PicPath = PicPath;
        this.UserCode = UserCode;
        this.PdfSuccess = PdfSuccess;
        this.PassSuccess = PassSuccess;
        this.MakeDate = MakeDate;
        this.MakeTime = MakeTime;
        this.ModifyDate = ModifyDate;
        this.ModifyTime = ModifyTime;
        this.UporNot = UporNot;
        this.BACKUP1 = BACKUP1;
        this.BACKUP2 = BACKUP2;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * No check is made, so null or an id used elsewhere is stored as given.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getPrtNum() {
        return this.PrtNum;
    }

    public void setPrtNum(String PrtNum) {
        this.PrtNum = PrtNum;
    }

    public String getPicNo() {
        return this.PicNo;
    }

    public void setPicNo(String PicNo) {
        this.PicNo = PicNo;
    }

    public String getPicType() {
        return this.PicType;
    }

    public void setPicType(String PicType) {
        this.PicType = PicType;
    }

    public String getPicPath() {
        return this.PicPath;
    }

    public void setPicPath(String PicPath) {
        this.PicPath = PicPath;
    }

    public String getUserCode() {
        return this.UserCode;
    }

    public void setUserCode(String UserCode) {
        this.UserCode = UserCode;
    }

    public String getPdfSuccess() {
        return this.PdfSuccess;
    }

    public void setPdfSuccess(String PdfSuccess) {
        this.PdfSuccess = PdfSuccess;
    }

    public String getPassSuccess() {
        return this.PassSuccess;
    }

    public void setPassSuccess(String PassSuccess) {
        this.PassSuccess = PassSuccess;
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

    public String getUporNot() {
        return this.UporNot;
    }

    public void setUporNot(String UporNot) {
        this.UporNot = UporNot;
    }

    public String getBACKUP1() {
        return this.BACKUP1;
    }

    public void setBACKUP1(String BACKUP1) {
        this.BACKUP1 = BACKUP1;
    }

    public String getBACKUP2() {
        return this.BACKUP2;
    }

    /**
     * Like every setter here, it replaces the field directly with no side effects, so calling it
     * does not itself save anything.
     */
    public void setBACKUP2(String BACKUP2) {
        this.BACKUP2 = BACKUP2;
    }

}
