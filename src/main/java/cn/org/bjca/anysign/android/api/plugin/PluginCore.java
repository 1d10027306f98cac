/*
 * Serves as the front end for taking a photo and recording audio. The constructor asks
 * ConfigManager for missing permissions and undeclared activities, logs them, and publishes both
 * lists to PermissionList and ActivityList, which the start methods later query. takePluginPicture
 * and startPluginAudioRecording each run ordered guard checks that return distinct nonzero codes,
 * then give the camera or recorder an internal callback that forwards events to the caller's
 * OnRecordStatusListener. mIsShowing and mIsRecording keep photo and audio mutually exclusive:
 * they are set when a start succeeds and cleared from those callbacks. After finalizePluginAPI,
 * every start or stop call returns the not-initialized code.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ActivityList;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;
import cn.org.bjca.anysign.android.api.plugin.pcore.media.AnySignMediaRecorder;
import cn.org.bjca.anysign.android.api.plugin.putils.BitmapUtil;

import java.util.ArrayList;

/**
 * 插件模块的功能类（拍照、音频录制）
 */
public class PluginCore
{
	/** 当前签名API的版本号 */
	private final String API_VERSION = "AnySign_V1.3.1_Plugin_1.0.3.28399";
	
	/**
	 * Only true between the end of the constructor and finalizePluginAPI. Every start and stop
	 * call checks it first.
	 */
	private boolean isInitialized = false;
	/**
	 * True while the camera flow opened by takePluginPicture is active. Either this flag or
	 * mIsRecording blocks both start methods.
	 */
	private boolean mIsShowing = false;
	private boolean mIsRecording = false;
	
	private Context mContext;
	
	private ConfigManager mConfigManager;
	private AudioObj mAudioObj;
	private OnRecordStatusListener mOnRecordStatusListener;
	
	private AnySignMediaRecorder recorder;
	
