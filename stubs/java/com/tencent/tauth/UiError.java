package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's error (com.tencent.tauth.UiError) given to IUiListener.onError.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
