/*
 * Overlay above the preview that receives the preview it covers and the faces the camera detected.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

import android.hardware.Camera;

/**
 * 预览上层的遮罩（对焦框、人脸框）
 */
public interface ICameraCover {

    void setCameraPreview(ICameraPreview preview);

    void setDetectedFaces(Camera.Face[] faces);
}
