/*
 * Process-wide slot for one CameraCallback: the single eagerly created instance keeps whatever was
 * set last and hands it to any later reader.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;

/**
 * 保存拍照结果回调，供CameraActivity取用
 */
public class CameraCallbackHolder {

    private static final CameraCallbackHolder instance = new CameraCallbackHolder();

    private CameraCallback callback;

    public static CameraCallbackHolder getInstance() {
        return instance;
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    public CameraCallback getCallback() {
        // Null until setCallback is first called; each set replaces the previous callback.
        return callback;
    }
}
