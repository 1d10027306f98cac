/*
 * Handles photo capture for the whole app through a single shared instance. That instance keeps a
 * temporary JPEG path in the app cache directory. openCamera starts the system capture intent and
 * openMyCamera starts CameraActivity, both pointed at that path. Once the activity returns,
 * getImage decodes the file, shrinks and scales it to the PhotoObj config, turns it gray if asked,
 * and deletes the file. configs is static, so every instance shares it, and it stays set until
 * clearPhotoConfigs runs. Whether it is set decides which branch getImage takes.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

@NBSInstrumented
public class CameraManager {
	/**
	 * 系统原始拍照图片路径
	 */
	private String imagePath = Environment.getDownloadCacheDirectory() + "/bjca_camera_tmp.jpg";

	/**
	 * Created on the first getInstance call; the context of later calls is ignored.
	 */
	private static CameraManager mInstance;

	/**
	 * 是否使用系统自带相机的返回所有权
	 */
	public static final String PREFERENCE_KEY_USE_FOUNT = "PREFERENCE_KEY_USE_FOUNT";

	/**
	 * The item order matches the PHOTO, GALLERY and CANCEL indices used in the click listener
	 * below.
	 */
	private static final String[] DIALOG_CHOOSE_ITEMS = {"拍照", "从相册选择", "取消"};

	public CameraManager(Context context) {
		imagePath = context.getCacheDir() + "/bjca_camera_tmp.jpg";
	}

	/**
	 * 这个类由于使用了应用缓存目录作为缓存路径而需要在应用的主要context初始化时使用{@link CameraManager#getInstance(Context)}
	 * 而不是伴随对话框的上下文去初始化（因为几乎百分百有可能出现对话框关闭的生命周期晚于单例初始化的生命周期，这样导致一些问题）
	 *
	 * @param context
	 *            请使用传入应用主context初始化相机管理类
	 * @return 相机管理类实例
	 */
	public static CameraManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CameraManager(context);
		}
		return mInstance;
	}

	/**
	 * 用于拍照
	 *
	 * @param activity
	 *            当前的上下文
	 * @param requestCode
	 *            拍照标识码
	 */
	public void openCamera(Activity activity, int requestCode) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to this file, where getImage
		// later reads it.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * 展示当前的相机选择
	 *
	 * @param activity
	 *            上下文
	 * @param requestCode
	 *            拍照或选取图片标识码
	 * @param startIntent
	 *            启动意图
	 */
	private void showPhotoOrGalleryChoose(final Activity activity, final int requestCode, final Intent startIntent) {
		AlertDialog dlg = new AlertDialog.Builder(activity).setItems(
				DIALOG_CHOOSE_ITEMS, new DialogInterface.OnClickListener() {
					private static final int PHOTO = 0;
					private static final int GALLERY = 1;
					private static final int CANCEL = 2;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case PHOTO: {
								// BUNDLE_OPER_TYPE is 1 for taking a photo and 2 for picking from
								// the gallery. The cancel item sets no type but still starts the
								// intent.
								startIntent.putExtra("BUNDLE_OPER_TYPE", 1);
								break;
							}
							case GALLERY: {
								startIntent.putExtra("BUNDLE_OPER_TYPE", 2);
								break;
							}
							default:
								break;
						}
						activity.startActivityForResult(startIntent, requestCode);
					}
				}).show();
		// The dialog can be dismissed with Back but not by touching outside it.
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
	}

	/**
	 * 从相册选择图片
	 *
	 * @param activity
	 * @param requestCode
	 * @param startIntent
	 */
	private void chooseFromGallery(Activity activity, int requestCode, Intent startIntent) {
		startIntent.putExtra("BUNDLE_OPER_TYPE", 2);
		activity.startActivityForResult(startIntent, requestCode);
	}

	/**
	 * 开一个自定义相机的调用库方法
	 *
	 * @param activity
	 */
	public void openMyCamera(Activity activity) {
		Intent i = new Intent();
		i.setClass(activity, CameraActivity.class);
		// Unlike openCamera, the path is passed here as a plain string and not as a Uri.
		i.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
		// A config is always set before the launch, so getImage takes the scaling branch
		// afterwards. The request code is always 0.
		if (configs != null) {
			i.putExtra("BUNDLE_OPER_TYPE", 1);
			activity.startActivityForResult(i, 0);
		} else {
			setPhotoConfig(new PhotoObj());
			i.putExtra("BUNDLE_OPER_TYPE", 1);
			activity.startActivityForResult(i, 0);
		}
	}

	/**
	 * 提供拍照类 给服务层获取图片 使用方法
	 *
	 * @return
	 */
	public Bitmap getImage() {
		Bitmap bitImg = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
		if (configs == null) {
			// The image is returned only if the cache file is deleted. If the delete fails, the
			// caller gets null.
			if (deleteCache()) {
				return bitImg;
			} else {
				return null;
			}
		} else {
			BitmapFactory.Options op = new BitmapFactory.Options();// 解析options
			op.inJustDecodeBounds = true;// 不加载仅读取bitmap的宽高信息

			// With inJustDecodeBounds set, the decoder only fills outWidth and outHeight and
			// returns no pixels.
			Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, op);
			int width = op.outWidth;
			int height = op.outHeight;
			int ratioTimes = 1;

			// 根据配置的宽度和图片大小计算缩放比例
			boolean flag = true;
			// The sample size doubles while half the width is still above widthPx. For example,
			// width 4000 and widthPx 800 go 4000 to 2000 (ratio 2), then 2000 to 1000 (ratio 4),
			// and stop at 500, so the decoded image is about 1000 wide.
			while (flag) {
				if (width / 2 > configs.widthPx) {
					width = width / 2;
					height = height / 2;
					ratioTimes = ratioTimes * 2;
				} else {
					flag = false;
				}
			}

			op.inJustDecodeBounds = false;
			op.inDither = false;
			// The ratio is always a power of two, the step size the decoder uses for downsampling.
			op.inSampleSize = ratioTimes;// 设置缩放比例
			op.inScaled = false;
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, op);
			// A missing or undecodable file gives no image.
			if (bitmap == null) {
				return null;
			}

			// Scaling runs only when both sides differ from the config. The smaller factor is used
			// so the image fits inside the box and keeps its aspect ratio. For example, 1000x750
			// into 800x800 gives factors 0.8 and 1.067, so the result is 800x600.
			if (configs.widthPx != bitmap.getWidth()
					&& configs.heightPx != bitmap.getHeight()) {
				// 以上面确定的缩放比例为基础在进行一次自定义适配处理
				Bitmap tempBitmap = bitmap;
				int mWidth = bitmap.getWidth();
				int mHeight = bitmap.getHeight();
				float scaleWidth = ((float) configs.widthPx) / mWidth;
				float scaleHeight = ((float) configs.heightPx) / mHeight;
				float mScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (mWidth * mScale), (int) (mHeight * mScale), true);
				// The larger decoded bitmap is freed once the scaled copy exists.
				tempBitmap.recycle();
			}

			ImageFilter filter = new ImageFilter(bitmap);
			if (configs.monoPic) {
				// The gray result replaces the colour bitmap.
				bitmap = filter.grayFilter();
			}
			// As in the branch above, the result depends on deleting the temporary file.
			if (deleteCache()) {
				return bitmap;
			} else {
				return null;
			}
		}
	}

	/**
	 * 删除拍照缓存
	 *
	 * @return
	 */
	private boolean deleteCache() {

		File f = new File(imagePath);

		return f.delete();
	}

	private static PhotoObj configs = null;

	/**
	 * 设置所拍照片属性信息的方法
	 *
	 * @param dto
	 */
	public void setPhotoConfig(PhotoObj dto) {
		if (dto != null) {
			// Quality is clamped to 0..100 in the caller's own object. A null config is ignored
			// and the previous one stays.
			if (dto.quality > 100) {
				dto.quality = 100;
			}
			if (dto.quality < 0) {
				dto.quality = 0;
			}
			configs = dto;
		}
	}

	/**
	 * 当通过相机所得到的图片属性被获取之后，获得所设置图片内的信息
	 *
	 * @return
	 */
	public PhotoObj getPhotoConfig() {
		return configs;
	}

	public void clearPhotoConfigs() {
		// With no config, the next getImage returns the image at full size without scaling.
		configs = null;
	}

	/**
	 * @return true : front camera is supportable
	 * @return false : front camera is unsupportable
	 */
	public static boolean isFrontCameraSupported() {
		boolean result = false;
		// The scan stops at the first front-facing camera and returns false when the device has no
		// cameras.
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = true;
				break;
			}
		}
		return result;
	}
}
