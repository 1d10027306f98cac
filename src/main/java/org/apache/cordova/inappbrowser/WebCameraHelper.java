/*
 * Answers a web page's file-input request with a dialog whose camera, album and file choices are
 * built from the accepted MIME types. The chosen entry launches the camera, the image gallery or a
 * document picker through cordova. Each launch carries its own result handler, which hands the
 * URIs to the pending callback: mUploadCallbackAboveL takes an array, mUploadMessage a single URI.
 * cordova and the callback must be set on the singleton before showOptions. onActivityResult is a
 * second result path, keyed by request code.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * web端  文件选择（相机、相册、文件）
 */
public class WebCameraHelper {
    // 选择
    public static  final String OPTIONS_CAMERA = "相机";
    public static  final String OPTIONS_ALBUM = "相册";
    public static  final String OPTIONS_FILE = "文件";
    /**
     * Lazy holder: the instance is created on the first getInstance call, and class initialisation
     * makes that thread safe.
     */
    private static class SingletonHolder {
        static final WebCameraHelper INSTANCE = new WebCameraHelper();
    }

    public static WebCameraHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final int TYPE_REQUEST_PERMISSION = 9;
    public static final int TYPE_CAMERA = 8000005;
    public static final int TYPE_GALLERY = 8000006;
    public static final int TYPE_FILEMANAGER = 8000007;

    /**
     * onActivityResult returns this for TYPE_CAMERA results; toCamera delivers its own local URI
     * and does not set this field.
     */
    public Uri fileUri;                 //用户拍照时使用
    public ValueCallback<Uri> mUploadMessage;               //上传回调
    /**
     * The handlers created in showOptions and toCamera answer these callbacks without clearing
     * them; only a dialog cancel and onActivityResult reset them to null.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;      //上传回调
    public CordovaInterface cordova;

    /**
     * Absolute path of the last temp photo, set by createImageFile.
     */
    private String mCameraPhotoPath;

    /**
     * 展示选择
     *
     * @param context
     * @param usesCapture 是否直接拍照
     * @param acceptTypes 接受的文件类型
     */
    public void showOptions(Activity context, boolean usesCapture, String[] acceptTypes) {

        // acceptTypes must be non-null, because Arrays.asList below throws on a null array.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A cancel answers both pending callbacks with null and clears them, so the page's file
        // input is not left waiting.
        builder.setOnCancelListener(new ReOnCancelListener());

        builder.setTitle("选择");

        // Duplicate MIME types collapse. An empty accept list, or one with an empty entry, offers
        // all three choices. Types that offer nothing else (a PDF, a video) offer the file choice.
        Set<String> strings = new HashSet<>(Arrays.asList(acceptTypes));


        List<String> options = new ArrayList<>();
        if(strings.contains("") || strings.size() ==0){
                options.add(OPTIONS_CAMERA);
                options.add(OPTIONS_ALBUM);
                options.add(OPTIONS_FILE);
        }else{
            if(strings.contains("image/*")){
                if(usesCapture){
                    options.add(OPTIONS_CAMERA);
                }else{
                    options.add(OPTIONS_CAMERA);
                    options.add(OPTIONS_ALBUM);
                }
            }
            if(strings.contains("*/*") || options.isEmpty()){
                options.add(OPTIONS_FILE);
            }
        }

        // The tapped row index is used to look up the label in options, so the rows and the list
        // share one order; any label other than camera or album opens the file picker.
        builder.setItems(options.toArray(new CharSequence[options.size()]), (dialog, which) -> {
            String itemVal = options.get(which);

            if (OPTIONS_CAMERA.equals(itemVal)) {
                toCamera(context);
            } else if (OPTIONS_ALBUM.equals(itemVal)) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Cordova delivers the result to this one-off plugin's onActivityResult, not to
                // this class's. parseResult gives null unless the result is OK with data; in that
                // case the single-URI callback gets null, otherwise it gets the first URI.
                cordova.startActivityForResult(new CordovaPlugin() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(results);
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(results != null ? results[0] : null);
                        }
                    }
                }, i, TYPE_GALLERY);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                cordova.startActivityForResult(new CordovaPlugin() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                        Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(results);
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(results != null ? results[0] : null);
                        }
                    }
                }, Intent.createChooser(i, "File Chooser"), TYPE_FILEMANAGER);
            }
        });
        builder.show();
    }

    // 弹窗取消回调
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * 创建一个图片文件
     */
    private File createImageFile() throws IOException {

        // createTempFile inserts a random part between the prefix and .jpg, so two photos taken in
        // the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when shared storage is unavailable; createTempFile
        // then falls back to the default temp directory.
        File storageDir = cordova.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* 文件名前缀 */
                ".jpg",         /* 文件扩展 */
                storageDir      /* 文件夹 */
        );

        mCameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 启动相机，使用FileProvider 适配 android 7.0
     *
     * @param context
     */
    public void toCamera(Activity context) {
        // 跳转到系统照相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
        } catch (IOException ex) {
            Log.e("TAG", "Unable to create Image File", ex);
        }

        Uri photoURI = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            // 这边file就是前面createImageFile() 获取到的
            if (photoFile != null) {
                // The authority, the package name plus ".fileprovider", must match a declared
                // FileProvider whose paths cover the pictures directory; otherwise getUriForFile
                // throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(cordova.getActivity(),
                        cordova.getActivity().getPackageName() + ".fileprovider",
                        photoFile);

                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                takePictureIntent = null;
            }

        } else {
            if (photoFile != null) {
                // This is set after the PhotoPath extra was added, so the extra keeps the plain
                // path while the field gets the file: form.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                photoURI = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        // On the camera path only mUploadCallbackAboveL is answered, here and in the handler
        // below, so it must be non-null when toCamera runs.
        if (takePictureIntent == null) {
            // No file for the photo: answered as a cancel.
            mUploadCallbackAboveL.onReceiveValue(null);
            return;
        }
        Uri finalPhotoURI = photoURI;
        cordova.startActivityForResult(new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                // On OK the photo URI is answered, because the camera wrote to the EXTRA_OUTPUT
                // location; the returned intent is not read. Any other code, cancel included,
                // answers null.
                if (resultCode == Activity.RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{finalPhotoURI});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }

            }
        }, takePictureIntent, TYPE_CAMERA);
    }

    /**
     * 适配各版本文件选取
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles results routed to this object rather than to the per-launch handlers. It clears
        // whichever callback it answers, so the next request starts fresh.
        if (requestCode == TYPE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadCallbackAboveL != null) {
                    Uri[] results = {fileUri};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(fileUri);
                    mUploadMessage = null;
                }
            } else {
                if (mUploadCallbackAboveL != null) {
                    // parseResult returns null for any non-OK code, so the page receives no file;
                    // the single-URI form still gets fileUri.
                    mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(fileUri);
                    mUploadMessage = null;
                }
            }
        }else if (requestCode == TYPE_GALLERY || requestCode == TYPE_FILEMANAGER) {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                    Uri result = null;
                    // Only getData is read, and only on RESULT_OK with a non-null intent; in every
                    // other case the single-URI callback gets null.
                    if (intent != null && resultCode == Activity.RESULT_OK)
                        result = intent.getData();
                    mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }
}
