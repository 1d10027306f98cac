/*
 * Shows a live camera preview on a surface view and hands the open camera to callers for focusing,
 * face detection and capture. When the surface is created, initCamera picks a camera by facing,
 * sets flash, focus, format and JPEG quality, turns the display to match the screen, then
 * findBestPreviewSize chooses preview and picture sizes and resizes this view to fit. Success is
 * reported through the callback on the first preview frame; each failure path reports false at
 * once. The camera field, the chosen camera id and the focus lock are shared by all methods, and
 * most public calls do nothing or return false or zero while no camera is open.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.CameraCallback;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraCover;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface.ICameraPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于SurfaceView的相机类实现
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, ICameraPreview {
    /**
     * 预览界面宽，高
     */
    public int mWidth = 0;
    /**
     * Set by findBestPreviewSize to the preview size in view orientation, so width and height are
     * swapped when the display is turned 90 or 270 degrees.
     */
    public int mHeight = 0;

    /**
     * 是否支持自动聚焦
     */
    public boolean supportAutoCamera = false;

    /**
     * Null until initCamera succeeds and again after the surface is destroyed or a reopen fails;
     * every public camera call checks it first.
     */
    private Camera camera;

    private boolean useFrontCam = false;

    /**
     * Passed to setJpegQuality; the first constructor only replaces it for values from 1 to 100.
     */
    private int quality = 100;
    /**
     * Stays -1 when no camera has been enumerated, for example on a device that reports zero
     * cameras.
     */
    private int mCameraId = -1;
    private SurfaceHolder mHolder;
    /**
     * True while an autoFocus request is outstanding, so a second request returns false without
     * calling its callback.
     */
    private boolean autoFocusLock = false;

    /**
     * Target picture size; the supported picture size whose summed width and height differences
     * are smallest is chosen.
     */
    private int defaultPicWidth = 1280;
    private int defaultPicHeight = 720;
    private Context context;

    /**
     * 相机回调接口
     */
    private CameraCallback mCameraCallback;
    /**
     * Receives the faces reported by face detection; it may be null, in which case results are
     * dropped.
     */
    private ICameraCover mCover;

    /**
     * 构造函数
     *
     * @param context       Activity容器
     * @param nMaxLarge     摄像头捕获图片期望宽度
     * @param nMinSmall     摄像头捕获图片期望高度
     * @param isFrontCamera 是否前置摄像头
     * @param imgQuality    摄像头jpeg输出质量（1--100取值区间，其他值使用默认值100）
     */
    public Preview(Context context, int nMaxLarge, int nMinSmall, boolean isFrontCamera, int imgQuality) {
        super(context);
        // Zero, negative or values above 100 keep the default quality of 100.
        if (imgQuality > 0 && imgQuality <= 100) {
            this.quality = imgQuality;
        }
        this.context = context;
        this.useFrontCam = isFrontCamera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // SurfaceView skips onDraw by default; clearing this flag lets the draw overrides run.
        this.setWillNotDraw(false);
        // Non-positive sizes keep the 1280 by 720 picture target.
        if( nMaxLarge > 0 ) defaultPicWidth = nMaxLarge;
        if( nMinSmall > 0 ) defaultPicHeight = nMinSmall;
    }

    /**
     * Used when inflated from layout XML: the back camera, quality 100 and the default picture
     * target apply.
     */
    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        this.setWillNotDraw(false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The front camera is used only when it was both requested and reported as supported;
        // otherwise the back camera is opened.
        initCamera(useFrontCam && CameraManager.isFrontCameraSupported());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The teardown order is: drop the frame callback, stop face detection where the API
            // has it, stop preview, then release.
            camera.setPreviewCallback(null);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    camera.stopFaceDetection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.stopPreview();
            camera.release();
            camera = null;
            // A released camera delivers no pending focus result.
            autoFocusLock = false;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * 切换摄像头，释放当前相机后重新初始化
     *
     * @param isFrontCamera 切换到前置摄像头，传入true
     */
    public boolean switchToCamera(boolean isFrontCamera) {
        // 取消摄像头创建时设定的宽、高，避免宽、高人为固定（不合适）
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Zeroed sizes make findBestPreviewSize measure against the display instead of the
            // size set for the previous camera.
            lp.height = 0;
            lp.width = 0;
        }
        return initCamera(isFrontCamera);
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * 摄像头初始化
     *
     * @param isFrontCamera 是否前置摄像头标志位
     * @return 返回初始化摄像头是否成功
     */
    private boolean initCamera(boolean isFrontCamera) {
        // 释放已有相机
        if (camera != null) {
            // The old camera is fully released before the next is opened, so switching cameras
            // never holds two open at once.
            camera.setPreviewCallback(null);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    camera.stopFaceDetection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.stopPreview();
            camera.release();
            camera = null;
            autoFocusLock = false;
        }
        // Camera enumeration by index exists only above Froyo; older systems fall back to the
        // default camera.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            int numberOfCameras = Camera.getNumberOfCameras();
            mCameraId = -1;
            CameraInfo cameraInfo = new CameraInfo();
            // The first camera with the requested facing wins; if none matches, the last index
            // seen is used, e.g. with two back cameras and a front request the id ends as 1.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (!isFrontCamera && cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    mCameraId = i;
                    break;
                } else if (isFrontCamera && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    mCameraId = i;
                    break;
                } else {
                    // 假设后续没有别的取值，取最后一个摄像头
                    mCameraId = i;
                }
            }
            try {
                this.camera = Camera.open(mCameraId);
            } catch (Exception e) {
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraInit(false);
                }
                return false;
            }
        } else {
            try {
                this.camera = Camera.open();
            } catch (Exception e) {
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraInit(false);
                }
                return false;
            }
        }
        // Camera.open() with no argument can return null when there is no back camera, so null is
        // treated as a failed open.
        if (camera == null) {
            if (mCameraCallback != null) {
                mCameraCallback.onCameraInit(false);
            }
            return false;
        } else {
            // 相机参数设置
            Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if( flashModes != null ){
                // Each mode is set only if the device lists it, so unsupported values never reach
                // setParameters.
                for( String v : flashModes ){
                    if( v.equals(Camera.Parameters.FLASH_MODE_OFF)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if( focusModes != null ){
                for( String v : focusModes ){
                    if( v.equals(Camera.Parameters.FOCUS_MODE_AUTO) ){
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
            }
            List<Integer> pictureFormats = parameters.getSupportedPictureFormats();
            if( null != pictureFormats ){
                for( Integer v : pictureFormats ){
                    // The boxed Integer is unboxed here, so the comparison is by value.
                    if( v == PixelFormat.JPEG ){
                        parameters.setPictureFormat(PixelFormat.JPEG);
                    }
                }
            }
            parameters.setJpegQuality(this.quality);
            // Taken from the system feature list rather than from the focus modes above, so the
            // two can disagree.
            supportAutoCamera = (context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));

            // Must run before the size search, because a 90 or 270 degree turn makes it swap
            // preview width and height for the view.
            int orient = setCameraDisplayOrientation(getContext(), mCameraId, camera);

            // 预览尺寸需在setParameters之前确定
            findBestPreviewSize(parameters, orient == 90 || orient == 270);

            try {
                // A rejected parameter set is only logged; preview still starts with whatever the
                // driver keeps.
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewDisplay(mHolder);
                if (camera != null) {
                    camera.startPreview();
                    // 收到首帧预览时通知初始化成功
                    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            if (mCameraCallback != null) {
                                mCameraCallback.onCameraInit(true);
                            }
                        }
                    });
                }
                // True means preview was started; the success callback arrives later, only once
                // the first frame is delivered.
                return true;
            } catch (IOException ex) {
                // The surface could not be attached, so the camera is released and the field
                // cleared to keep later calls as no-ops.
                camera.release();
                camera = null;
                ex.printStackTrace();
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraInit(false);
                }
                return false;
            }
        }
    }

    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public CameraCallback getCameraCallback() {
        return mCameraCallback;
    }

    /**
     * 寻找最合适的预览尺寸
     */
    @SuppressLint("InlinedApi")
    private void findBestPreviewSize(Parameters parameters, boolean isRotated) {
        // Available display size is the starting bound; it is replaced by the view's own layout
        // size when that is already positive.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point dsplSize = new Point();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
            display.getSize(dsplSize);
        }else{
            dsplSize.x = display.getWidth();
            dsplSize.y = display.getHeight();
        }
        // The system bar height is removed so the preview fits the usable height.
        dsplSize.y -= ConfigManager.getInstance().getSystemBarHeight();
        int max_width = 0, max_height = 0;
        int preview_width_best = max_width, preview_height_best = max_height;
        // Not read before it is reset for the picture size search below.
        int ndiff = Integer.MAX_VALUE;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        // Keeps the first size with the greatest height, e.g. from 1280x720, 1920x1080 and
        // 1440x1080 it keeps 1920x1080.
        for (Camera.Size size : sizeList) {
            if (size.height > max_height) {
                max_height = size.height;
                max_width = size.width;
            }
        }
        if (isRotated) {
            // 显示旋转90或270度时交换宽高
            preview_width_best = max_height;
            preview_height_best = max_width;
        } else {
            preview_width_best = max_width;
            preview_height_best = max_height;
        }
        // The camera's own sizes are never turned; only the view's size is.
        parameters.setPreviewSize(max_width, max_height);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The cast at the end and these reads need layout params to be set, so this view must
        // already sit in a RelativeLayout when the surface is created.
        if( params.width > 0 && params.height > 0 ){
            dsplSize.x = params.width;
            dsplSize.y = params.height;
        }

        // Each branch scales the preview to fill one dimension while keeping its aspect ratio;
        // e.g. a turned 1080x1920 preview in a 1080x1800 area takes the third branch and becomes
        // 1012 wide by 1800 high.
        if( preview_height_best <= dsplSize.y && preview_width_best <= dsplSize.x ){ // 小于屏幕，尽量显示最大预览
            // If the preview is relatively wider than the area, width fills the area and height is
            // scaled; e.g. 720x480 in 1080x1800 becomes 1080x720.
            if( (float)preview_height_best / preview_width_best <= (float)dsplSize.y / dsplSize.x ){
                params.width = dsplSize.x;
                params.height = (int)((float)(dsplSize.x * preview_height_best) / preview_width_best);
                this.setLayoutParams(params);
            }else{
                params.width = (int)((float)(dsplSize.y * preview_width_best) / preview_height_best);
                params.height = dsplSize.y;
                this.setLayoutParams(params);
            }
        }else if( preview_height_best > dsplSize.y && preview_width_best > dsplSize.x ){ // 都大于屏幕
            if( (float)preview_height_best / preview_width_best <= (float)dsplSize.y / dsplSize.x ){
                params.width = dsplSize.x;
                params.height = (int)((float)(dsplSize.x * preview_height_best) / preview_width_best);
                this.setLayoutParams(params);
            }else{
                params.width = (int)((float)(dsplSize.y * preview_width_best) / preview_height_best);
                params.height = dsplSize.y;
                this.setLayoutParams(params);
            }
        }else if( preview_height_best > dsplSize.y ){
            params.width = (int)((float)(dsplSize.y * preview_width_best) / preview_height_best);
            params.height = dsplSize.y;
            this.setLayoutParams(params);
        }else{
            params.width = dsplSize.x;
            params.height = (int)((float)(dsplSize.x * preview_height_best) / preview_width_best);
            this.setLayoutParams(params);
        }

        // The surface buffer uses the unscaled preview size; the view's layout size above controls
        // how large it is shown.
        mHolder.setFixedSize(preview_width_best,
                preview_height_best);

        mWidth = preview_width_best;
        mHeight = preview_height_best;

        // The parent must be a RelativeLayout, otherwise this cast throws.
        RelativeLayout.LayoutParams lpNew = (RelativeLayout.LayoutParams) getLayoutParams();
        lpNew.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // 选取与期望尺寸最接近的图片尺寸，无可选尺寸时沿用预览尺寸
        List<Camera.Size> sizeList2 = parameters.getSupportedPictureSizes();
        // The preview size variables are reused for the picture size, so with an empty supported
        // list the preview size is kept as the picture size.
        ndiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizeList2) {
            // The differences are summed before taking the absolute value; e.g. for a 1280x720
            // target, 1920x1080 gives |-640 + -360| = 1000 and 1280x720 gives 0.
            int diff = Math.abs(defaultPicWidth - size.width + defaultPicHeight - size.height);
            if (diff < ndiff) {
                preview_width_best = size.width;
                preview_height_best = size.height;
                ndiff = diff;
            }
        }
        parameters.setPictureSize(preview_width_best, preview_height_best);
    }

    public void setCameraCallback(CameraCallback mCameraCallback) {
        this.mCameraCallback = mCameraCallback;
    }

    public boolean autoFocus(final Rect focusRect, final Camera.AutoFocusCallback callback) {
        // The lock is taken before any camera work and released on every failure path below, so
        // exactly one outstanding request is allowed.
        if( this.autoFocusLock ) return false;
        this.autoFocusLock = true;
        final Camera ref = this.camera;
        if( ref == null ){
            // With no open camera the caller still gets a failed result, with a null camera
            // argument.
            callback.onAutoFocus(false, ref);
            this.autoFocusLock = false;
            return false;
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
            if( focusRect != null ){
                Parameters parameters = ref.getParameters();
                // Focus areas are applied only when the device supports at least one; otherwise a
                // plain auto focus runs over the default area.
                if( parameters.getMaxNumFocusAreas() > 0 ){
                    try {
                        ArrayList<Camera.Area> areas = (ArrayList<Camera.Area>)parameters.getFocusAreas();
                        if( areas == null ){
                            areas = new ArrayList<Camera.Area>();
                        }
                        areas.clear();
                        // Camera.Area takes a rectangle in the camera's -1000 to 1000 coordinate
                        // space; 1000 is the highest allowed weight.
                        areas.add(new Camera.Area(focusRect, 1000));
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        parameters.setFocusAreas(areas);
                        ref.setParameters(parameters);
                    }catch(Exception e){
                        e.printStackTrace();
                        callback.onAutoFocus(false, ref);
                        this.autoFocusLock = false;
                        return false;
                    }
                }
            }
        }
        try{
            ref.autoFocus(new Camera.AutoFocusCallback(){
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                    // The caller's callback runs before the lock is cleared, so a new autoFocus
                    // call made from inside it returns false.
                    callback.onAutoFocus(b,camera);
                    // On success the lock is released when the driver delivers this callback, or
                    // when the camera is released before it does.
                    autoFocusLock = false;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            // A failed start reports false to the caller right away and frees the lock for the
            // next request.
            callback.onAutoFocus(false, ref);
            this.autoFocusLock = false;
            return false;
        }
        // True means focusing has started; the outcome comes later through the callback.
        return true;
    }

    public void setCameraCover(ICameraCover c) {
        mCover = c;
    }

    public Camera getCameraInstance() {
        return camera;
    }

    /**
     * 设置人脸监测，仅针对 android api >= 14的情况
     */
    public void setFaceDetection(boolean isOpened) {
        // Registers a listener that forwards each set of detected faces to the cover, then starts
        // detection; nothing happens when the camera reports zero detectable faces.
        if( camera != null ){
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
                Parameters parameters = camera.getParameters();
                if( parameters.getMaxNumDetectedFaces() > 0 ){
                    camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                        @Override
                        public void onFaceDetection(Face[] faces, Camera camera) {
                            if( null != mCover ){
                                mCover.setDetectedFaces(faces);
                            }
                        }
                    });
                    try{
                        // Start failures are only logged, leaving the listener registered with no
                        // detection running.
                        camera.startFaceDetection();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 取得该摄像头支持的人脸监测最大数量
     */
    public int getMaximumSupportedDetectableFaces(){
        // Returns 0 when no camera is open or the system is below Ice Cream Sandwich, as well as
        // when the device detects no faces.
        if( null != camera ){
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
                Parameters parameters = camera.getParameters();
                return parameters.getMaxNumDetectedFaces();
            }
        }
        return 0;
    }

    public void stopPreview(){
        if( null != camera ){
            // Stops frames only; the camera stays open and is released in surfaceDestroyed or
            // initCamera.
            camera.stopPreview();
        }
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg){
        if( null != camera ){
            // Silently does nothing when no camera is open, so the callbacks are never invoked in
            // that case.
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * 根据屏幕方向设置预览显示角度，返回所设角度
     */
    private int setCameraDisplayOrientation(Context ctx, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager m = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // The current screen rotation is mapped to degrees and combined with the sensor's mounting
        // angle.
        int rotation = m.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int ret = 0;
        // Front cameras are mirrored, so the sum is negated; e.g. a sensor at 270 with the screen
        // at 0 gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
            ret = result;
        } else { // back-facing
            // Back cameras subtract the screen rotation; e.g. a sensor at 90 with the screen
            // turned 90 gives 0, and at 0 it gives 90.
            ret = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(ret);
        return ret;
    }

}
