/*
 * Runs one still capture at a time through a Preview. takePicture sets a busy flag and then starts
 * a focus step. That step is a real autofocus when the preview supports it, or a direct call to
 * the focus callback when it doesn't. The focus callback takes the picture. The JPEG callback
 * restarts the preview, passes the data to the caller's callback and clears the flag, so requests
 * made while a capture is running are dropped.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.hardware.Camera;

import cn.org.bjca.anysign.android.api.plugin.PhotoObj;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraAgent;

/**
 * 这个类用于将具体的控制抽象出来，应用可以自定义 {@link BaseCameraAgent}的子类来实现自己想要的布局及功能。
 */
public abstract class BaseCameraAgent implements ICameraAgent {

	/**
	 * 是否可以拍照的标识
	 */
	private boolean lock = false;

	/**
	 * 预览支持类的实例
	 */
	private Preview preview;

	/**
	 * 保存拍照结果的回调
	 */
	private Camera.PictureCallback onPicTakenCallback;

	/**
	 * 默认的拍照回调处理
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The hardware camera stops previewing after a capture, so the preview is restarted
			// before the caller sees the data.
			preview.getCameraInstance().startPreview();
			if (onPicTakenCallback != null) {
				onPicTakenCallback.onPictureTaken(data, preview.getCameraInstance());
			}
			// Clearing the flag last lets the next takePicture through only after this capture has
			// finished.
			lock = false;
		}
	};

	/**
	 * 自动对焦回调处理
	 */
	private Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The focus result is not checked, so the picture is taken whether focusing succeeded
			// or failed.
			preview.takePicture(null, null, jpegCallback);
		}
	};
	private PhotoObj photoObj;

	/**
	 * @param preview
	 *            预览实例
	 */
	public BaseCameraAgent(Preview preview) {
		this.preview = preview;
	}

	/**
	 * 如果相机没在忙状态，则启动自动对焦，并在对焦结果回调中处理拍照逻辑。
	 */
	@Override
	public void takePicture(PhotoObj configs, Camera.PictureCallback onPicTakenCallback) {
		// The config is stored even when the request is dropped below.
		photoObj = configs;
		Preview preview = this.preview;
		if (!(preview == null || lock)) {
			lock = true;
			this.onPicTakenCallback = onPicTakenCallback;
			if (preview.supportAutoCamera) {
				preview.autoFocus(null, callback);
			} else {
				// Without autofocus the callback runs at once with a null camera, which it never
				// reads.
				callback.onAutoFocus(true, null);
			}
		}
	}

}
