/*
 * Public entry point that builds one PluginCore for the given activity and forwards the
 * record-status listener and photo requests to it.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.Activity;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;

/**
 * 应用使用的插件接口（拍照），交给 {@link PluginCore} 执行
 */
public class SignPluginAPI {

    private final PluginCore pluginCore;

    public SignPluginAPI(Activity activity) {
        pluginCore = new PluginCore(activity);
    }

    public void setOnRecordStatusListener(OnRecordStatusListener onRecordStatusListener) {
        pluginCore.setOnRecordStatusListener(onRecordStatusListener);
    }

    /**
     * @return 0为成功，其余为错误码，见 {@link PluginCore#takePluginPicture(PhotoObj)}
     */
    public int takePicture(PhotoObj photoObj) {
        // The code from PluginCore is passed through without any mapping.
        return pluginCore.takePluginPicture(photoObj);
    }
}
