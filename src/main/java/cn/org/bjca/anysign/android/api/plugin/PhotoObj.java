/*
 * Holds the settings a caller fills in before taking a photo as public fields with defaults, plus
 * a soft-referenced buffer for the captured bitmap that setImage replaces or clears, recycling the
 * bitmap it drops.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;

import java.lang.ref.SoftReference;

/**
 * 拍照参数及配置对象类<br>
 * 负责定义用于拍照的图片分辨率、预览分辨率、压缩质量、是否开启前置摄像头、是否开启人脸识别、是否强制人脸识别不通过返回结果、人脸识别不通过的提示、拍照过程是否可以被取消、是否生成确定照片底色为黑白色、拍照前后各操作的提示配置、（{@link TipsConfig}）。
 */
public class PhotoObj {
	/** 用于存放拍摄照片的位图 */
	protected SoftReference<Bitmap> bitmapBuffer;

	/**
	 * 默认取景框宽度（px）
	 * <p>默认值：640
	 */
	public int widthPx = 640;
	
	/**
	 * 默认取景框高度（px）
	 * <p>默认值：480
	 */
	public int heightPx = 480;
	
	/**
	 * 预览分辨率的宽度（px）
	 * <p>默认值：0
	 */
	public int previewWidthPx = 0;
	
	/**
	 * 预览分辨率的高度（px）
	 * <p>默认值：0
	 */
	public int previewHeightPx = 0;
	
	/**
	 * 拍照后的照片JPEG压缩质量，0为最小，100为原像素质量
	 * <p>默认值：100
	 */
	public int quality = 100;
	
	/**
	 * 是否使用前置摄像头，默认false
	 * <p>默认值：false
	 */
	public boolean useFrontCam = false;
	
	/**
	 * 是否需要人脸识别过程，默认false
	 * <p>默认值：false
	 */
	public boolean openFaceDetection = false;
	
	/**
	 * 是否当拍摄过程中人脸识别没发现人脸时即算作拍照失败
	 * <p>默认值：true
	 */
	public boolean forceRejectWhenNoFaces = true;
	
	/**
	 * 未检测到人脸时的提示语<br>
	 * 针对forceRejectWhenNoFaces参数进行设置，该字段为字符串可为空或null
	 * <p>默认值：{@link Constants#PHOTO_NO_FACE_INFORM_REJECT}
	 */
	public String rejectMsg = Constants.PHOTO_NO_FACE_INFORM_REJECT;
	
	/**
	 * 是否允许用户能取消拍照
	 * <p>默认值默认为false
	 */
	public boolean cancelable = false;

	/**
	 * 生成照片的底色是否为黑白色<br>
	 * 设置此属性为true时，照片底色将变为黑白
	 * <p>默认值：false
	 */
	public boolean monoPic = false;
	
	/**
	 * 用于放置照片前、拍照中、拍照后的提示文本设置
	 * <p>默认值：new TipsConfig()
	 */
	public TipsConfig tipsConfig = new TipsConfig();

	/**
	 * 拍照结束，设置照片；传入null时回收并清除已有照片
	 * 
	 * @param bmp
	 *            拍摄的照片
	 */
	protected void setImage(Bitmap bmp) {
		// A non-null bitmap replaces the stored one. The previous bitmap is recycled only when it
		// is a different object, so storing the same bitmap twice never recycles the one being
		// kept.
		if (bmp != null) {
			if (bitmapBuffer != null) {
				Bitmap bmpNow = bitmapBuffer.get();
				if (bmpNow != null && bmpNow != bmp) {
					bmpNow.recycle();
				}
			}
			// A SoftReference may be cleared by the garbage collector under memory pressure, so
			// any reader of bitmapBuffer must expect get() to return null even after a bitmap was
			// set.
			bitmapBuffer = new SoftReference<Bitmap>(bmp);
		} else {
			// Null input recycles whatever bitmap is still held, and both branches end with
			// bitmapBuffer set to null.
			if (bitmapBuffer != null) {
				Bitmap bmpNow = bitmapBuffer.get();
				if (bmpNow != null) {
					bmpNow.recycle();
				}
				bitmapBuffer = null;
			} else {
				this.bitmapBuffer = null;
			}
		}
	}
}
