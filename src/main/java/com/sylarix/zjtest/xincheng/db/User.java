/*
 * Holds one row of the USER table; UserDao copies each field to and from its column through these
 * accessors, and a null id marks an object not yet inserted.
 */
package com.sylarix.zjtest.xincheng.db;

/**
 * Plain data record for a signed-in user, registered with UserDao in DaoSession. Gson fills it
 * from the page's user JSON, so the field names are that JSON's keys.
 */
public class User {

    /**
     * Null until inserted; UserDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private String UserCode;
    private String Password;
    private String ModifyTime;
    private String SynCusTime;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserCode() {
        return this.UserCode;
    }

    public void setUserCode(String UserCode) {
        this.UserCode = UserCode;
    }

    public String getPassword() {
        return this.Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getModifyTime() {
        return this.ModifyTime;
    }

    public void setModifyTime(String ModifyTime) {
        this.ModifyTime = ModifyTime;
    }

    public String getSynCusTime() {
        return this.SynCusTime;
    }

    public void setSynCusTime(String SynCusTime) {
        this.SynCusTime = SynCusTime;
    }

}
