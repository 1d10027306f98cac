/*
 * Receives whether camera setup is under way and whether the capture succeeded.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

/**
 * 相机初始化和拍照结果的回调
 */
public interface CameraCallback {

    void onCameraInit(boolean isProcess);

    void onCameraResult(boolean isSuccess);
}
