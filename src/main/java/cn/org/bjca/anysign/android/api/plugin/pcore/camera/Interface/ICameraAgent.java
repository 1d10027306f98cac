/*
 * Takes a picture with PhotoObj settings and hands the captured data to the given PictureCallback.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

/**
 * 拍照控制
 */
public interface ICameraAgent {

    void takePicture(PhotoObj configs, Camera.PictureCallback onPicTakenCallback);
}
