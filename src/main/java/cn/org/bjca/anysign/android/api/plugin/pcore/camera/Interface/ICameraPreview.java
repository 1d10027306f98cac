/*
 * Camera preview that can focus on a given rectangle and reports the id of the camera it shows.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * 相机预览
 */
public interface ICameraPreview {

    /**
     * @return 是否已发起对焦；为false时回调可能不会被调用
     */
    boolean autoFocus(Rect focusRect, Camera.AutoFocusCallback callback);

    int getCameraId();
}
