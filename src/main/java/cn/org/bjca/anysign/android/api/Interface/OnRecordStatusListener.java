/*
 * Callback for one photo or audio capture: the start and stop of recording, the saved data tagged
 * with its MediaType, and a refused permission.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

/**
 * 拍照、录音过程的状态监听
 */
public interface OnRecordStatusListener {

    void onStartRecording();

    void onStopRecording();

    /**
     * @param data 照片（JPEG）或录音文件的字节数据 byte[]，读取失败时为null
     */
    void onDataSaved(MediaType mediaType, Object data);

    void onPermissionDenied();
}
