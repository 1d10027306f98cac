/*
 * Runs a landscape capture screen that either takes a photo with the device camera or opens the
 * system gallery chooser. It writes the chosen image to the output path from the launching intent,
 * and it reports the outcome both through setResult and through the callback held by
 * CameraCallbackHolder. A shot goes from the shoot button through autofocus to jpegCallback and
 * then to pauseCameraAndPreview, which rotates it to the device orientation tracked by the
 * accelerometer and OrientationManager, shows it for review and runs optional face detection. OK
 * hands the shot to saveImageBufferAndFinish, and redo rebuilds the camera screen. When the shot
 * was taken at a quarter turn, a portrait orientation is requested first, the bitmap is stashed in
 * a static field by onSaveInstanceState, and the recreated instance reopens the review screen in
 * onCreate.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.PUI.DialogProgressAsyncTask;
import cn.org.bjca.anysign.android.api.plugin.PUI.ZoomImageView;
import cn.org.bjca.anysign.android.api.plugin.bean.Constants;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;
import cn.org.bjca.anysign.android.api.plugin.face.AnySignFaceDetector;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackHolder;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCoverBase;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.OrientationManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CameraActivity extends Activity implements SensorEventListener {

	// 控件id
	private static final int id_shoot_preview_image = 1;
	/**
	 * The ids only need to be distinct within this activity's hand-built views, because
	 * findViewById uses them to get back the preview, buttons and tips created in getMainLayout
	 * and getPreviewLayout.
	 */
	private static final int id_shoot_preview_menu = 2;
	private static final int id_shoot_preview_ok = 3;
	private static final int id_shoot_preview_redo = 4;
	private static final int id_surfaceView = 5;
	private static final int id_shoot = 6;
	private static final int id_tipsmsg = 9;
	private static final int id_close = 16;
	private static final int id_controllor = 17;
	private static final int id_camSwitcher = 18;

	/**
	 * Kept as a field so anonymous listeners and the async task can pass the activity as a Context
	 * without qualifying this.
	 */
	private Activity app = this;

	// 摄像机id
	private int camId = Camera.CameraInfo.CAMERA_FACING_BACK;

	// 是否已预览存储
	private static final String IS_PREVIEW_SAVED = "IS_PREVIEW_SAVED";
	/**
	 * Set by needToSwitchOrientation when a shot is taken away from ROTATION_0 and written to the
	 * saved state, so the next onCreate takes the restore path; that path clears it again.
	 */
	private boolean isPreviewSaved = false;
	// 是否锁
	private boolean lock = false;
	// 人脸检测到的数量
	private int maxDetectedFaces = 1;
	// 当人脸检测不合适被拒绝的提示
	private boolean onInterceptRejected = false;

	// 添加屏幕方向
	private int currentOrientation = Surface.ROTATION_0;
	/**
	 * False while the review screen is up, so orientation events neither animate the camera
	 * controls nor change currentOrientation, which fixes the rotation applied to the shot;
	 * initPreview and reInit set it back to true.
	 */
	private boolean receiveScreenChangeEvent = true;


	//Bundles
	public static final int REQUEST_CODE_GALLERY = 99;// 从本地相册选取请求码

	/**
	 * Keys and values read from the launching intent: BUNDLE_OPER_TYPE picks 1 for the camera or 2
	 * for the gallery, and any other value cancels at once; the output path comes under
	 * MediaStore.EXTRA_OUTPUT.
	 */
	public static final String BUNDLE_PHOTO_CONFIG_KEY = "BUNDLE_PHOTO_CONFIG_KEY";
	public static final String BUNDLE_OPER_TYPE = "BUNDLE_OPER_TYPE";
	public static final int BUNDLE_OPER_TYPE_PHOTO = 1;//拍照
	public static final int BUNDLE_OPER_TYPE_GALLERY = 2;//本地选择

	/**
	 * Keys for the saved instance state that carries the camera id, orientation and output path
	 * across the recreation triggered by needToSwitchOrientation.
	 */
	private static final String BUNDLE_ORIENTATION = "BUNDLE_ORIENTATION";
	private static final String BUNDLE_CAMERA_ID = "BUNDLE_CAMERA_ID";
	private static final String BUNDLE_PREVIEW_IMAGE = "BUNDLE_PREVIEW_IMAGE";
	private static final String BUNDLE_IMAGE_BUFFER_LOCATION = "BUNDLE_IMAGE_BUFFER_LOCATION";
	/**
	 * The shot waiting for the recreated activity. A full-size bitmap is too large for the saved
	 * state, which Android sends through a binder transaction.
	 */
	private static Bitmap previewImage;


	//当前预览
	private Preview preview;
	//预览创建的shootRoot
	private FrameLayout shootRoot;
	//预览时创建的previewRoot
	private RelativeLayout previewRoot;
	//拍摄得到的图像
	private Bitmap photoTmp;

	//传入的参数
	private String bufferLoc;
	/**
	 * Read from the intent and written back into the saved state, while the config object itself
	 * is taken from CameraManager's singleton wherever it is set.
	 */
	private int config_id;
	private PhotoObj config;
	
	
	//传感器
	private int flags = 0;
	/**
	 * Created only in initSensors, so on the restore path of onCreate they stay null and onResume
	 * and onPause skip sensor registration for that instance.
	 */
	private SensorManager mSensorManager;
	private Sensor mAccSensor;
	private OrientationManager mOrientationManager;
	/**
	 * Bit in flags marking that an accelerometer reading has arrived.
	 */
	private static final int ACC_GAINED = 1;

	/**
	 * There are two entry paths. A saved state flagged with IS_PREVIEW_SAVED means the instance
	 * was recreated after needToSwitchOrientation changed the requested orientation, so it goes
	 * straight to the review screen with the stashed bitmap. Otherwise this is a fresh start: it
	 * forces landscape, swaps ConfigManager's context to this activity and dispatches on the
	 * intent's operation type.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSAppInstrumentation.activityCreateBeginIns(this);
		super.onCreate(savedInstanceState);

		// 判断是否是可预览状态
		if (isPreviewSaved(savedInstanceState)) {
			// The window feature must be requested before any setContentView, which
			// pauseCameraAndPreview and initPreview perform further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			config = CameraManager.getInstance(this).getPhotoConfig();
			// The camera id and orientation come back so pauseCameraAndPreview applies the same
			// rotation, and the same front-camera half-turn, as for the shot that was taken.
			camId = savedInstanceState.getInt(BUNDLE_CAMERA_ID);
			currentOrientation = savedInstanceState.getInt(BUNDLE_ORIENTATION);

			// The static field is cleared right away so the bitmap is handed to one recreated
			// instance only; the review screen reopens only when a bitmap was stashed.
			Bitmap tmp = previewImage;
			previewImage = null;
			bufferLoc = savedInstanceState.getString(BUNDLE_IMAGE_BUFFER_LOCATION);
			if (tmp != null) {// 恢复预览图像
				pauseCameraAndPreview(tmp);
			}

			// Cleared so that a later save of this instance sends the next one down the restore
			// path only if another rotated shot sets the flag again.
			isPreviewSaved = false;
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// 拍照或从相册选取
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// The saveContext here pairs with the restoreContext in finish, so ConfigManager gets
			// back the context it held before this activity started.
			ConfigManager.getInstance().saveContext();
			ConfigManager.getInstance().setContext(this);
			// getBundles may already call finish for an unknown operation type; initSensors still
			// runs after it.
			getBundles();
			initSensors();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}


    /**
     * Back is passed on only when config exists and is cancelable, after a cancel is reported to
     * the callback. Every other key, and back with a null or non-cancelable config, is consumed by
     * returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	NBSActionInstrumentation.onKeyDownAction(keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PhotoObj config = this.config;
			if (config != null && config.cancelable) {
				setCallbackRes(false);
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

    @Override
    protected void onDestroy() {
        // Clears only this activity's references; CameraManager keeps its own config.
        bufferLoc = null;
        config = null;// 释放config链接
        super.onDestroy();
    }

	/**
	 * 从相册返回，将所选图片复制到bufferLoc
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so a gallery return that carries a data Uri counts as a pick.
		// Anything else, including another request code, reports a cancel and finishes.
		if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
			Uri uri = data.getData();// 图库图片地址
			ContentResolver cr = getContentResolver();
			// Column 0 of the cursor is the DATA column, which holds the file path that gets
			// copied to bufferLoc. A provider with no cursor, no row or no such column leaves the
			// path null, and the copy below fails.
			Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		    String imageFilePath = null;
		    if (cursor != null) {
		    	if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
		    		imageFilePath = cursor.getString(0);
		    	}
		    	cursor.close();
		    }
			// On a successful copy the caller gets RESULT_OK and a true callback; otherwise the
			// failure is logged, the result code is 31050207 and the callback gets false.
			if(FileManager.copyRes(imageFilePath, bufferLoc)){
				setResult(RESULT_OK);
				setCallbackRes(true);
			}else{
				AnySignLogger.saveExceptionInfo(new Exception("CameraActivity 245: copy file failed"), true);
				setResult(31050207);
				setCallbackRes(false);
			}
			// 退出
			finish();
		}else{
			setResult(RESULT_CANCELED);
			setCallbackRes(false);
			finish();
		}
		// finish only schedules the close, so the super call still runs normally after it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 重新拍照
	private void startCameraAndReshoot() {
		// Reshooting rebuilds the whole camera screen, because the review screen has replaced the
		// content view and the earlier preview was stopped.
		reInit();
	}

	// 初始化预览
	private void initPreview() {
		// getMainLayout builds the camera screen, which is kept in shootRoot, and the Preview is
		// fetched back by id, so the layout must keep id_surfaceView on it.
		final Preview ref = preview = (Preview) (shootRoot = getMainLayout())
				.findViewById(id_surfaceView);
		// Reset for every new camera screen so the system FaceDetector in pauseCameraAndPreview is
		// sized for one face, and a zero count from an earlier rejected shot does not carry over.
		maxDetectedFaces = 1;
		if(config != null && config.openFaceDetection){
			// Face detection is switched on in a posted task, which runs once the view is attached
			// by the setContentView at the end of this method.
			ref.post(new Runnable() {
				public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

				@Override
				public void run() {
					NBSRunnableInstrumentation.preRunMethod(this);
					ref.setFaceDetection(true);
					NBSRunnableInstrumentation.sufRunMethod(this);
				}
			});
		}

		// onCameraInit is where the Preview's camera first exists, so picture size and quality are
		// applied there; a failed init reports 31050206 to the result and the callback and ends
		// the activity.
		ref.setCameraCallback(new CameraCallback() {

			public void onCameraInit(boolean result) {
				if (result) {
                    setPreviewConfig();
				} else {
					// 传已初始化结果给requset程序
					setResult(31050206);
					setCallbackInit(false);
					finish();
				}
			}

			@Override
			public void onCameraResult(boolean result) {

			}
		});
		final ImageButton btn_shoot = (ImageButton) shootRoot
				.findViewById(id_shoot);
		final ImageButton btn_close = (ImageButton) shootRoot
				.findViewById(id_close);
		// The autofocus outcome is ignored: the picture is taken whether focusing succeeded or
		// not.
		final Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				ref.takePicture(null, null, jpegCallback);
			}
		};

		// 关闭
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				//取消
				setCallbackRes(false);
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 拍摄
		btn_shoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// lock blocks a second tap until jpegCallback clears it. With autofocus, lock
				// takes the value autoFocus returns, so a false return makes the button usable
				// again at once; without autofocus the capture starts directly.
				if (!lock) {
					lock = true;
					// 检测自动聚焦
					if (ref.supportAutoCamera) {
						lock = ref.autoFocus(null, callback);
					} else {
						callback.onAutoFocus(true, null);
					}
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		setContentView(shootRoot);
		// Turns orientation tracking back on after pauseCameraAndPreview turned it off.
		receiveScreenChangeEvent = true;
	}
    // 再次初始化
	private void reInit(){
		 // 设置屏幕显示为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The context is set again but not saved again, so the restoreContext in finish still
		// returns to the context saved at the first start.
		ConfigManager.getInstance().setContext(this);
		
		initPreview();
		// initSensors builds a new OrientationManager. The registered sensor listener is the
		// activity itself, so readings reach the new manager through the field without registering
		// again.
		initSensors();
		// The controls are new and unturned, as at the first start, so a shot taken before any
		// orientation event is not turned either.
		currentOrientation = Surface.ROTATION_0;
		receiveScreenChangeEvent = true;
	}

	// 判断是否是可预览状态
	private boolean isPreviewSaved(Bundle bundle) {
		// A null bundle means a first start.
		return bundle != null && bundle.getBoolean(IS_PREVIEW_SAVED);
	}

	// bundle数据的获取
	private void getBundles() {
		// The launching intent must carry extras; the output path read here is used later by the
		// save and by the gallery copy.
		Bundle bundle = getIntent().getExtras();
		bufferLoc = bundle.getString(MediaStore.EXTRA_OUTPUT);
		config_id = bundle.getInt(BUNDLE_PHOTO_CONFIG_KEY);
		config = CameraManager.getInstance(this).getPhotoConfig();
		int oper_type = bundle.getInt(BUNDLE_OPER_TYPE, 0);
		// Type 1 opens the camera screen and type 2 the gallery chooser; a missing key reads as 0
		// and, like any other value, cancels.
		switch (oper_type) {
		case BUNDLE_OPER_TYPE_PHOTO:
			initPreview();
			break;
		case BUNDLE_OPER_TYPE_GALLERY:
			chooseFromSystemGallery();
			break;
		default:
			setResult(RESULT_CANCELED);
			setCallbackRes(false);
			finish();
			return;
		}
	}

	// 设置拍照参数
	private void setPreviewConfig() {
		// camId is refreshed from the Preview before the null checks, so it names the camera
		// actually opened, which may be the front one.
		final Camera camera = preview.getCameraInstance();
		camId = preview.getCameraId();
		if (camera == null || config == null) {
			return;
		}

		try {
			// 设置参数
			Camera.Parameters params = camera.getParameters();
				// 1.设置照片规格
				List<Camera.Size> sizes = params.getSupportedPictureSizes();
				// 默认值设置参数
				int tWidth = config.widthPx;
				int tHeight = config.heightPx;
				// Picks the supported size with the smallest sum of width and height differences
				// from the target. For a 1280x720 target, 1920x1080 scores 640+360=1000 and
				// 1280x960 scores 0+240=240, so 1280x960 wins. The strict comparison keeps the
				// first of equal scores, and an empty list leaves the configured widthPx and
				// heightPx.
				int diff = Integer.MAX_VALUE;
				//预览分辨率
				if(config.previewHeightPx != 0 && config.previewWidthPx != 0){
					for (Camera.Size size : sizes) {
						//预览分辨率查找合适的图片规格
						int tmp = Math.abs(size.width - config.previewWidthPx) + Math.abs(size.height - config.previewHeightPx);
						if (diff > tmp) {
							diff = tmp;
							tWidth = size.width;
							tHeight = size.height;
						}
					}
				}else{//默认图片分辨率
					for (Camera.Size size : sizes) {
						int tmp = Math.abs(size.width - config.widthPx) + Math.abs(size.height - config.heightPx);
						if (diff > tmp) {
							diff = tmp;
							tWidth = size.width;
							tHeight = size.height;
						}
					}
				}
				params.setPictureSize(tWidth, tHeight);
				// 设置拍摄图像等级
				params.setJpegQuality(config.quality);
				camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 拍摄后处理
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The shot is decoded as a mutable bitmap where the platform allows it.
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				options.inMutable = true;
			}
			
			photoTmp = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, options);
			 // At a quarter turn the review is not shown here. needToSwitchOrientation has
			 // requested portrait, and the recreated instance shows photoTmp after
			 // onSaveInstanceState stashes it.
			 if(!needToSwitchOrientation()){
			 pauseCameraAndPreview(photoTmp);
			 }
			// 解锁
			lock = false;
		}
	};
	
	//选择系统相册
	private void chooseFromSystemGallery() {
		// The chooser's result comes back to onActivityResult under REQUEST_CODE_GALLERY.
		Intent intent = new Intent();  
        /* 开启Pictures画面Type设定为image */  
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */  
        intent.setAction(Intent.ACTION_GET_CONTENT); 
        /* 取得相片后返回本画面 */  
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY); 
	}
	

	// 保存拍摄的图像
	private void saveImageBufferAndFinish(final Bitmap img) throws Exception {
		// The file is written on a worker thread. The result callback runs on that thread once the
		// file is written or has failed, and only then does the activity finish with RESULT_OK or
		// 31050207, so the caller never hears of the shot before it is saved. Compression always
		// uses JPEG quality 100, whatever config.quality says.
		new Thread(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				try {
					//生成文件
					File f = new File(bufferLoc);
					//存入数据
					f.createNewFile();
					// The stream is closed in finally even when compress throws; that exception
					// then reaches the catch below and is reported as a failure.
					FileOutputStream fos = new FileOutputStream(f);
					try {
						img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					// 释放锁
					lock = false;
					// The callback is called on this worker thread, not the main thread, and lock
					// is cleared only on the success path.
					CameraCallback cb = CameraCallbackHolder.getInstance().getCallback();
					if(cb != null){
						cb.onCameraResult(true);
					}
					// 传已初始化结果给requset程序
					setResult(RESULT_OK);
				} catch (Exception e) {
					e.printStackTrace();
					CameraCallback cb = CameraCallbackHolder.getInstance().getCallback();
					if(cb != null){
						cb.onCameraResult(false);
					}
					setResult(31050207);
				}
				// finish runs for both outcomes, which also restores ConfigManager's saved
				// context.
				finish();
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		}).start();
	}

	//初始化摄像头界面
	private FrameLayout getMainLayout() {
		// Builds the camera screen in code: a black full-screen frame holding the centred Preview
		// and an overlay with the tips text and a translucent control column on the right. Sizes
		// are fractions of the screen width, so on a 1920-pixel-wide screen the column is 240 px
		// wide, the shoot button is 160 px square and the close and switch controls are 106 px
		// square.
		final Activity ref = app;
		final ConfigManager cm_instance = ConfigManager.getInstance();//获取一个width\height实例

		// 主布局
		FrameLayout main = new FrameLayout(ref);
		main.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		main.setBackgroundColor(Color.BLACK);

		// 预览区域
		final RelativeLayout previewContainer = new RelativeLayout(ref);
		previewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// 获取预览view
		final Preview preview = new Preview(ref, 1280,
				720, config.useFrontCam, config.quality);
			 preview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			 preview.setId(id_surfaceView);
			 RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) preview.getLayoutParams();
			 para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// 控制区域
		RelativeLayout controllorContainer = new RelativeLayout(ref);
		controllorContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 文字提示
		TextView tipsMsg = new TextView(ref);
		RelativeLayout.LayoutParams tips_param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tips_param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// config and its tipsConfig must be non-null here, since the tips text, size, colour and
		// padding come straight from them, with the padding converted from dip.
		TipsConfig tipsconfig = config.tipsConfig;
		tipsMsg.setLayoutParams(tips_param);
		tipsMsg.setText(tipsconfig.msg);
		tipsMsg.setTextSize(tipsconfig.msgSize);
		tipsMsg.setTextColor(tipsconfig.color);
		tipsMsg.setPadding(cm_instance.dipToPixel(tipsconfig.left),
				cm_instance.dipToPixel(tipsconfig.top),
				cm_instance.dipToPixel(tipsconfig.right), 0);
		tipsMsg.setId(id_tipsmsg);

		// 按钮区域
		final FrameLayout controllor = new FrameLayout(ref);
		controllor.setLayoutParams(new RelativeLayout.LayoutParams(cm_instance
				.getScreenWidthPixals() / 8,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams) controllor.getLayoutParams()).addRule(
				RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		controllor.setBackgroundColor(Color.parseColor("#46000000"));
		controllor.setId(id_controllor);

		// 按钮相对布局
		RelativeLayout btnContainer = new RelativeLayout(ref);
		btnContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// 拍照按钮
		ImageButton btnShoot = new ImageButton(ref);
		btnShoot.setLayoutParams(new RelativeLayout.LayoutParams(cm_instance.getScreenWidthPixals() / 12,
				cm_instance.getScreenWidthPixals() / 12));
		((RelativeLayout.LayoutParams) btnShoot.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		btnShoot.setBackgroundColor(Color.TRANSPARENT);
		btnShoot.setBackgroundDrawable(cm_instance.getCameraShootBtn());
		btnShoot.setId(id_shoot);

		// 关闭按钮
		ImageButton btnClose = new ImageButton(ref);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				cm_instance.getScreenWidthPixals() / 18,
				cm_instance.getScreenWidthPixals() / 18);
		param.topMargin = cm_instance.getFitPxSize(150);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		btnClose.setLayoutParams(param);
		btnClose.setBackgroundColor(Color.TRANSPARENT);
		btnClose.setBackgroundDrawable(cm_instance.getCameraCloseBtn());
		btnClose.setId(id_close);

		// 摄像头切换控件
		LinearLayout switcherContainer = new LinearLayout(ref);
		RelativeLayout.LayoutParams param_sc = new RelativeLayout.LayoutParams(
				cm_instance.getScreenWidthPixals() / 18,
				cm_instance.getScreenWidthPixals() / 18);
		param_sc.bottomMargin = cm_instance.getFitPxSize(150);
		param_sc.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		param_sc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		switcherContainer.setLayoutParams(param_sc);
		switcherContainer.setOrientation(LinearLayout.VERTICAL); // 设置排列方式
		switcherContainer.setGravity(Gravity.CENTER);

		final CheckBox camSwitcher = new CheckBox(ref);
		camSwitcher.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		camSwitcher.setBackgroundDrawable(cm_instance.getCameraSwitchBtn());
		camSwitcher.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		camSwitcher.setId(id_camSwitcher);

		// Without a front camera the switch is still shown, but it is disabled and gets no
		// listener.
		if (!CameraManager.isFrontCameraSupported()) {
			camSwitcher.setEnabled(false);
		} else {
			camSwitcher.setChecked(config.useFrontCam);
			camSwitcher
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// 切换时禁用控件避免多次触发
							camSwitcher.setEnabled(false);
							// After a successful switch, face detection is requested again for the
							// new camera through a posted task; if the switch fails, the box is
							// set back to its previous state.
							if (preview.switchToCamera(isChecked)) {
								if(config!= null && config.openFaceDetection){
									
									preview.post(new Runnable() {
										public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
										
										@Override
										public void run() {
											NBSRunnableInstrumentation.preRunMethod(this);
											preview.setFaceDetection(true);
											NBSRunnableInstrumentation.sufRunMethod(this);
										}
									});
									
								}
							} else {// 恢复至原先状态
								camSwitcher.setChecked(!isChecked);
							}
							// 恢复可用
							camSwitcher.setEnabled(true);
						}
					});
		}

		// 添加界面
		switcherContainer.addView(camSwitcher);
		// 主预览界面
		previewContainer.addView(preview);
		// 按钮页面
		btnContainer.addView(btnClose);
		btnContainer.addView(btnShoot);
		btnContainer.addView(switcherContainer);
		controllor.addView(btnContainer);
		//控制界面
		controllorContainer.addView(controllor);
		controllorContainer.addView(tipsMsg);

		// 主界面
		main.addView(previewContainer);
		main.addView(controllorContainer);

		main.post(new Runnable() {
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			public void run() {
				NBSRunnableInstrumentation.preRunMethod(this);
				// 在预览测量完成后加入同尺寸的遮罩层
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(preview.getMeasuredWidth(), preview.getMeasuredHeight());
				param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// The cover and the Preview are linked both ways, and the cover is given the
				// Preview's measured size so it overlays it exactly.
				CameraCoverBase cover = new CameraCoverBase(ref);
				cover.setCameraPreview(preview);
				preview.setCameraCover(cover);
				previewContainer.addView(cover, param);
				NBSRunnableInstrumentation.sufRunMethod(this);
			}
		});

		return main;
	}

	// 预览区域的布局
	private RelativeLayout getPreviewLayout() {
		// Builds the review screen: a full-screen zoomable image and a bottom bar one seventh of
		// the screen height tall (154 px on a 1080-pixel screen). The bar is split evenly between
		// redo on the left and OK on the right by their weights of 1, and pauseCameraAndPreview
		// attaches the clicks through the ids.
		final ConfigManager cm_instance = ConfigManager.getInstance();//获取width\height实例

		//预览区域layout
		RelativeLayout main = new RelativeLayout(app);
		main.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		main.setBackgroundColor(Color.BLACK);

		// 双指放大、缩小、拖动的效果
		ZoomImageView holder = new ZoomImageView(app);
		holder.setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		holder.setId(id_shoot_preview_image);
		((RelativeLayout.LayoutParams) holder.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);


		// 底部按钮栏
		LinearLayout btnContainer = new LinearLayout(app);
		btnContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ConfigManager.getInstance().getScreenHeightPixals() / 7));
		((RelativeLayout.LayoutParams) btnContainer.getLayoutParams()).addRule(
				RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		btnContainer.setId(id_shoot_preview_menu);

		LinearLayout shoot_preview_ok = new LinearLayout(app);
		shoot_preview_ok.setOrientation(LinearLayout.VERTICAL);
		shoot_preview_ok.setId(id_shoot_preview_ok);
		shoot_preview_ok.setGravity(Gravity.CENTER);
		shoot_preview_ok.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		ImageView iv_ok = new ImageView(app);
		iv_ok.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOk());
		iv_ok.setLayoutParams(new LinearLayout.LayoutParams (cm_instance.getScreenWidthPixals() / 18, cm_instance.getScreenWidthPixals() / 18));

		TextView tv_ok = new TextView(app);
		tv_ok.setText(Constants.PHOTO_ALERT_BTN_OK);
		tv_ok.setTextColor(Color.WHITE);
		tv_ok.setGravity(Gravity.CENTER);
		tv_ok.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		shoot_preview_ok.addView(iv_ok);
		shoot_preview_ok.addView(tv_ok);
		shoot_preview_ok.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());

		LinearLayout shoot_preview_redo = new LinearLayout(app);
		shoot_preview_redo.setOrientation(LinearLayout.VERTICAL);
		shoot_preview_redo.setId(id_shoot_preview_redo);
		shoot_preview_redo.setGravity(Gravity.CENTER);
		shoot_preview_redo.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		ImageView iv_redo = new ImageView(app);
		iv_redo.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCancel());
		iv_redo.setLayoutParams(new LinearLayout.LayoutParams (cm_instance.getScreenWidthPixals() / 18, cm_instance.getScreenWidthPixals() / 18));

		TextView tv_redo = new TextView(app);
		tv_redo.setText(Constants.PHOTO_ALERT_BTN_RESHOOT);
		tv_redo.setTextColor(Color.WHITE);
		tv_redo.setGravity(Gravity.CENTER);
		tv_redo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		shoot_preview_redo.addView(iv_redo);
		shoot_preview_redo.addView(tv_redo);
		shoot_preview_redo.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCancelBg());

		btnContainer.addView(shoot_preview_redo);
		btnContainer.addView(shoot_preview_ok);
		
		main.addView(holder);
		main.addView(btnContainer);
		
		return main;
	}

	//设置拍照结果
	private void setCallbackRes(boolean res) {
        // Both callback helpers look the callback up at call time and do nothing when none is
        // registered.
        CameraCallback cb = CameraCallbackHolder.getInstance().getCallback();
        if (cb != null) {
            cb.onCameraResult(res);
        }
	}
	//设置摄像机初始化结果
	private void setCallbackInit(boolean res) {
        CameraCallback cb = CameraCallbackHolder.getInstance().getCallback();
        if (cb != null) {
            cb.onCameraInit(res);
        }
	}

	// 判断是否需要切换屏幕方向
	private boolean needToSwitchOrientation() {
		// Maps the rotation at shot time to a requested screen orientation: ROTATION_90 to
		// portrait, ROTATION_270 to reverse portrait and ROTATION_180 to reverse landscape. Only
		// the two quarter turns return true, which makes jpegCallback leave the review to the
		// recreated instance; for ROTATION_0 and ROTATION_180 the review is shown at once.
		int cur = currentOrientation;
		if (cur == Surface.ROTATION_0) {
			return false;
		} else if (cur == Surface.ROTATION_90) {
			isPreviewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		} else if (cur == Surface.ROTATION_180) {
			isPreviewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			return false;
		} else if (cur == Surface.ROTATION_270) {
			isPreviewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			return true;
		}
		return false;
	}

	// 切换界面，暂停预览
	private void pauseCameraAndPreview(final Bitmap img) {
		// Orientation tracking stops first so currentOrientation stays at the shot's rotation
		// while the shot is turned and reviewed.
		receiveScreenChangeEvent = false;
		// 停止预览
		if (preview != null) {
			preview.stopPreview();
		}
		// 设置预览界面
		setContentView(previewRoot = getPreviewLayout());
		final LinearLayout menu = (LinearLayout) previewRoot
				.findViewById(id_shoot_preview_menu);
		// 点击图片切换按钮栏的显示
		previewRoot.findViewById(id_shoot_preview_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						if (menu.getVisibility() == View.INVISIBLE) {
							menu.setVisibility(View.VISIBLE);
						} else {
							menu.setVisibility(View.INVISIBLE);
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
		ZoomImageView container = (ZoomImageView) findViewById(id_shoot_preview_image);
		// The Surface rotation constants run from 0 to 3, so the turn is 0, 90, 180 or 270 degrees
		// about the image centre. For example, ROTATION_270 on a back camera turns the image 270
		// degrees, while on a front camera the extra half-turn below makes 450, which is the same
		// as 90.
		final Matrix rotation = new Matrix();
		rotation.postRotate((currentOrientation - Surface.ROTATION_0) * 90,
				img.getWidth() >> 1, img.getHeight() >> 1);

		// 前置摄像头且方向为90或270时，图像再旋转180度
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				&& (currentOrientation == Surface.ROTATION_270 || currentOrientation == Surface.ROTATION_90)) {
			rotation.postRotate(180, img.getWidth() >> 1, img.getHeight() >> 1);
		}
		// The rotated result is what is shown and later saved; the source is recycled once the
		// copy is made.
		final Bitmap processed = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
				img.getHeight(), rotation, false);
		img.recycle();
		container.setImageBitmap(processed);
		// 重新拍摄_确认
		final LinearLayout ok = (LinearLayout) previewRoot
				.findViewById(id_shoot_preview_ok);
		final LinearLayout redo = (LinearLayout) previewRoot
				.findViewById(id_shoot_preview_redo);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// OK drops the config reference after starting the save, since the save reads only
				// bufferLoc and the bitmap. If starting the save throws, the failure is logged,
				// reported with 31050207 and the activity finishes.
				if (v.equals(ok)) {
					try {
						saveImageBufferAndFinish(processed);
						config = null;
					} catch (Exception e) {
						e.printStackTrace();
						AnySignLogger.saveExceptionInfo(e, true);
						setResult(31050207);
						setCallbackRes(false);
						finish();
					}
				} else if (v.equals(redo)) {
					// 重新拍照入口，可能是不合适的人脸，也可能是拍照不合适
					startCameraAndReshoot();
					// 释放锁
					lock = false;
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		};
		//处理与等待
		DialogProgressAsyncTask<String, String, String> task = new DialogProgressAsyncTask<String, String, String>(app, Constants.PHOTO_ALERT_PROCESSING_PIC){

			@Override
			protected String doInBackground(String... params) {
				NBSRunnableInstrumentation.preRunMethod(this);
				PhotoObj pObj = config;
				//根据配置使用自定义的人脸检测或系统内置的人脸检测
				if(pObj.openFaceDetection && !AnySignBuild.useSysBuiltInFaceDetecion){
					if(pObj.openFaceDetection){
						if ((maxDetectedFaces = AnySignFaceDetector.doFaceDetect(processed)) == 0 && pObj.forceRejectWhenNoFaces) {
							onInterceptRejected = true;
						} else {
							onInterceptRejected = false;
						}
					}
				}else if(pObj.openFaceDetection && AnySignBuild.useSysBuiltInFaceDetecion){
					//拍摄照片
					Bitmap bmp2 = processed.copy(Bitmap.Config.RGB_565, true);
					FaceDetector.Face []faces = new FaceDetector.Face[maxDetectedFaces];
					FaceDetector fd = new FaceDetector(bmp2.getWidth(), bmp2.getHeight(), maxDetectedFaces);
					maxDetectedFaces = fd.findFaces(bmp2, faces);
				}
				NBSRunnableInstrumentation.sufRunMethod(this);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// With detection on and no face found, the configured rejectMsg is shown. Its OK
				// button starts a reshoot only when onInterceptRejected is set; otherwise it just
				// closes the dialog and the shot can still be confirmed.
				if (config.openFaceDetection && maxDetectedFaces == 0) {
					Dialog dlg = new AlertDialog.Builder(app).setMessage(config.rejectMsg).setPositiveButton(Constants.PHOTO_ALERT_BTN_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onInterceptRejected) {// 只有当点击拒绝服务时立即执行
								startCameraAndReshoot();
								// 释放锁
								lock = false;
							}
						}
					}).show();
					((TextView) dlg.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				}
				super.onPostExecute(result);
			}
		};
		// The detection task is started first, and the OK and redo listeners are attached right
		// after it without waiting for it to finish.
		task.execute("");
		ok.setOnClickListener(listener);
		redo.setOnClickListener(listener);
	}


	// 保存界面状态
	protected void onSaveInstanceState(Bundle outState) {
		// The bitmap is kept only while it is still alive, because pauseCameraAndPreview recycles
		// it after rotating.
		outState.putInt(BUNDLE_CAMERA_ID, camId);
		if (photoTmp != null && !photoTmp.isRecycled()) {
			previewImage = photoTmp;
		}
		// The restore path in onCreate takes config from CameraManager, not from this entry.
		outState.putSerializable(BUNDLE_PHOTO_CONFIG_KEY, config_id);
		outState.putString(BUNDLE_IMAGE_BUFFER_LOCATION, bufferLoc);
		outState.putInt(BUNDLE_ORIENTATION, currentOrientation);
		// Tells the next onCreate whether to reopen the review screen.
		outState.putBoolean(IS_PREVIEW_SAVED, isPreviewSaved);
		super.onSaveInstanceState(outState);
	}

	// 注册传感器监听并设置界面显示状态
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this);
		super.onResume();
		// The sensor manager is null on the restore path, where initSensors is not called.
		if(mSensorManager != null){
			mSensorManager.registerListener(this, mAccSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		//API 11以上版本设置界面的显示状态
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			@SuppressWarnings("deprecation")
			int emUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(emUiOptions);
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}


	//注销传感器监听
	protected void onPause() {
		super.onPause();
		if(mSensorManager != null){
			mSensorManager.unregisterListener(this);
		}
	}


	// 结束时恢复ConfigManager保存的上下文
	@Override
	public void finish() {
		// Each finish, including the one called from the save worker thread, hands ConfigManager
		// back its saved context.
		super.finish();
		ConfigManager.getInstance().restoreContext();
	}
	
	/**
	 * Only the accelerometer is registered, so after its first reading every event's three axis
	 * values go to the OrientationManager, which decides the rotation and calls the listener set
	 * in initSensors.
	 */
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:// 加速度感应
			flags |= ACC_GAINED;
			break;
		}
		if ((flags & ACC_GAINED) == ACC_GAINED) {
			mOrientationManager.onAccDataGained(event.values[0], event.values[1],
					event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	private void initSensors() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The OrientationManager starts from the display's rotation at the time this runs.
		int ort = wm.getDefaultDisplay().getRotation();
		// 获取加速度传感器
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mOrientationManager = new OrientationManager(ort);
		mOrientationManager
				.setOnOrientationChangeListener(new OrientationManager.OnOrientationChangeListener() {

					@Override
					public void onOrientationChange(int orientation) {
						// setUiOrientation runs before currentOrientation is updated because it
						// animates from the old rotation to the new one.
						if(receiveScreenChangeEvent){
							setUiOrientation(orientation);
							currentOrientation = orientation;
						}
					}
				});
	}

	private void setUiOrientation(int orientation) {
		// Nothing happens for an unchanged rotation or while currentOrientation equals
		// OrientationManager.UNKNOWN.
		if (orientation == currentOrientation|| currentOrientation == OrientationManager.UNKNOWN) {
			return;
		}

		View camSwitcherView = findViewById(id_camSwitcher);
		View closeView = findViewById(id_close);
		TextView tipsView = (TextView) findViewById(id_tipsmsg);
		FrameLayout layout = (FrameLayout) findViewById(id_controllor);
		//方向转换关系的转换：
		int curDegrees = -(currentOrientation - Surface.ROTATION_0) * 90;
		int degrees = -(orientation + Surface.ROTATION_0) * 90;
		// 只旋转，不改变中心点，不做移动
		//按钮组旋转角度
		RotateAnimation rotateAnim = new RotateAnimation(curDegrees, degrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The switch and close controls share one 500 ms rotation that stays applied after it
		// ends, and the shoot button is not animated. The tips text gets a 50 ms set that combines
		// a tipsDelta translation with the same rotation.
		rotateAnim.setDuration(500);
		rotateAnim.setFillAfter(true);
		//文字旋转角度_等于按钮的旋转角度
		RotateAnimation rotateAnim_tv = new RotateAnimation(curDegrees, degrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim_tv.setDuration(500);
		rotateAnim_tv.setFillAfter(true);

		//文字组旋转_旋转角度
		RotateAnimation rotateAnim_tips = new RotateAnimation(curDegrees, degrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim_tips.setDuration(50);
		rotateAnim_tips.setFillAfter(true);

		//文字组旋转_移动距离
		TranslateAnimation translateAnim_tv = new TranslateAnimation(tipsDelta(curDegrees, degrees).get(0),
																	 tipsDelta(curDegrees, degrees).get(1),
																	 tipsDelta(curDegrees, degrees).get(2),
																	 tipsDelta(curDegrees, degrees).get(3));
		translateAnim_tv.setDuration(50);
		translateAnim_tv.setFillAfter(true);

		AnimationSet setTips = new AnimationSet(true);
		setTips.addAnimation(translateAnim_tv);
		setTips.addAnimation(rotateAnim_tips);
		setTips.setFillAfter(true);
		if (camSwitcherView != null) {
			camSwitcherView.startAnimation(rotateAnim);
		}
		if (closeView != null) {
			closeView.startAnimation(rotateAnim);
		}
		if (tipsView != null) {
			tipsView.startAnimation(setTips);
		}

	}
	
	 /** controllor_Delta
	  * 摄像头主界面旋转后的归位
	  * */
	 private List<Float> controllor_Delta() {
		 
		// Returns minus half the display width and minus half its height, divided as ints before
		// widening; a 1920x1080 display gives -960.0 and -540.0.
		List<Float>list = new ArrayList<Float>();
		 
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		float x = -width/2;
		float y = -(height/2);
		
		list.add(x);
		list.add(y);
		
		return list;
	}
	 
	/** tipsDelta
	 *  移动距离
	 *  旋转状态
	 * */
	private List<Float> tipsDelta(int curDegrees,int degrees) {

		// Chooses the tips' end offset by the target angle. For -90 and -270 it moves the text
		// sideways by half of (height minus four times top), adjusted by the left and right
		// margins, and up by half the width less twice top. For -180 it moves the text up by the
		// height less four times top. Example with a 1920x1080 display, top 10, left and right 0,
		// going from 0 to -90: to-X = -(1080-40)/2 = -520 and to-Y = -960+20 = -940. Pairs not
		// listed, such as any turn back to 0, give all zeros.
		List<Float> list = new ArrayList<Float>();
		
		TipsConfig tipsconfig = config.tipsConfig;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		float fromXDelta_h = 0;
		float toXDelta_h = 0;
		float fromYDelta_v = 0;
		float toYDelta_v = 0;
		
		if((curDegrees == 0 && degrees == -90) ||(curDegrees == -180 && degrees == -90) ||(curDegrees == -270 && degrees == -90)){
			fromXDelta_h = 0;
			toXDelta_h = -((height - tipsconfig.top*4)/2)+tipsconfig.left-tipsconfig.right;//按提示的left/right边距调整位置
			fromYDelta_v = 0;
			toYDelta_v = -(width/2)+(tipsconfig.top*2);

		}else if((curDegrees == -90 && degrees == -180) || (curDegrees == -270 && degrees == -180) ||(curDegrees == 0 && degrees == -180)){
			
			fromXDelta_h = 0;
			toXDelta_h = 0;
			fromYDelta_v = 0;
			toYDelta_v = -height+(tipsconfig.top*4);
		}else if((curDegrees == 0 && degrees == -270) ||(curDegrees == -180 && degrees == -270) ||(curDegrees == -90 && degrees == -270)){
			
			fromXDelta_h = 0;
			toXDelta_h = (height - tipsconfig.top*4)/2-tipsconfig.left+tipsconfig.right;
			fromYDelta_v = 0;
			toYDelta_v = -(width/2)+(tipsconfig.top*2);
		}
		
		list.add(fromXDelta_h);
		list.add(toXDelta_h);
		list.add(fromYDelta_v);
		list.add(toYDelta_v);
		
		return list;
	}
	
	
	/**
	 * Gives, for the current rotation, the same angle setUiOrientation uses as its target;
	 * ROTATION_180 yields -180.
	 */
	private int getUiRotationCompareToBottomDown() {
		return -(currentOrientation + Surface.ROTATION_0) * 90;
	}

	// NBS 手势采集
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The restart and start overrides only wrap the framework call in NBS instrumentation hooks.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this);
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSAppInstrumentation.activityStartBeginIns(this);
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// NBS agent instrumentation
		NBSAppInstrumentation.activityStop(this);
		super.onStop();
	}
}
