/*
 * Answers WebView file-input requests inside a Cordova engine by capturing a new photo or video
 * rather than picking existing files. Pages in a PluginWebViewActivity are handed to the shared
 * WebCameraHelper, which receives the Cordova interface and the callback and shows its own
 * options. For other pages, camera and storage permissions are requested through Cordova. The
 * result handler then chooses image capture, video capture or a cancel from the first accept type,
 * and answers filePathsCallback either at once or from the started activity's result. The photo's
 * file path and Uri live in fields shared by createImageFile, the intent set-up and the result
 * handler.
 */
package com.sylarix.zjtest.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.sylarix.zjtest.xincheng.webview.PluginWebViewActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.inappbrowser.WebCameraHelper;
import org.json.JSONException;

public class SinoWebChromeClient extends SystemWebChromeClient {
    /**
     * Used both as the permission request code and as the photo capture request code; video
     * capture uses INPUT_VIDEO_CODE.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 8000001;
    public static final int INPUT_VIDEO_CODE = 8000002;
    private String mCameraPhotoPath;
    /**
     * Uri of the photo being taken. It is set before the camera starts and returned to the page on
     * RESULT_OK, and each new request overwrites it.
     */
    private Uri photoURI;

    public SinoWebChromeClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean onShowFileChooserForPluginWB(WebView webView, final ValueCallback<Uri[]> filePathsCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The helper is a single shared instance, so the Cordova handle and callback set here
        // replace those of any earlier request.
        WebCameraHelper.getInstance().cordova = parentEngine.getCordova();
        WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathsCallback;
        WebCameraHelper.getInstance().showOptions((Activity) webView.getContext(), fileChooserParams.isCaptureEnabled(), fileChooserParams.getAcceptTypes());
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(final WebView localWebview, final ValueCallback<Uri[]> filePathsCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        // Pages in a PluginWebViewActivity skip the permission request below and go straight to
        // the helper.
        if (localWebview.getContext() instanceof PluginWebViewActivity)
            return onShowFileChooserForPluginWB(localWebview, filePathsCallback, fileChooserParams);

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String[] needPermission = new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE};

        // Every branch of the permission result answers filePathsCallback, either at once or when
        // the started activity returns. The method returns true so that the WebView waits for that
        // answer.
        this.parentEngine.getCordova().requestPermissions(new CordovaPlugin() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
                // The branch depends on grantResults[0] alone, which is the result for CAMERA, the
                // first entry in needPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (acceptTypes[0].equals("image/*"))
                    {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(localWebview.getContext().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                                // PhotoPath receives the plain absolute path set by
                                // createImageFile. On the older-release branch, mCameraPhotoPath
                                // is rewritten with a file: prefix only after this extra has been
                                // added.
                                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e("TAG", "Unable to create Image File", ex);
                            }

                            // Continue only if the File was successfully created
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                if (photoFile != null) {
                                    photoURI = FileProvider.getUriForFile(localWebview.getContext(),
                                            localWebview.getContext().getPackageName() + ".fileprovider",
                                            photoFile);
                                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                } else {
                                    takePictureIntent = null;
                                }
                            } else {
                                if (photoFile != null) {
                                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                                    photoURI = Uri.fromFile(photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                } else {
                                    takePictureIntent = null;
                                }
                            }
                        } else {
                            takePictureIntent = null;
                        }
                        if (takePictureIntent == null) {
                            // No camera app, or no file for the photo: answered as a cancel.
                            filePathsCallback.onReceiveValue(null);
                            return;
                        }

                        parentEngine.getCordova().startActivityForResult(new CordovaPlugin() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                // The returned intent is not read: the camera wrote the photo to
                                // photoURI, so that Uri is returned on success and null on cancel.
                                if (resultCode == Activity.RESULT_OK) {
                                    filePathsCallback.onReceiveValue(new Uri[]{photoURI});
                                } else {
                                    filePathsCallback.onReceiveValue(null);
                                }
                            }
                        }, takePictureIntent, INPUT_FILE_REQUEST_CODE);

                    } else if (acceptTypes[0].equals("video/*"))
                    {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        if (takeVideoIntent.resolveActivity(localWebview.getContext().getPackageManager()) != null) {
                            parentEngine.getCordova().startActivityForResult(new CordovaPlugin() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                    // parseResult returns null for a non-OK result, which the
                                    // WebView reads as a cancel; otherwise it gives the recorded
                                    // video's Uri from the intent.
                                    Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                                    filePathsCallback.onReceiveValue(result);
                                }
                            }, takeVideoIntent, INPUT_VIDEO_CODE);
                        } else {
                            filePathsCallback.onReceiveValue(null);
                        }
                    } else {
                        // No capture for other accept types: answered as a cancel, so later file
                        // chooser requests are still taken.
                        filePathsCallback.onReceiveValue(null);
                    }

                } else {
                    // The page is answered before the alert is shown, so the WebView is not left
                    // waiting while the alert is open.
                    filePathsCallback.onReceiveValue(null);
                    dialogsHelper.showAlert("请开启相机和存储权限", (success, value) -> {
                    });
                }
            }
        }, INPUT_FILE_REQUEST_CODE, needPermission);

        return true;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app-specific pictures folder on external storage.
        File storageDir = parentEngine.getCordova().getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Recorded for the PhotoPath extra set in onShowFileChooser.
        mCameraPhotoPath = image.getAbsolutePath();
        return image;
    }
}
