package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's listener (com.tencent.tauth.IUiListener): the answers of a share.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
