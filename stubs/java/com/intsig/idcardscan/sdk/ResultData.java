package com.intsig.idcardscan.sdk;

import java.io.Serializable;

/**
 * Stand-in for the ID-card recognition SDK's result (com.intsig.idcardscan.sdk.ResultData): what
 * a scan of one side of an ID card read, returned by ISCardScanActivity as EXTRA_KEY_RESULT.
 */
public class ResultData implements Serializable {

    boolean front;
    String name, sex, national, birthday, address, id, issueauthority, validity;
    String avatarPath, oriImagePath, trimImagePath;

    public boolean isFront() {
        return front;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNational() {
        return national;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getIssueauthority() {
        return issueauthority;
    }

    public String getValidity() {
        return validity;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getOriImagePath() {
        return oriImagePath;
    }

    public String getTrimImagePath() {
        return trimImagePath;
    }
}