	/** 
	 * 构造方法
	 * @param ctx 上下文Context
	 */
	public PluginCore(Context ctx)
	{
		mContext = ctx;
		mConfigManager = ConfigManager.getInstance(ctx);
		mConfigManager.clearBuffer();
		
		//权限判定和打印
		ArrayList<String> unsupportedPermissions = mConfigManager.getUnsupportedPermissions();
		// Each missing item is left-justified to 55 characters and closed with "|", so the log
		// prints as a box. For example, "| android.permission.CAMERA" is padded with spaces up to
		// column 55 before the bar.
		if (unsupportedPermissions != null && unsupportedPermissions.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			String unsupportedPermissionsSTR = "";
			AnySignLogger.w(String.format("%-55s|\n","| "+"AnySign requires permissions:"));
			AnySignLogger.w(String.format("%-55s|\n","| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			for (String s : unsupportedPermissions) {
				unsupportedPermissionsSTR += String.format("%-55s|\n","| "+s);
			}
			AnySignLogger.w(unsupportedPermissionsSTR);
			AnySignLogger.w("--------------------------------------------------------");
			AnySignLogger.saveLogIfDebug(unsupportedPermissionsSTR,true);
		}
		// The list is published whether or not anything was logged, and takePluginPicture and
		// startPluginAudioRecording read it back through hasPermission.
		PermissionList.setUnsupportedList(unsupportedPermissions);
		
		//所需Activity声明判定和打印
		ArrayList<String> undeclaredActivities = mConfigManager.getUndeclaredActivities();
		if (undeclaredActivities != null && undeclaredActivities.size() != 0) {
			AnySignLogger.w("--------------------------------------------------------");
			String undeclaredActivitiesSTR = "";
			AnySignLogger.w(String.format("%-55s|\n","| "+"AnySign requires activities in manifest:"));
			AnySignLogger.w(String.format("%-55s|\n","| (lack of any one of those may cause function loss)"));
			AnySignLogger.w("--------------------------------------------------------");
			for (String s : undeclaredActivities) {
				undeclaredActivitiesSTR += String.format("%-55s|\n","| "+s);
			}
			AnySignLogger.w(undeclaredActivitiesSTR);
			AnySignLogger.w("--------------------------------------------------------");
			AnySignLogger.saveLogIfDebug(undeclaredActivitiesSTR,true);
		}
		// takePluginPicture later checks this list for CameraActivity before opening the camera.
		ActivityList.setUnsupportedList(undeclaredActivities);
		
		isInitialized = true;
	}
	
	/**
	 * 拍照<br>
	 * 返回值0为成功，非0即为错误，可以通过返回值了解具体判别失败的原因<br>
	 * 用户可以在{@link OnRecordStatusListener#onDataSaved(MediaType, Object)}回调方法中取出照片的字节数据<br>
	 *
	 * @param photoObj 照片配置对象，请了解{@link PhotoObj}
	 * @return 启动过程结果，0为成功，其余为错误码
	 */
	public int takePluginPicture(PhotoObj photoObj){
		
		// The order of these checks decides which code comes back when several fail. For example,
		// a null photoObj while audio is recording returns 31050201, not 31050202.
		if (!isInitialized) {
			return 31050101;
		}
		if (photoObj==null) {
			return 31050201;
		}
		if (mIsShowing || mIsRecording) {
			return 31050202;
		}
		
		// The camera is opened with this context cast to Activity, so a non-Activity context is
		// rejected here rather than failing at the cast.
		if(!(mContext instanceof Activity))
		{
			return 31050203;
		}
		
		if (!PermissionList.hasPermission(Manifest.permission.CAMERA)) {
			return 31050204;
		}
		if (!ActivityList.hasActivity(CameraActivity.class.getName())) {
			return 31050205;
		}
		
		// This callback runs after the method has already returned 0, and it captures photoObj so
		// it can read the JPEG quality later.
		CameraCallback callback = new CameraCallback() {
			@Override
			public void onCameraInit(boolean isProcess) {	
				// isProcess false is reported as permission denied and ends the photo flow. In
				// that path onStopRecording is not called.
				if (isProcess) {
					if (mOnRecordStatusListener != null) {
						mOnRecordStatusListener.onStartRecording();
					}
				} else {
					if (mOnRecordStatusListener != null) {
						mOnRecordStatusListener.onPermissionDenied();
					}
					mIsShowing = false;
				}
			}

			@Override
			public void onCameraResult(boolean isSuccess) {
				if (isSuccess) {
					CameraManager cameraManager = CameraManager
							.getInstance(mContext);
					// The image is read from the CameraManager singleton and encoded with
					// photoObj.quality (default 100). A null bitmap skips onDataSaved but still
					// reaches the stop steps below.
					Bitmap bmp = cameraManager.getImage();
					if (bmp != null) {
						byte[] databack = BitmapUtil.getByteJpg(
								photoObj.quality, bmp);
						if (mOnRecordStatusListener != null) {
							mOnRecordStatusListener.onDataSaved(
									MediaType.MEDIA_TYPE_PHOTO, databack);
						}
					}
				}
				// onStopRecording and the clearing of mIsShowing happen on both success and
				// failure.
				if (mOnRecordStatusListener != null) {
					mOnRecordStatusListener.onStopRecording();
				}
				mIsShowing = false;
			}
		};
		
		// The callback and the photo config are handed over before openMyCamera. mIsShowing is set
		// only after the open call returns.
		CameraCallbackHolder.getInstance().setCallback(callback);
		CameraManager.getInstance(mContext).setPhotoConfig(photoObj);
		CameraManager.getInstance(mContext).openMyCamera((Activity) mContext);
		mIsShowing = true;
		return 0;
	}
	
	/**
	 * 启动录制音频<br>
	 * 返回值0为成功，非0即为错误，可以通过返回值了解具体判别失败的原因<br>
	 * 用户可以在{@link OnRecordStatusListener#onDataSaved(MediaType, Object)}回调方法中取出音频的字节数据<br>
	 *
	 * @param audioObj 音频配置对象，请了解{@link AudioObj}
	 * @return 启动过程结果，0为成功，其余为错误码
	 */
	public int startPluginAudioRecording(AudioObj audioObj){
		
		if (!isInitialized) {
			return 31050101;
		}
		if (audioObj==null) {
			return 31050301;
		}
		if (mIsShowing || mIsRecording) {
			return 31050302;
		}
		if (!PermissionList.hasPermission(Manifest.permission.RECORD_AUDIO)) {
			return 31050304;
		}
		
		// Kept so that stopPluginAudioRecording passes the same config object to
		// interfaceStopRecording.
		mAudioObj = audioObj;
		
		if (recorder==null) {
			recorder = AnySignMediaRecorder.getInstance();
		}
		
		// The listener is replaced on every start. It clears mIsRecording on stop, saved data or
		// denial. onDataSaved always forwards MEDIA_TYPE_AUDIO, whatever type the recorder passed.
		recorder.setMediaStatusListener(new OnRecordStatusListener() {

			@Override
			public void onStartRecording() {
				if (mOnRecordStatusListener != null) {
					mOnRecordStatusListener.onStartRecording();
				}
			}

			@Override
			public void onStopRecording() {
				if (mOnRecordStatusListener != null) {
					mOnRecordStatusListener.onStopRecording();
				}
				mIsRecording = false;
			}

			@Override
			public void onDataSaved(MediaType mediaType, Object data) {
				if (mOnRecordStatusListener != null) {
					mOnRecordStatusListener.onDataSaved(
							MediaType.MEDIA_TYPE_AUDIO, data);
				}
				mIsRecording = false;
			}

			@Override
			public void onPermissionDenied() {
				if (mOnRecordStatusListener != null) {
					mOnRecordStatusListener.onPermissionDenied();
				}
				mIsRecording = false;
			}
			
		});
		
		boolean res = recorder.interfaceStartRecording(mContext, mAudioObj);
		
		// mIsRecording mirrors the start result, so a failed start leaves both start methods free
		// to be called again and returns 31050305.
		mIsRecording = res;
		
		if (res) {
			return 0;
		}
		
		return 31050305;
	}
	
	/**
	 * 停止录制音频<br>
	 * 返回值0为成功，非0即为错误，可以通过返回值了解具体判别失败的原因<br>
	 *
	 * @return 停止过程结果，0为成功，其余为错误码
	 */
	public int stopPluginAudioRecording(){
		
		if (!isInitialized) {
			return 31050101;
		}
		// Stopping requires an active recording, and this is checked before the recorder null
		// check, so a missing recorder while idle returns 31050306.
		if (!mIsRecording) {
			return 31050306;
		}
		if (recorder==null) {
			return 31050303;
		}
		
		// A successful stop does not clear mIsRecording here. That is left to the listener set in
		// startPluginAudioRecording.
		boolean res = recorder.interfaceStopRecording(mContext, mAudioObj);
		
		if (res) {
			return 0;
		}
		
		// This is the same code that a failed start returns.
		return 31050305;
	}
	
	/**
	 * 设置拍照/音频录制的操作状态监听器
	 * 
	 * @param onRecordStatusListener
	 * {@link OnRecordStatusListener}
	 */
	public void setOnRecordStatusListener(OnRecordStatusListener onRecordStatusListener) {
		mOnRecordStatusListener = onRecordStatusListener;
	}
	
	/** 
	 * 设置上下文对象context，为null时忽略
	 * @param context  上下文，Activity的{@link Context}
	 */
	public void setContext(Context context) {
		// A null context is ignored. Otherwise the config manager is switched together with
		// mContext so both use the same context.
		if(context!=null)
		{
			mContext = context;
			mConfigManager.setContext(context);
		}
	}
	
	/** 
	 * 终止插件功能，释放所占用的资源
	 */
	public void finalizePluginAPI() {
		
		// A recording still running is released here; once recorder is dropped nothing can stop it.
		if (mIsRecording && recorder != null) {
			recorder.destroy();
		}
		isInitialized = false;
		mIsShowing = false;
		mIsRecording = false;
		
		// The listener, recorder, audio config and context are dropped. No method sets
		// isInitialized back to true, so this instance stays unusable.
		mOnRecordStatusListener = null;
		
		recorder = null;
		
		mAudioObj = null;
		mContext = null;
		
		if (mConfigManager != null) {
			mConfigManager.recycle();
		}
	}
	
	/** 
	 * 获取当前插件功能版本号
	 * @return 版本号，{@link String}
	 */
	public String getAPIVersion() {
		return API_VERSION;
	}
}
