/*
 * Hosts the Cordova web app and serves as the native side of its plugin calls. Requests arrive as
 * broadcasts handled by MessageReceiver, which opens the camera, gallery, image selector, upload
 * service, browser or share SDKs. Their outcomes return through onActivityResult or listener
 * callbacks, which build a JSON object and pass it to SignaPlugin.mCallbackContext. Images are
 * compressed into Constants.SIGN_PATH and recorded as Upfile rows keyed by prtNum and imgType in
 * the greenDAO database. Worker threads for version checks and card recognition post what-codes to
 * handler, which runs on the main thread and loads pages, shows dialogs or forwards results.
 * Request parameters are shared through the MyApplication.jsonObject and jsonArray statics, and
 * the launch action decides whether an instance shows the index or the welcome page.
 */
package com.sylarix.zjtest;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.intsig.ccrengine.CCREngine;
import com.intsig.idcardscan.sdk.ResultData;
import com.intsig.sdk.BCRSDK;
import com.intsig.sdk.ContactInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.sylarix.imageselector.util.ImageSelector;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;
import com.sylarix.zjtest.xincheng.dialog.SweetAlertDialog;
import com.sylarix.zjtest.xincheng.log.LogHelper;
import com.sylarix.zjtest.xincheng.net.UpfileResultReceiver;
import com.sylarix.zjtest.xincheng.net.UpfileService;
import com.sylarix.zjtest.xincheng.plugin.SignaPlugin;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;
import com.sylarix.zjtest.webview.SinoWebChromeClient;
import com.sylarix.zjtest.xincheng.utils.DateUtil;
import com.sylarix.zjtest.xincheng.utils.WechatPluginUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.stat.StatConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.dao.query.QueryBuilder;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MainActivity extends CordovaActivity implements CordovaInterface {

    /**
     * Used both as the Logcat tag and as the log4j logger name, so both outputs can be filtered by
     * the same string.
     */
    public static final String TAG = "MainActivity";
    /**
     * Assigned in onCreate, so it always points at the most recently created instance; the upload
     * receiver, handler toasts and the resource-unzip helpers all read it instead of an instance
     * reference.
     */
    public static Context mContext = null;
    /**
     * True from onResume until onPause, so it reflects whether an instance of this activity is
     * currently the visible, resumed one.
     */
    public static boolean isForeground = false;
    /**
     * Returned to Cordova plugins through getThreadPool; a cached pool creates threads on demand
     * and reuses idle ones, so plugin background work is not capped at a fixed count.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Copied from the "scaleFlag" extra of the take-photo broadcast (action 4000) just before the
     * camera is launched.
     */
    private String scaleFlag;

    /**
     * 更新分发的广播Action
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.zj.MESSAGE_RECEIVED_ACTION";
    // H5 保存
    public static final String MESSAGE_SAVE_PIC_ACTION = "com.zj.MESSAGE_SAVE_PIC_ACTION";

    private static final int REQUEST_WRITE = 334;
    private static final int REQUEST_CAMERA = 333;
    private static final int REQUEST_READ_PHONE_STATE = 336;
    private static final int REQUEST_READ = 335;
    /**
     * Request code sent with NEED_PERMISSIONS in checkNeedPermission; onRequestPermissionsResult
     * reacts only to this code, so results for any other code are left to the superclass.
     */
    private static final int REQUEST_NEED_PERMISSION = 337;

    /**
     * checkNeedPermission treats the app as ready only when all four entries are granted, and
     * onRequestPermissionsResult compares the result array's length against this array's length of
     * four.
     */
    public static final String[] NEED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 上传文件窗口
     */
    public static SweetAlertDialog uPSweetAlertDialog = null;

    /**
     * 更新检查升级弹框
     */
    SweetAlertDialog downDialog;

    /**
     * 更新检查升级错误弹框
     */
    SweetAlertDialog errorDialog;

    /**
     * A new instance is created for every upload request (broadcast action 3004) and handed to
     * UpfileService inside the service intent, while the listener it forwards to is the shared
     * static resultReceiver.
     */
    private UpfileResultReceiver upfileReceiver;

    /**
     * log4j logger; configureLog runs first in onCreate so its appender settings are applied
     * before any call here writes through it.
     */
    Logger mLogger = Logger.getLogger(TAG);

    // For广播接收
    private MessageReceiver mMessageReceiver;
    // For上传结果接收
    private static MyResultReceiver resultReceiver;
    /**
     * Holds the keepRunning value that was in effect before startActivityForResult(CordovaPlugin,
     * ...) forced it on.
     */
    private boolean activityResultKeepRunning;

    /**
     * Value 107 is shared by three flows: handler case 104 starts the login-index activity with
     * it, getPicture uses it for the gallery pick, and onActivityResult treats every result with
     * it as a picked image.
     */
    private static final int SHOW_LOGIN_INDEX = 107;

    /**
     * Startup work depends on the launching intent's action, so two instances of this activity can
     * behave differently; the steps between the begin and end instrumentation calls make up the
     * measured creation time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 埋点:Activity onCreate生命周期开始
        NBSAppInstrumentation.activityCreateBeginIns(this);
        // Runs before super.onCreate so the log file location, pattern and rolling limits are set
        // before anything in this class logs.
        configureLog();

        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so code that runs during Cordova's own creation cannot rely on
        // mContext pointing at this instance yet.
        mContext = this;
        // Started for "android.intent.action.ShowLoginIndex" (handler 104, 105): this instance shows the H5 index,
        // so it is the one that hears the plugin's broadcasts.
        boolean loginIndex = "android.intent.action.ShowLoginIndex".equals(getIntent().getAction());
        // Only this branch registers MessageReceiver, so plugin broadcasts are handled only by an
        // instance started with the ShowLoginIndex action; checkResourceVersion is called before
        // loadUrl so any bundled web resources are unpacked first.
        if (loginIndex) {
            registerMessageReceiver();
            checkResourceVersion();
            loadUrl(Constants.HTMLFILE);
        } else if (!((Object) this instanceof View))
            loadUrl("file:///android_asset/www/welcome.html");
        else
            NBSWebLoadInstrument.loadUrl((View) (Object) this, "file:///android_asset/www/welcome.html");
        ((WebView) appView.getView()).setWebChromeClient(new SinoWebChromeClient((SystemWebViewEngine) appView.getEngine()));

        // Only the welcome-page instance asks the server about the app version; a "0" flag in the
        // reply posts what-code 104, which starts the login-index activity for result.
        if (!loginIndex)
            checkAppVersion();
        // 埋点:Activity onCreate生命周期结束
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化 SDK
     */
    private void initApp() {

        // 初始化OCR
        initOCR();
    }

    /**
     * Runs an AsyncTask whose background step returns null without other work; it is reached
     * through initApp from broadcast action 2000.
     */
    public void initOCR() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
    }

    /**
     * Decodes with RGB_565, which takes 2 bytes per pixel instead of ARGB_8888's 4, so a 4000x3000
     * photo needs about 24,000,000 bytes instead of 48,000,000. Returns null when the decode
     * throws or runs out of memory, so callers must be ready for a null bitmap.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap b = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            b = NBSBitmapFactoryInstrumentation.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * 将assets中的文件拷贝到指定路径
     */
    final void copyTmpData(String path, String filename) {
        // Copies one asset to the given path, but only when the target file is absent or has zero
        // length; a present, non-empty file is treated as already copied and left untouched.
        File outfile = new File(path);
        if (outfile.exists() && outfile.length() != 0) {
            return;
        }

        AssetManager assets = getResources().getAssets();

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = assets.open(filename);
            fos = new FileOutputStream(outfile);
            // Streams the asset in 1024-byte chunks; read returns -1 at the end of the asset, and
            // only the count actually read is written so the last partial chunk is not padded.
            byte[] buf = new byte[1024];
            int size = 0;
            while ((size = is.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            // The streams are closed here and again in finally; Closeable.close has no effect on
            // an already closed stream, so the second close is harmless on the success path and
            // does the real work on the error path.
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends log4j output to a text file in the root of external storage through LogHelper, so
     * writing the log depends on the storage permissions that checkNeedPermission requests.
     */
    private void configureLog() {
        final String logFile = Environment.getExternalStorageDirectory()
                + "/xinccheng.txt";
        // log4j PatternLayout: timestamp, logger category, priority, message and a line separator
        // for each entry.
        final String filePattern = "%d - [%c] - %p : %m%n";
        final int maxBackupSize = 10;
        // 1024 * 1024 = 1,048,576 bytes is passed as the size limit per log file, alongside 10 as
        // the backup count.
        final long maxFileSize = 1024 * 1024;

        LogHelper.Configure(logFile, filePattern, maxBackupSize, maxFileSize);
    }

    /**
     * Every start, including a return from another app or activity, asks
     * CommonUtils.showGestureLock to act on mContext, and passes this activity's handler for it to
     * use.
     */
    @Override
    protected void onStart() {
        // 埋点:Activity onStart生命周期开始
        NBSAppInstrumentation.activityStartBeginIns(this);

        super.onStart();

        CommonUtils.showGestureLock(mContext, true, handler);
        // 埋点:Activity onStart生命周期结束
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Central return point for every activity launched for a result; each case either returns
     * early with no callback, or fills resultjsonObject, which the code after the switch sends
     * back to the H5 caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Codes strictly between 8,000,000 and 8,100,000 go straight to Cordova's default handling
        // and skip the plugin callback entirely; 8,000,001 is passed on, while 8,000,000 and
        // 8,100,000 fall through to the switch below.
        if (requestCode > 8000000 && requestCode < 8100000) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        mLogger.info("requestCode :" + requestCode + "       resultCode" + resultCode);
        Log.d(TAG, "requestCode :" + requestCode + "       resultCode" + resultCode);

        // Stays null unless a case builds a result; after the switch a non-null value is sent as
        // success and null becomes an error callback, except for request code 50.
        JSONObject resultjsonObject = null;
        // Request parameters set for the current plugin call. When the static is null, they are
        // restored from the TAKE_PHOTO_JSON preference and written back into the static, so later
        // reads of MyApplication.jsonObject see the restored copy; an empty saved string leaves it
        // null.
        JSONObject jsonObject = MyApplication.jsonObject;
        if (jsonObject == null) {

            String savedJson = MyApplication.getInstance().getSharedPreferences().getString(Constants.TAKE_PHOTO_JSON, "");
            try {
                if (!"".equals(savedJson)) {
                    jsonObject = MyApplication.jsonObject = new JSONObject(savedJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (requestCode) {
            // Result code 200 reloads the index page and returns without answering the plugin; any
            // other code expects a "jsonstring" extra holding the JSON to return, and a parse
            // failure leaves the result null.
            case SignaPlugin.start_CustomerMainActivity:
                if (resultCode == 200) {
                    final String url = Constants.HTMLFILE;
                    if (!((Object) this instanceof View))
                        super.loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    return;
                } else {
                    String json = intent.getExtras().getString("jsonstring");
                    try {
                        resultjsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // ID card scan. On RESULT_OK an object with "exit" false is built from the ResultData
            // extra, plus two Base64 images of the scanned photo; when the extra is missing only
            // the empty object is returned.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    ResultData result = (ResultData) intent.getSerializableExtra("EXTRA_KEY_RESULT");
                    resultjsonObject = new JSONObject();
                    if (result != null) {
                        String image_path = intent.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
                        Bitmap photo = loadBitmap(image_path);

                        Bitmap bigPic = CommonUtils.compressScale(photo);

                        // The small image is one sixth of the original in each dimension, so a
                        // 1200x900 scan yields a 200x150 thumbnail, while the big image comes from
                        // CommonUtils.compressScale.
                        Bitmap smallPic = CommonUtils.scale(photo,(photo.getWidth() / 6.0), (photo.getHeight() / 6.0));

                        String bigStr = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bigPic));
                        String smallStr = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(smallPic));
                        Log.d(TAG, "onActivityResult: ---bigpic=="+bigPic.getByteCount()+"\nbigstr=="+bigStr.getBytes().length+"\nsamllpic=="+smallPic.getByteCount()+"\nsmallStr=="+smallStr.getBytes().length);

                        // All three bitmaps are recycled only after both Base64 strings have been
                        // built, because the strings are all the result needs; recycling earlier
                        // would break the encoding calls above.
                        recycleBitmap(photo);
                        recycleBitmap(bigPic);
                        recycleBitmap(smallPic);

                        try {
                            // These keys are what the H5 page reads; "exit" false marks a finished
                            // scan, while the cancel branch below sends "exit" true.
                            boolean isFront = result.isFront();
                            resultjsonObject.put("exit", false);
                            resultjsonObject.put("isFront", isFront);
                            resultjsonObject.put("Name", result.getName());
                            resultjsonObject.put("Sex", result.getSex());
                            resultjsonObject.put("National", result.getNational());
                            resultjsonObject.put("Birthday", result.getBirthday());
                            resultjsonObject.put("Address", result.getAddress());
                            resultjsonObject.put("Id", result.getId());
                            resultjsonObject.put("Issueauthority", result.getIssueauthority());
                            resultjsonObject.put("Validity", result.getValidity());
                            resultjsonObject.put("AvatarPath", result.getAvatarPath());
                            resultjsonObject.put("OriImagePath", result.getOriImagePath());
                            resultjsonObject.put("TrimImagePath", result.getTrimImagePath());
                            resultjsonObject.put("bigPic", bigStr);
                            resultjsonObject.put("smallPic", smallStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.info("create result error！");
                        }
                    } else {
                        mLogger.info(" result null！");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    resultjsonObject = new JSONObject();
                    try {
                        resultjsonObject.put("exit", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Bank card scan. The card fields and images are added only when the result's code is
            // positive; a zero or negative code still returns an object holding just "exit" false.
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    CCREngine.ResultData result = (CCREngine.ResultData) intent.getSerializableExtra("EXTRA_KEY_RESULT");
                    resultjsonObject = new JSONObject();
                    try {
                        resultjsonObject.put("exit", false);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (result != null) {

                        if (result.getCode() > 0) {


                            // 获取图片
                            String image_path = SignaPlugin.BANKCARD_ORG_DIR;
                            // The image is read from the fixed SignaPlugin.BANKCARD_ORG_DIR path
                            // rather than from an intent extra, so it is expected to be written
                            // there before this result arrives.
                            Bitmap photo = loadBitmap(image_path);
                            Bitmap bigPic = CommonUtils.compressScale(photo);
                            Bitmap smallPic = CommonUtils.scale(photo,(photo.getWidth() / 6.0), (photo.getHeight() / 6.0));
                            String bigStr = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bigPic));
                            String smallStr = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(smallPic));
                            Log.d(TAG, "onActivityResult: ---bigpic=="+bigPic.getByteCount()+"\nbigstr=="+bigStr.getBytes().length+"\nsamllpic=="+smallPic.getByteCount()+"\nsmallStr=="+smallStr.getBytes().length);

                            recycleBitmap(photo);
                            recycleBitmap(bigPic);
                            recycleBitmap(smallPic);
                            try {
                                resultjsonObject.put("CardNumber", result.getCardNumber());
                                resultjsonObject.put("CardHolderName", result.getCardHolderName());
                                resultjsonObject.put("CardValidThru", result.getCardValidThru());
                                resultjsonObject.put("CardInsName", result.getCardInsName());
                                resultjsonObject.put("BankCardType", result.getBankCardType());
                                resultjsonObject.put("CreditCardType", result.getCreditCardType());
                                resultjsonObject.put("kBankID", result.getCardInsId());
                                resultjsonObject.put("bigPic", bigStr);
                                resultjsonObject.put("smallPic", smallStr);
                                mLogger.info("create result successful！");
                                mLogger.info(resultjsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.info("create result error！");
                            }

                        }
                    } else {
                        mLogger.info(" result null！");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    resultjsonObject = new JSONObject();
                    try {
                        resultjsonObject.put("exit", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Business card capture; on RESULT_OK the image at SignaPlugin.mImagePath is
            // recognized on a worker thread. This case always returns, so the plugin is answered
            // later through handler case 108 and not by the code after the switch.
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    recognize(SignaPlugin.mImagePath);
                }
                return;
            // Result code 200 reloads the index and returns; 1001 parses the "rejson" extra as the
            // reply; any other code leaves the result null and ends as an error callback.
            case SignaPlugin.start_ShowIdInfActivity:
                if (resultCode == 200) {
                    final String url = Constants.HTMLFILE;
                    if (!((Object) this instanceof View))
                        super.loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    return;
                } else if (resultCode == 1001) {

                    String result = intent.getStringExtra("rejson");
                    try {
                        resultjsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Result code 200 clears the stored login values (UserCode, PassWord, FirstLogin) and
            // resets RemenberMe to "0" in the current page's localStorage, then loads the index
            // page. Other codes return the "rejson" extra.
            case SignaPlugin.start_ShowBCInfoActivity:
                if (resultCode == 200) {
                    if (!((Object) this instanceof View))
                        super.loadUrl("javascript:localStorage.removeItem('UserCode')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, "javascript:localStorage.removeItem('UserCode')");
                    if (!((Object) this instanceof View))
                        super.loadUrl("javascript:localStorage.removeItem('PassWord')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, "javascript:localStorage.removeItem('PassWord')");
                    if (!((Object) this instanceof View))
                        super.loadUrl("javascript:localStorage.setItem('RemenberMe',\"0\")");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, "javascript:localStorage.setItem('RemenberMe',\"0\")");
                    if (!((Object) this instanceof View))
                        super.loadUrl("javascript:localStorage.removeItem('FirstLogin')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, "javascript:localStorage.removeItem('FirstLogin')");
                    String url = Constants.HTMLFILE;
                    if (!((Object) this instanceof View))
                        super.loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    return;

                } else {

                    String bresult = intent.getStringExtra("rejson");
                    try {
                        resultjsonObject = new JSONObject(bresult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Same contract as the ShowIdInf case except that every non-200 code is parsed from
            // "rejson", so a missing extra or bad JSON yields a null result and an error callback.
            case SignaPlugin.start_ShowBusiCInfoActivity:
                if (resultCode == 200) {
                    String url = Constants.HTMLFILE;
                    if (!((Object) this instanceof View))
                        super.loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    return;
                } else {

                    String cresult = intent.getStringExtra("rejson");
                    try {
                        resultjsonObject = new JSONObject(cresult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 107 is also the request code of getPicture's gallery pick: this case handles the picked image.
            case SHOW_LOGIN_INDEX:
                // Picked-image flow: decode the bounds only, pick a sample size, decode, save
                // under a new UUID name in SIGN_PATH, record an Upfile row and return a thumbnail
                // together with the record count.
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap;
                    resultjsonObject = new JSONObject();
                    Uri uri = intent.getData();
                    if (uri != null) {
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, BitmapFactory allocates no pixels and
                            // fills only outWidth and outHeight, so this first pass costs almost
                            // no memory; the sample size of 2 is tried only if it still fails.
                            opts.inJustDecodeBounds = true;
                            opts.inSampleSize = 1;

                            // 根据options参数，减少所需要的内存
                            try (InputStream in = getContentResolver().openInputStream(uri)) {
                                NBSBitmapFactoryInstrumentation.decodeStream(in, null, opts);
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                                opts.inSampleSize = 2;
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    NBSBitmapFactoryInstrumentation.decodeStream(in, null, opts);
                                } catch (OutOfMemoryError error1) {
                                    error1.printStackTrace();
                                    break;
                                }
                            }
                            // These are the raw pixel dimensions reported by the bounds pass, and
                            // they decide between a sampled decode and a full decode.
                            int rawWidth = opts.outWidth;
                            int rawHeight = opts.outHeight;
                            // 设置inSampleSize大小，作为压缩的主要参数
                            if (rawWidth >= 1600 && rawHeight >= 1600) {
                                opts = CommonUtils.calculateInSampleSize(opts, 800, 800);
                                try (InputStream in = getContentResolver().openInputStream(uri)) {
                                    bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in, null, opts);
                                }
                            } else {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            bitmap = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = null;
                            mLogger.error("未获取bitmp");
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            break;
                        }
                        // The random UUID is the file name in SIGN_PATH; it has no extension here,
                        // unlike the ".jpg" names used by the camera case.
                        String uuid;
                        try {
                            uuid = UUID.randomUUID().toString();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            break;
                        }
                        // The image is saved, then read back from that file at most 800x800 and
                        // saved again under the same name, so the stored file is the reduced
                        // version; only a failure of the first save stops the case, with a toast
                        // and no plugin callback.
                        try {
                            try {
                                CommonUtils.saveBitmap(bitmap, uuid, Constants.SIGN_PATH);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "图片压缩失败！！！！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap = CommonUtils.getBitmapFromFile(Constants.SIGN_PATH + uuid, 800, 800);
                            try {
                                CommonUtils.saveBitmap(bitmap, uuid, Constants.SIGN_PATH);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "图片压缩失败！！！", Toast.LENGTH_LONG).show();
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            break;
                        }

                        Upfile upfile = new Upfile();
                        String imgID = null;
                        String prtNum = null;
                        String imgType = null;
                        UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();

                        if (bitmap != null) {

                            // Each key is read on its own, so a missing imgID, prtNum or imgType
                            // only logs an error and leaves that value null while the others are
                            // still read.
                            try {
                                imgID = jsonObject.getString("imgID");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("获取图片 imgID 出错");
                            }
                            try {
                                prtNum = jsonObject.getString("prtNum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("获取图片 prtNum 出错");
                            }
                            try {
                                imgType = jsonObject.getString("imgType");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("获取图片 imgType 出错");
                            }

                            // 判断图片保存时候唯一性: key=prtNum+imgType
                            if (imgType.length() > 2) {
                                String preImageType = imgType.substring(0, 2);
                                if (preImageType.equals("01") || preImageType.equals("02") || preImageType.equals("03") || preImageType.equals("08") || preImageType.equals("09")) {
                                    remainOnePic(upfileDao, imgType, prtNum);
                                }
                            }

                            // A row is inserted only when imgID is not the empty string; each
                            // insert adds a new row, unlike the camera case, which uses
                            // insertOrReplace.
                            if (!"".equals(imgID)) {
                                upfile.setPicPath(Constants.SIGN_PATH + uuid);
                                upfile.setUporNot("false");
                                upfile.setPicNo(imgID);
                                upfile.setPicType(imgType);
                                upfile.setPrtNum(prtNum);
                                upfile.setMakeDate(DateUtil.getTimeString());
                                upfileDao.insert(upfile);   //保存到数据库中
                            } else {
                                SignaPlugin.mCallbackContext.error("图片返回失败！");
                            }

                            // The thumbnail is one twentieth of the saved bitmap in each dimension
                            // using integer division, so an 800x600 image gives 40x30; the
                            // thumbnail is recycled once encoded, while the saved file keeps the
                            // full image.
                            Bitmap smallbitmap = CommonUtils.scale(bitmap,(bitmap.getWidth() / 20), (bitmap.getHeight() / 20));
                            String signMinImg = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(smallbitmap));
                            smallbitmap.recycle();
                            try {
                                resultjsonObject.put("signMinImg", signMinImg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("signMinImg 失败");
                            }
                        } else {
                            if (bitmap != null) bitmap.recycle();
                            SignaPlugin.mCallbackContext.error("图片返回失败！");
                        }
                        try {
                            resultjsonObject.put("businessType", jsonObject.getString("businessType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("生成businessType 失败");
                        }
                        // For types 04 to 07 "number" is the count of rows with the same type and
                        // prtNum, which includes the row just inserted; every other type sends an
                        // empty string.
                        if (imgType.equals("04") || imgType.equals("05") || imgType.equals("06") || imgType.equals("07")) {

                            QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
                            qb.where(UpfileDao.Properties.PicType.eq(imgType), UpfileDao.Properties.PrtNum.eq(prtNum));
                            List<Upfile> list = qb.list();
                            try {
                                resultjsonObject.put("number", String.valueOf(list.size()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("生成number 失败");
                            }
                        } else {
                            try {
                                resultjsonObject.put("number", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mLogger.error("生成number 失败");
                            }
                        }
                        try {
                            resultjsonObject.put("type", imgType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("type 失败");
                        }
                        try {
                            // "exit" is sent as the string "false" here, while the ID card and
                            // bank card cases send a boolean, so the H5 side sees two different
                            // types for the same key.
                            resultjsonObject.put("exit", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("exit 失败");
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the picker returns "exit" as the string "true"; other result
                    // codes leave the result null and produce an error callback.
                    resultjsonObject = new JSONObject();
                    try {
                        resultjsonObject.put("exit", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogger.error("exit 失败");
                    }
                }
                break;
            // Camera capture: 110 is used for OtherClaims and 108 for every other type, and both
            // are handled the same way. The camera app wrote the photo to Constants.CameraPath
            // through the FileProvider URI; Compressor writes a JPEG copy named <uuid>.jpg into
            // SIGN_PATH.
            case 110:
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    resultjsonObject = new JSONObject();
                    File mPhotoFile = new File(Constants.CameraPath);
                    File newFile = null;
                    String uuid = null;
                    try {
                        // Reads the static again; because the restore step above wrote back into
                        // MyApplication.jsonObject, this is the same object whenever the restore
                        // succeeded.
                        jsonObject = MyApplication.jsonObject;
                        uuid = UUID.randomUUID().toString();
                        newFile = (new Compressor(this)).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Constants.SIGN_PATH).compressToFile(mPhotoFile, uuid + ".jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Upfile upfile = new Upfile();
                    String imgID = "";
                    String prtNum = "";
                    String imgType = "";
                    UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();

                    // Continues only when the compressed file exists and the request parameters
                    // are present; otherwise the plugin receives an error, and the break leaves
                    // the empty resultjsonObject to be sent as well.
                    if (newFile != null && newFile.isFile() && MyApplication.jsonObject != null) {
                        try {
                            imgID = MyApplication.jsonObject.getString("imgID");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("获取图片 imgID 出错");
                        }
                        try {
                            prtNum = MyApplication.jsonObject.getString("prtNum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("获取图片 prtNum 出错");
                        }
                        try {
                            imgType = MyApplication.jsonObject.getString("imgType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("获取图片 imgType 出错");
                        }
                        // 判断图片保存时候唯一性: key=prtNum+imgType
                        if (imgType.length() > 2) {
                            String preImageType = imgType.substring(0, 2);
                            if (preImageType.equals("01") || preImageType.equals("02") || preImageType.equals("03") || preImageType.equals("08") || preImageType.equals("09")) {
                                remainOnePic(upfileDao, imgType, prtNum);
                            }
                        }


                        // insertOrReplace returns the row id, which is used to load the row back
                        // and log it as JSON, so the log shows exactly what was stored.
                        if (!"".equals(imgID)) {
                            upfile.setPicPath(Constants.SIGN_PATH + uuid + ".jpg");

                            upfile.setUporNot("false");
                            upfile.setPicNo(imgID);
                            upfile.setPicType(imgType);
                            upfile.setPrtNum(prtNum);
                            upfile.setMakeDate(DateUtil.getTimeString());
                            long rowId = upfileDao.insertOrReplace(upfile);   //保存到数据库中
                            mLogger.info("插入数据----->" + rowId);
                            Gson gson = new Gson();
                            mLogger.info(gson.toJson(upfileDao.load(rowId)));
                        }

                        // The whole compressed JPEG is decoded and Base64-encoded, not a scaled
                        // thumbnail as in the gallery case, so the returned string grows with the
                        // photo's size.
                        Bitmap mImageBitmap = NBSBitmapFactoryInstrumentation.decodeFile(newFile.getAbsolutePath());
                        if (mImageBitmap == null) {
                            SignaPlugin.mCallbackContext.error("图片返回失败！");
                            break;
                        }
                        String signMinImg = null;
                        try {
                            signMinImg = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(mImageBitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // OtherPhoto and OtherClaims return the image under "Base64Img"; every
                            // other type uses "signMinImg", so the H5 side must read the key that
                            // matches the type it asked for.
                            if ("OtherPhoto".equals(imgType) || "OtherClaims".equals(imgType)) {
                                resultjsonObject.put("Base64Img", signMinImg);
                            } else {
                                resultjsonObject.put("signMinImg", signMinImg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("signMinImg 失败");
                        }
                    } else {
                        SignaPlugin.mCallbackContext.error("图片返回失败！");
                        break;
                    }
                    try {
                        resultjsonObject.put("businessType", MyApplication.jsonObject.getString("businessType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogger.error("生成businessType 失败");
                    }
                    // The count is returned for 04, 05, 06 and 15; this set differs from the
                    // gallery case, which counts 04 to 07.
                    if (imgType.equals("04") || imgType.equals("05") || imgType.equals("06") || imgType.equals("15")) {

                        QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
                        qb.where(UpfileDao.Properties.PicType.eq(imgType), UpfileDao.Properties.PrtNum.eq(prtNum));
                        List<Upfile> list = qb.list();
                        try {
                            resultjsonObject.put("number", String.valueOf(list.size()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("生成number 失败");
                        }
                    } else {
                        try {
                            resultjsonObject.put("number", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLogger.error("生成number 失败");
                        }
                    }
                    try {
                        resultjsonObject.put("type", imgType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogger.error("type 失败");
                    }
                    try {
                        resultjsonObject.put("exit", "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogger.error("exit 失败");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    resultjsonObject = new JSONObject();
                    try {
                        resultjsonObject.put("exit", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLogger.error("exit 失败");
                    }
                }
                break;
            // Result code 200 clears all of localStorage before loading the index; RESULT_OK
            // answers with an empty object, and any other code ends as an error callback.
            case SignaPlugin.start_LockSetUpActivity:
                if (resultCode == 200) {// 清除本地存储后回H5首页
                    if (!((Object) this instanceof View))
                        super.loadUrl("javascript:localStorage.clear()");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, "javascript:localStorage.clear()");
                    final String url = Constants.HTMLFILE;
                    if (!((Object) this instanceof View))
                        super.loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                    return;
                }
                if (resultCode == RESULT_OK) resultjsonObject = new JSONObject();
                break;
            // A null intent returns without any callback; otherwise the paths the user kept in the
            // selector are passed to updateDbRecord, which deletes the rows that were dropped and
            // builds the reply.
            case 8705: //调用相册返回的相册图片数组
                if (intent == null) {
                    return;
                }

                final ArrayList<String> filesPath = intent.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
                resultjsonObject = updateDbRecord(filesPath);
                break;
            // RESULT_OK calls success with no payload and returns at once; RESULT_CANCELED sends
            // an object with "exit" true and then breaks with resultjsonObject still null.
            case 10103:
                if (resultCode == RESULT_OK) {
                    SignaPlugin.mCallbackContext.success();
                    return;
                } else if (resultCode == RESULT_CANCELED) {
                    JSONObject err = new JSONObject();
                    try {
                        err.put("exit", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SignaPlugin.mCallbackContext.success(err);
                }
                break;
        }


        // Every case that breaks ends up here: a built object goes back as success, while a null
        // object becomes "result error!" provided a callback context exists and the request code
        // is not 50.
        if (resultjsonObject != null) {

            Log.i("devlog123", "mCallbackContext:" + resultjsonObject.toString());
            SignaPlugin.mCallbackContext.success(resultjsonObject);
            mLogger.info("返回H5页面数据===========================");
            mLogger.info(resultjsonObject);
        } else if (requestCode != 50 && SignaPlugin.mCallbackContext != null) {
            SignaPlugin.mCallbackContext.error("result error!");
        }

    }

    /**
     * When a plugin starts the activity, keepRunning is forced on after its previous value is
     * saved, and the launch then goes through the plain Activity call, so the result always
     * arrives in onActivityResult above.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        this.activityResultKeepRunning = this.keepRunning;

        if (command != null) {
            this.keepRunning = true;
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * No plugin is recorded as the result target; results are routed through onActivityResult and
     * SignaPlugin.mCallbackContext instead.
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode,
                                  String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode,
                                   String[] permissions) {

    }

    /**
     * Reports every permission as granted without checking; the actual checks in this class are
     * hasPhotoPermissions and checkNeedPermission.
     */
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    // For广播接收
    public void registerMessageReceiver() {
        // Registered only by the instance started with the ShowLoginIndex action, and unregistered
        // in onDestroy; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        mMessageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        // Priority matters only for ordered broadcasts, where it makes this receiver run ahead of
        // lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // 保存数据到本地 广播
        filter.addAction(MESSAGE_SAVE_PIC_ACTION);
        ContextCompat.registerReceiver(this, mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Recognition runs on a new thread, and all three SDK callbacks write into the same
     * jsonObject. onRecognize and onImageProcessed each post what-code 108 with that object, so
     * handler may receive it twice, once after each field set is added.
     */
    private void recognize(final String path) {
        final JSONObject jsonObject = new JSONObject();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                BCRSDK.getInstance().RecognizeCard(path, new int[]{11, 5, 6}, true, true, new BCRSDK.ResultCallback() {
                    @Override
                    public boolean onRecognize(int originalCode, ContactInfo contactInfo) {
                        Log.i("devlog", "code:" + originalCode + "  ");
                        // A negative code adds no fields, but the object is still posted, so the
                        // native result screen opens even when nothing was recognized.
                        if (originalCode >= 0) {
                            ArrayList<ContactInfo.ContactItem> items = contactInfo.items;
                            // Item types are mapped as in getLabel (1 name, 2 email, 3 phone, 4
                            // company, 5 address); a phone is kept only when its subtype is 2, and
                            // a later item of the same type overwrites the earlier value.
                            for (ContactInfo.ContactItem item : items) {
                                if (item.type == 4) {
                                    ContactInfo.CompanyItem companyItem = (ContactInfo.CompanyItem) item;
                                    try {
                                        jsonObject.put("GrpName", companyItem.getCompany());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (item.type == 3) {
                                    ContactInfo.PhoneItem phoneItem = (ContactInfo.PhoneItem) item;
                                    if (phoneItem.getSubType() == 2) {
                                        try {
                                            jsonObject.put("tel", item.getValue());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (item.type == 2) {
                                    ContactInfo.EmailItem emailItem = (ContactInfo.EmailItem) item;
                                    try {
                                        jsonObject.put("Emails", emailItem.getValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (item.type == 1) {
                                    ContactInfo.NameItem nameItem = (ContactInfo.NameItem) item;
                                    try {
                                        jsonObject.put("Name", nameItem.getValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (item.type == 5) {
                                    ContactInfo.AddressItem addressItem = (ContactInfo.AddressItem) item;
                                    try {
                                        jsonObject.put("GrpAddress", addressItem.getAddress());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        Log.i("devlog", "jsonObject1:" + String.valueOf(jsonObject) + "  ");
                        // Results are passed to the main thread as a message because this callback
                        // runs on the worker thread started above.
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 108;
                        handler.sendMessage(message);
                        return true;
                    }

                    @Override
                    public boolean onReceivePrecisedResult(int originalCode, ContactInfo contactInfo) {
                        System.out.println("ePrecisedResult " + originalCode + " " + contactInfo);
                        if (originalCode >= 0) {
                            ArrayList<ContactInfo.ContactItem> items = contactInfo.items;
                            for (ContactInfo.ContactItem item : items) {
                                if (item.type == 4) {
                                    ContactInfo.CompanyItem companyItem = (ContactInfo.CompanyItem) item;
                                    try {
                                        jsonObject.put("Company", companyItem.getCompany());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (item.type == 3) {
                                    ContactInfo.PhoneItem phoneItem = (ContactInfo.PhoneItem) item;
                                    if (phoneItem.getSubType() == 2) {
                                        try {
                                            jsonObject.put("Phone", item.getValue());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        jsonObject.put(getLabel(item.type), item.getValue());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onImageProcessed(int code, String imagePath) {

                        try {
                            jsonObject.put("path", imagePath);
                            Log.i("devlog", "jsonObject2:" + String.valueOf(jsonObject) + "  ");
                            Message message = new Message();
                            message.obj = jsonObject;
                            message.what = 108;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();


    }

    /**
     * Converts a contact item type into the JSON key used by onReceivePrecisedResult; 10 and any
     * number outside 1 to 9 and 11 give an empty string.
     */
    String getLabel(int type) {
        String label = "";
        switch (type) {


            case 1:
                label = "Name";
                break;
            case 2:
                label = "Email";
                break;
            case 3:
                label = "Phone";
                break;
            case 4:
                label = "Company";
                break;
            case 5:
                label = "Addr";
                break;
            case 6:
                label = "Web";
                break;
            case 7:
                label = "IM";
                break;
            case 8:
                label = "Event";
                break;
            case 9:
                label = "SNS";
                break;


            case 11:
                label = "NickName";
                break;
        }
        return label;
    }
    /**
     * 删除掉选中图片之外的所有图片，实现多选的功能
     *
     * @param selectedPhotos 相册中保留的图片路径
     */
    private JSONObject updateDbRecord(ArrayList<String> selectedPhotos) {
        // 数据库中已存在的
        String prtNum = "";
        // Reconciles the stored rows for the current prtNum and imgType with the paths still
        // selected in the image selector, then returns the count and the last remaining image.
        String imgType = "";
        JSONObject resultjsonObject = new JSONObject();
        // If either key is missing, both stay empty strings, and the query below then looks for
        // rows with empty type and prtNum values.
        try {
            prtNum = MyApplication.jsonObject.getString("prtNum");
            imgType = MyApplication.jsonObject.getString("imgType");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
        QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
        qb.where(UpfileDao.Properties.PicType.eq(imgType), UpfileDao.Properties.PrtNum.eq(prtNum));

        List<Upfile> list = qb.list();  // 已存在的
        // Rows are removed from this copy while the loop walks the original list, so indexes in
        // the loop stay valid.
        ArrayList<Upfile> tmpUpFile = new ArrayList<>();
        tmpUpFile.addAll(list);
        // 将图片同步到 list和数据库中
        for (int i = 0; i < list.size(); i++) {
            Upfile upfile = list.get(i);
            String picPath = upfile.getPicPath();

            // 如果不存在，删掉
            if (selectedPhotos.size() == 0) {
                upfileDao.delete(upfile);
                tmpUpFile.remove(upfile);
            } else if (!selectedPhotos.contains(picPath)) {
                upfileDao.delete(upfile);
                tmpUpFile.remove(upfile);
            }
        }
        // 有图片的情形, 取图片返回最后一张图片及数据
        if (tmpUpFile.size() != 0) {
            Bitmap photo = CommonUtils.getBitmapFromFile(tmpUpFile.get(tmpUpFile.size() - 1).getPicPath(), 800,
                    800);
            String signMinImg = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(photo));
            try {
                resultjsonObject.put("imgType", imgType);
                resultjsonObject.put("number", String.valueOf(tmpUpFile.size()));
                resultjsonObject.put("signMinImg", signMinImg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 没有图片 number：0
            try {
                resultjsonObject.put("imgType", imgType);
                resultjsonObject.put("number", "0");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultjsonObject;
    }

    /**
     * H5 发过来的图片数据存到文件夹
     *
     * @throws IOException
     * @throws JSONException
     */
    private void savePicToLocal() throws IOException, JSONException {
        // Takes the batch of Base64 images that the H5 side placed in MyApplication.jsonArray;
        // with no batch the plugin receives "success" false and nothing is written.
        JSONArray jsonArray = MyApplication.jsonArray;
        Log.d(TAG, "savePicToLocal: -----" + jsonArray);
        if (jsonArray == null) {
            JSONObject jo = new JSONObject();
            jo.put("success", false);
            SignaPlugin.mCallbackContext.success(jo);
            return;
        }

        // 遍历
        int jsonLength = jsonArray.length();
        JSONObject jo;
        UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
        String prtNum;
        String imgType;
        String imgID;
        String uuid;
        // Every element must hold imgType, imgID, prtNum and baseImage; a missing key throws
        // JSONException out of this method, elements already handled stay saved, jsonArray is not
        // cleared and no callback is sent.
        for (int i = 0; i < jsonLength; i++) {
            jo = (JSONObject) jsonArray.get(i);
            imgType = jo.getString("imgType");
            Upfile upfile = new Upfile();
            imgID = jo.getString("imgID");
            prtNum = jo.getString("prtNum");

            // The bank-card rule applies only when imgType is exactly "04" and the element has an
            // "isBankOcr" key. Because "04" is only two characters, it never matches the prefix
            // rule and reaches the single-picture deletion only through this flag.
            boolean isBankOcr = false;
            if ("04".equals(imgType) && jo.has("isBankOcr")) {
                isBankOcr = true;
            }

            // 判断图片保存时候唯一性: key=prtNum+imgType
            if (imgType.length() > 2) {
                String preImageType = imgType.substring(0, 2);
                if (preImageType.equals("01") || preImageType.equals("02") || preImageType.equals("03") || preImageType.equals("08") || preImageType.equals("09")) {
                    remainOnePic(upfileDao, imgType, prtNum);
                }
            } else if ("04".equals(imgType) && isBankOcr) {
                remainOnePic(upfileDao, imgType, prtNum);
            }

            // base64 转化为图片后存到本地数据库
            uuid = UUID.randomUUID().toString();
            String baseImage = jo.getString("baseImage");
            // An empty image string is skipped with no row added, while still counting as
            // processed for the final success reply.
            if (baseImage != null && !"".equals(baseImage)) {
                CommonUtils.getBitmapFromBase64(baseImage, Constants.SIGN_PATH, uuid);
                upfile.setPicPath(Constants.SIGN_PATH + uuid);
                Log.d("wx", "savePicToLocal: -----path==" + uuid);
                upfile.setUporNot("false");
                upfile.setPicNo(imgID);
                upfile.setPicType(imgType);
                upfile.setPrtNum(prtNum);
                upfile.setMakeDate(DateUtil.getTimeString());
                upfileDao.insertOrReplace(upfile);  //保存到数据库
            }
        }

        // Clearing the static batch before replying makes a later broadcast without new data
        // answer "success" false instead of saving the same images twice.
        MyApplication.jsonArray = null;
        jo = new JSONObject();
        jo.put("success", true);
        SignaPlugin.mCallbackContext.success(jo);
    }

    /**
     * 在数据库insert图片前删除同类型的已有图片，只保留新的一张
     *
     * @param upfileDao
     * @param use
     */
    private void remainOnePic(UpfileDao upfileDao, String use, String prtNum) {
        // 去数据库
        QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
        // Matches rows on both picture type and prtNum, so pictures of the same type stored for
        // other prtNum values are kept.
        qb.where(UpfileDao.Properties.PicType.eq(use), UpfileDao.Properties.PrtNum.eq(prtNum));

        List<Upfile> list = qb.list();

        // 删除数据库记录和对应文件
        for (Upfile up : list) {
            // Each row is deleted together with its image file; the return value of File.delete is
            // ignored, so a file that is already missing does not stop the loop.
            upfileDao.delete(up);
            File delFile = new File(up.getPicPath());
            delFile.delete();
        }
    }

    /**
     * Sets isForeground before super.onResume, so it is already true while the superclass resume
     * runs.
     */
    @Override
    protected void onResume() {
        // 埋点:Activity onResume生命周期开始
        NBSAppInstrumentation.activityResumeBeginIns(this);

        isForeground = true;
        super.onResume();

        // 埋点:Activity onResume生命周期结束
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Clears isForeground before the superclass pause.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: -------");
        isForeground = false;
        super.onPause();
    }

    /**
     * mMessageReceiver is null in instances that never registered it; the IllegalArgumentException
     * thrown for a receiver that is not registered is caught so destruction always reaches
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy: -------");

        try {
            if (mMessageReceiver != null) {
                unregisterReceiver(mMessageReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // 埋点:Activity onStop生命周期开始
        NBSAppInstrumentation.activityStop(this);

        super.onStop();
    }

    /**
     * Created on the thread that creates the activity, the main thread, so worker threads use it
     * to get back onto the UI thread; each what-code is one step of the version, upgrade, login or
     * recognition flows.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Upgrade finished or resources updated: the index page is reloaded so it picks up
                // the new files.
                case Constants.UPGRADE_SUCCESS:
                case 100: {

                    final String url = Constants.HTMLFILE;

                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, url);
                    break;
                }
                // Stores an empty RE_Version before reloading the index, so the stored resource
                // version no longer matches any real version.
                case Constants.ERROR: {
                    SharedPreferences sp = MyApplication.getInstance()
                            .getSharedPreferences();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("RE_Version", "");
                    editor.commit();
                    final String url = Constants.HTMLFILE;
                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl(url);
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, url);
                    break;
                }
                case 101: {
                    errorDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                    break;
                }

                // Reply to a resource-version check that found nothing newer: the plugin receives
                // "success" true and a short toast is shown.
                case 102: {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("success", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SignaPlugin.mCallbackContext.success(jo);
                    Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Posted by checkAppVersion with the download address as msg.obj when the server
                // flag is "1".
                case 103:
                    openInBrowser((String) msg.obj);
                    break;
                // Opens the login index for a result with request code 107, so whatever that
                // activity returns is handled by the SHOW_LOGIN_INDEX case in onActivityResult.
                case 104: {
                    //登入界面
                    Intent intent = new Intent("android.intent.action.ShowLoginIndex");
                    startActivityForResult(intent, SHOW_LOGIN_INDEX);

                    break;
                }

                // Logout: the same localStorage keys as in the ShowBCInfo case are cleared before
                // the login index is started, this time without waiting for a result.
                case 105: {//注销
                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl("javascript:localStorage.removeItem('UserCode')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('UserCode')");
                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl("javascript:localStorage.removeItem('PassWord')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('PassWord')");
                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl("javascript:localStorage.setItem('RemenberMe',\"0\")");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.setItem('RemenberMe',\"0\")");
                    if (!((Object) MainActivity.this instanceof View))
                        loadUrl("javascript:localStorage.removeItem('FirstLogin')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('FirstLogin')");
                    Intent intent = new Intent("android.intent.action.ShowLoginIndex");
                    startActivity(intent);
                    break;
                }

                // Shows a warning dialog with the "error" text from the message bundle, which
                // checkAppVersion sets for HTTP and network failures.
                case 106:
                    errorDialog = new SweetAlertDialog(MainActivity.this,
                            SweetAlertDialog.WARNING_TYPE);
                    errorDialog.setContentText(msg.getData().getString("error"), "", "");
                    errorDialog.show();
                    break;
                case 107:
                    checkAppVersion();
                    break;

                // Opens PWPluginNativeActivity and passes the recognition JSON to its static
                // pwHandler as what-code 1024. The message is sent right after startActivity,
                // before that activity has been created, so it depends on pwHandler already
                // existing.
                case 108:// 名片识别结果
                    startActivity(new Intent(MainActivity.this, PWPluginNativeActivity.class));
                    Message message = new Message();
                    message.obj = msg.obj;
                    message.what = 1024;
                    PWPluginNativeActivity.pwHandler.sendMessage(message);
                    break;
                // The native result screen returns a JSON string here; "exit" is set to "false"
                // before it is sent to the plugin, and a parse failure sends nothing.
                case Constants.PW_result:

                    String rejson_pw = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(rejson_pw);
                        jsonObject.put("exit", "false");
                        Log.i("exit", jsonObject.toString());
                        SignaPlugin.mCallbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };


    /**
     * Unpacks the bundled web resources when no version has been stored (default "000"), when
     * CompareStringVersion reports the bundled version against the stored one, or when the stored
     * app version differs from the one hard-coded here. A first install has no preference, so it
     * always unpacks; unzipResourceFile then writes both values, so later starts skip it.
     */
    public void checkResourceVersion() {

        SharedPreferences sp = MyApplication.getInstance()
                .getSharedPreferences();
        String version = sp.getString("RE_Version", "000");
        String appVersion = sp.getString("App_Version", "");

        mLogger.debug("checkResourceVersion============" + version + "=====" + appVersion);

        if (version.equals("000") || CommonUtils.CompareStringVersion(getWWWRVersion(), version) || !appVersion.equals("1.37"))
            unzipResourceFile();
    }

    /**
     * 更新静态文件资源
     */
    public void updateResourceVersion() {

        // A version of "000" means the bundle must be unpacked locally with no network call; any
        // other version is sent to the server, which decides whether to download updates.
        String version = CommonUtils.getVersion();

        mLogger.info("UpdataResourceVersion==========当前版本号:" + version);

        if ("000".equals(version)) {
            unzipResourceFile();
        } else {

            final String URL = Constants.CHECK_RESOURCE_VERSION
                    + "?Version=" + version;
            mLogger.info("请求更新版本 url" + URL);

            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);

                    // A 10-second limit for connecting and writing and 20 seconds for reading;
                    // hitting a limit throws IOException, which is reported as what-code 101.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS);
                    OkHttpClient mOkHttpClient;
                    if (!(builder instanceof OkHttpClient.Builder))
                        mOkHttpClient = builder.build();
                    else
                        mOkHttpClient = NBSOkHttp3Instrumentation.builderInit(builder);

                    // The version travels in the URL query string, so the POST body is an empty
                    // form.
                    RequestBody formBody = new FormBody.Builder().build();
                    final Request request = new Request.Builder().url(URL)
                            .post(formBody).build();
                    try {
                        Response response = mOkHttpClient.newCall(request)
                                .execute();
                        if (response.isSuccessful()) {
                            String callback = response.body().string();

                            // A reply of exactly "0" means nothing newer exists; any other body is
                            // parsed as JSON with "url" and "version" keys.
                            if (callback.equals("0")) {

                                Message msg = new Message();
                                msg.what = 102;
                                handler.sendMessage(msg);
                            } else {
                                try {
                                    JSONObject jo = new JSONObject(callback);
                                    String url = jo.getString("url");
                                    String version = jo.getString("version");

                                    mLogger.info("-------- 获取版本和地址------");
                                    mLogger.info(url);
                                    mLogger.info(version);
                                    mLogger.info("---------------------------");

                                    boolean isSuccess = false;
                                    // Several download addresses are joined by "@#"; for example
                                    // "a@#b" is split into ["a", "b"] and downloaded in that
                                    // order.
                                    String urls[] = url.split("@#");
                                    for (int i = 0; i < urls.length; i++) {
                                        isSuccess = CommonUtils.upDatafile(urls[i], handler, mContext);
                                        // The first failed download ends the thread without
                                        // storing the new version or posting a message; the
                                        // instrumentation end call is made first so it stays
                                        // paired with the start call.
                                        if (!isSuccess) {
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                            return;
                                        }
                                    }

                                    // The new version is stored only after every download
                                    // succeeded, and only then is the reload (what-code 100)
                                    // posted.
                                    SharedPreferences sp = MyApplication
                                            .getInstance()
                                            .getSharedPreferences();
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("RE_Version", version);
                                    editor.commit();
                                    Message msg = new Message();
                                    msg.what = 100;
                                    handler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 101;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 101;
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "系统更新失败，请重新打开系统进行更新！");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "系统更新失败，请重新打开系统进行更新！");
                        msg.setData(bundle);
                        msg.what = 101;
                        handler.sendMessage(msg);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }

            }).start();
        }

    }

    /**
     * Copies the asset wwww.zip into internal files and unpacks it there on the calling thread,
     * then records the bundled resource version and the hard-coded app version so
     * checkResourceVersion can skip the next unpack.
     */
    private void unzipResourceFile() {

        mLogger.debug("unzipResourceFile============");
        SharedPreferences sp = MyApplication.getInstance()
                .getSharedPreferences();

        CommonUtils.copyFile("wwww.zip", mContext);
        CommonUtils.Unzip(mContext.getFilesDir() + "/wwww.zip",
                mContext.getFilesDir() + File.separator, true);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("RE_Version", getWWWRVersion());
        editor.putString("App_Version", "1.37");
        editor.commit();
    }

    /**
     * Trimmed so stray whitespace or a trailing newline in the bundled version text does not
     * affect the comparisons in checkResourceVersion or the stored RE_Version.
     */
    public String getWWWRVersion() {

        String result = CommonUtils.getWWWRVersion(mContext);
        return result.trim();
    }

    /**
     * Shares a web page to a WeChat chat session; any missing key stays null and is passed on as
     * null. A custom thumbnail is downloaded on a new thread, which also sends the request, while
     * the app icon is used at once when no image URL is given.
     */
    private void shareWeChat(JSONObject jsonObject) {
        IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), Constants.WE_CHAT_APP_KEY, true);
        api.registerApp(Constants.WE_CHAT_APP_KEY);

        String title = null;
        String des = null;
        String url = null;
        String imageUrl = null;
        try {
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            des = jsonObject.getString("des");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            imageUrl = jsonObject.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        if (imageUrl != null && !imageUrl.equals("")) {
            final String finalImageUrl = imageUrl;
            new Thread(() -> {
                Bitmap image = WechatPluginUtils.getURLBitmap(finalImageUrl);
                // The thumbnail is always 80x80, whatever the source's aspect ratio, and the
                // downloaded original is recycled once it has been scaled.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 80, 80, true);
                msg.setThumbImage(thumbBmp);
                image.recycle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }).start();
        } else {

            Bitmap image = NBSBitmapFactoryInstrumentation.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_luncher_zhujiang);
            msg.setThumbImage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    //分享QQ
    private void shareToQQ(JSONObject jsonObject) {

        // Shares a link to QQ with title, summary and target URL taken from the JSON; the image
        // list always holds one fixed address.
        Tencent mTencent = Tencent.createInstance(Constants.QQ_APP_ID,getApplicationContext());
        StatConfig.setAppKey(this, "YOUR_MTA_APP_KEY");
        String title = null;
        String des = null;
        String url = null;
        try {
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            des = jsonObject.getString("des");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String imageUrl = "https://assets.example/app_icon.png";
        // 分享:声明参数的Bundle对象
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", des);
        params.putString("targetUrl", url);
        ArrayList<String> imageList = new ArrayList<String>();
        imageList.add(imageUrl);
        params.putStringArrayList("imageUrl", imageList);
        // Completion sends an empty success and cancelling sends "exit" true, while an error is
        // only logged, so the H5 caller gets no reply in that case.
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                SignaPlugin.mCallbackContext.success();
            }

            @Override
            public void onError(UiError uiError) {
                mLogger.error("分享QQ错误" + uiError.errorMessage);
                mLogger.error(uiError.errorCode);
            }

            @Override
            public void onCancel() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("exit", true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                SignaPlugin.mCallbackContext.success(jo);
            }
        });
    }


    /**
     * Appends the current time in milliseconds to the type, for example "webpage" followed by the
     * millisecond count, so separate share requests get distinct transaction ids.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Ignores its argument and ends the whole process immediately with System.exit(0).
     */
    public static void promptExit(final Context con) {

        System.exit(0);
    }

    /**
     * The client is built on the calling thread and the request runs on a new thread; the form
     * posts the hard-coded app version with operator CheckAppVer and AppType Android to
     * Constants.SYN_CUSTOMERS.
     */
    public void checkAppVersion() {

        mLogger.info("现在的版本" + "1.37");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient;
        if (!(builder instanceof OkHttpClient.Builder))
            mOkHttpClient = builder.build();
        else
            mOkHttpClient = NBSOkHttp3Instrumentation.builderInit(builder);

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                RequestBody formBody = new FormBody.Builder()
                        .add("AppVersion", "1.37")
                        .add("operator", "CheckAppVer")
                        .add("AppType", "Android").build();
                final Request request = new Request.Builder().url(Constants.SYN_CUSTOMERS)
                        .post(formBody).build();

                try {
                    Response response = mOkHttpClient.newCall(request)
                            .execute();
                    if (response.isSuccessful()) {
                        String callback = response.body().string();
                        JSONObject jo = null;
                        String flag = null;
                        mLogger.info("返回的数据" + callback);
                        try {
                            jo = new JSONObject(callback);
                            flag = jo.getString("Flag");

                            // Flag "0" posts what-code 104 (open the login index) and "1" posts
                            // 103 with DownLoadUrl; any other flag or a JSON error posts nothing,
                            // so the user stays on the welcome page.
                            if (flag.equals("0")) { //不需要更新
                                Message msg = new Message();
                                msg.what = 104;
                                handler.sendMessage(msg);
                            } else if (flag.equals("1")) { // 需要更新
                                String url = jo.getString("DownLoadUrl");
                                Message msg = new Message();
                                msg.what = 103;
                                msg.obj = url;
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-2xx reply and an I/O failure both post what-code 106 with an error
                        // text for the warning dialog, each with its own wording.
                        Message msg = new Message();
                        msg.what = 106;
                        Bundle bundle = new Bundle();
                        bundle.putString("error", "系统更新失败，请重新打开系统进行更新！");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mLogger.error(e.getMessage());
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "系统更新失败，请检查网络是否正常！");
                    msg.setData(bundle);
                    msg.what = 106;
                    handler.sendMessage(msg);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }


    /**
     * 检查方法
     */
    public void checkNeedPermission() {

        // 检查权限
        boolean isAllGranted = true;
        // Stops at the first permission that is not granted, then requests all four together, so
        // the user is asked about every permission in one request.
        for (String permission : NEED_PERMISSIONS) {
            int check = ContextCompat.checkSelfPermission(this, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        // 判断权限状态
        if (!isAllGranted) {
            // 启动Android权限确认机制
            ActivityCompat.requestPermissions(this, NEED_PERMISSIONS,
                    REQUEST_NEED_PERMISSION);
        }
    }

    // 权限回调

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For the code used by checkNeedPermission, the app exits whenever the result array's
        // length differs from NEED_PERMISSIONS' four entries; an empty array, as returned when the
        // request is interrupted, ends the process.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NEED_PERMISSION) {
            if (grantResults.length != NEED_PERMISSIONS.length) {
                // 权限没有授权
                promptExit(mContext);
            }
        }
    }


    /**
     * Takes the photo with the system camera, which writes to Constants.CameraPath through a
     * FileProvider URI, so the file must exist first; it is created here when missing.
     */
    public void takePhotoByNative(String imgType, String direction) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File mPhotoFile = new File(Constants.CameraPath);
        if(!mPhotoFile.exists()) {
            try {
                mPhotoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = FileProvider.getUriForFile(this, "com.sylarix.zhujiang.fileprovider", mPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Direction "2" passes 2 in the camerasensortype extra and any other value passes 1; only
        // camera apps that read this extra are affected by it.
        if (direction.equals("2")) {
            intent.putExtra("camerasensortype", 2);
        } else {
            intent.putExtra("camerasensortype", 1);
        }
        // OtherClaims uses request code 110 and every other type uses 108; onActivityResult treats
        // both the same and tells them apart only through imgType.
        if(imgType.equals("OtherClaims")) {
            startActivityForResult(intent, 110);
        } else {
            startActivityForResult(intent, 108);
        }

    }

    /**
     * Gallery pick with request code 107, the same value as SHOW_LOGIN_INDEX, so the picked image
     * is handled by that case in onActivityResult.
     */
    public void getPicture() {
        int REQ_CODE_PICK = 107;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_CODE_PICK);
    }

    public boolean hasPhotoPermissions() {

        // Returns false as soon as any of camera, read or write storage is denied; it never asks
        // for them, so callers just skip the action.
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            granted = false;
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            granted = false;
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            granted = false;
        }

        return granted;
    }

    /**
     * 浏览器启动
     *
     * @param url
     */
    public void openInBrowser(String url) {
        // ACTION_VIEW lets the system pick an app for the URL; if none can handle it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        startActivity(intent);
    }

    /**
     * 显示指定的页面数据
     *
     * @param results
     */
    private void loadPluginWebViewResult(String results) {
        // Empty or null payloads are ignored; absolute http, https and file URLs are loaded as
        // they are.
        if (results == null || results.length() == 0) {
            return;
        }

        // http
        if (results.startsWith("http://") || results.startsWith("https://") || results.startsWith("file://")) {
            if (!((Object) this instanceof View))
                loadUrl(results);
            else
                NBSWebLoadInstrument.loadUrl((View) (Object) this, results);
            return;
        }

        // content
        if (results.startsWith("base://") && results.length() > 7) {
            final String url = Constants.HTMLFILE + results.substring(7);
            if (!((Object) this instanceof View))
                loadUrl(url);
            else
                NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
            return;
        }

        // 相对路径
        String currentUrl = null;
        if (appView != null) {
            currentUrl = appView.getUrl();
        }

        // A relative payload is appended to the current URL as a plain string with no slash added,
        // so "#/a" after ".../index.html" gives ".../index.html#/a".
        if (currentUrl != null && currentUrl.length() > 0) {
            final String url = currentUrl + results;
            if (!((Object) this instanceof View))
                loadUrl(url);
            else
                NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
        } else {
            if (!((Object) this instanceof View))
                loadUrl(results);
            else
                NBSWebLoadInstrument.loadUrl((View) (Object) this, results);
        }
    }

    /**
     * 执行javascript
     *
     * @param results
     */
    private void execPluginWebViewResult(String results) {
        // Runs script in the current page: a payload that already starts with "javascript:" is
        // loaded as it is, otherwise the prefix is added, so "alert(1)" becomes
        // "javascript:alert(1)".
        if (results == null || results.length() == 0) {
            return;
        }

        if (results.startsWith("javascript:")) {
            if (!((Object) this instanceof View))
                loadUrl(results);
            else
                NBSWebLoadInstrument.loadUrl((View) (Object) this, results);
            return;
        }

        final String url = "javascript:" + results;
        if (!((Object) this instanceof View))
            loadUrl(url);
        else
            NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
    }

    /**
     * Receives upload progress from UpfileService, keeps the progress dialog and
     * Constants.UP_FILE_STATUS in step with it, and answers the plugin once the upload ends.
     */
    private class MyResultReceiver implements UpfileResultReceiver.Receiver {

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == UpfileService.RESULT_OK) {

                int total = resultData.getInt("total");
                int last = resultData.getInt("last");
                // While last is below total, the dialog shows both numbers and UP_FILE_STATUS
                // stays true; for example total 5 and last 3 show progress, and last 5 closes the
                // dialog and sends "status" "0".
                if (last < total) {
                    uPSweetAlertDialog.setContentText(MainActivity.mContext.getString(R.string.dialog_upfile_before) + "+" +
                            MainActivity.mContext.getString(R.string.dialog_upfile_middle) + "-" +
                            MainActivity.mContext.getString(R.string.dialog_upfile_last), String.valueOf(total), String.valueOf(last));
                    if (Constants.DIALOG_SHOW) {
                        uPSweetAlertDialog.show();
                    }
                    Constants.UP_FILE_STATUS = true;
                } else if (last == total) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("success", true);
                        jsonObject.put("status", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    uPSweetAlertDialog.dismiss();
                    SignaPlugin.mCallbackContext.success(jsonObject);
                    mLogger.info("文件上传完成");
                    Constants.UP_FILE_STATUS = false;
                }
            } else if (resultCode == UpfileService.RESULT_ERROR) {

                // An error on the final file (last equal to total) closes and drops the dialog and
                // reports "success" false; an error on an earlier file only shows a toast naming
                // the failed index.
                String error = resultData.getString("error");
                int total = resultData.getInt("total");
                int last = resultData.getInt("last");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("success", false);
                    mLogger.info("---> put success error");
                    jsonObject.put("error", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (total == last) {
                    Constants.UP_FILE_STATUS = false;
                    uPSweetAlertDialog.dismiss();
                    uPSweetAlertDialog = null;
                    SignaPlugin.mCallbackContext.success(jsonObject);
                } else {
                    String tip = error + ",第" + last + "上传失败。";
                    Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == UpfileService.RESULT_BREAK) {
                // A broken upload stops the flow at once: toast, dialog closed, UP_FILE_STATUS
                // cleared and "success" false sent to the plugin.
                final String error = resultData.getString("error");
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

                uPSweetAlertDialog.dismiss();
                Constants.UP_FILE_STATUS = false;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("success", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SignaPlugin.mCallbackContext.success(jsonObject);
            } else if (resultCode == UpfileService.RESULT_OK_NO) {

                // Sends "status" "1" with "success" true, so the H5 side can tell this ending
                // apart from a finished upload, which sends "status" "0".
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("success", true);
                    jsonObject.put("status", "1");
                    SignaPlugin.mCallbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * for 接收自己定义的广播消息
     * 广播的传入参数请以【"come"="xxxPlugin"】作为每个model的标识
     */
    @NBSInstrumented
    private class MessageReceiver extends BroadcastReceiver {

        /**
         * Shared across broadcasts; actions 3003, 3004, 3006 and 3007 overwrite it from the
         * "jsonobject" extra, and a failed parse leaves the previous value in place.
         */
        JSONObject jsonObject;
        // 埋点
        String urls = null;
        // 传入参数请以【"come"="xxxPlugin"】作为每个model的标识
        @Override
        public void onReceive(final Context context, Intent intent) {
            // "come" names the sending module and "action" picks the operation; an action extra
            // that is missing defaults to 0, which matches no case.
            mLogger.info("收到广播---------------------->" + intent);

            String come = intent.getStringExtra("come");
            String jsonstring = intent.getStringExtra("jsonobject");

            if ("SignaPlugin".equals(come)) {

                switch (intent.getIntExtra("action", 0)) {
                    // 初始化SDK
                    case 2000: {
                        // Starts SDK initialisation through initApp, which runs initOCR's
                        // background task.
                        initApp();
                        break;
                    }

                    // JPush 用户别名设置
                    case 2004: {
                        // 设置「用户名」为别名
                        JSONObject jp = null;
                        // The alias is taken from the "Alias" key of the JSON extra and passed to
                        // setJPush only when it is neither null nor empty.
                        String Alias = null;
                        try {
                            jp = new JSONObject(jsonstring);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            Alias = jp.getString("Alias");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (null != Alias && !"".equals(Alias))
                            setJPush(Alias);// 设置「用户名」为别名
                        break;
                    }

                    // 保存传入的参数
                    case 3003: {
                        // Keeps the parsed request in the receiver's field; a parse failure is
                        // logged and the previous value stays.
                        try {
                            jsonObject = new JSONObject(jsonstring);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mLogger.error("jsonobject 解析失败！！！");
                        }
                        break;
                    }

                    // 图片拍照
                    case 4000: {
                        // Reads the capture options only when camera and storage permissions are
                        // present; otherwise the broadcast is dropped with no plugin callback.
                        if (hasPhotoPermissions()) {
                            String imgType = intent.getStringExtra("imgType");
                            String direction = intent.getStringExtra("direction");
                            scaleFlag = intent.getStringExtra("scaleFlag");
                            takePhotoByNative(imgType, direction);
                        }
                        break;
                    }

                    // 选择相册图片
                    case 4001: {
                        // Opens the gallery only when hasPhotoPermissions passes, and its result
                        // comes back through request code 107.
                        if (hasPhotoPermissions()) {
                            getPicture();
                        }
                        break;
                    }

                    // 图片预览/删除
                    case 4007: {

                        // The DAO session cache is cleared first so the query returns current rows
                        // rather than cached entities. The selector opens with every stored path
                        // preselected and the maximum count set to that number, so the user can
                        // drop pictures but not exceed the stored count.
                        String imgType = intent.getStringExtra("imgType");
                        String prtNum = intent.getStringExtra("prtNum");

                        MyApplication.getInstance().getDaoSession().clear();
                        UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
                        QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
                        qb.where(UpfileDao.Properties.PicType.eq(imgType),
                                UpfileDao.Properties.PrtNum.eq(prtNum));
                        if (qb.list().size() == 0) {
                            Toast.makeText(MainActivity.this, "您还未选择图片！", Toast.LENGTH_SHORT).show();
                        } else {
                            List<Upfile> list = qb.list();
                            ArrayList<String> selectedPhotos = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                selectedPhotos.add(list.get(i).getPicPath());
                            }

                            ImageSelector.builder()
                                    .useCamera(true) // 设置是否使用拍照
                                    .setSingle(false) //设置是否单选
                                    .setMaxSelectCount(selectedPhotos.size()) // 图片的最大选择数量
                                    .setSelected(selectedPhotos) // 把已选的图片传入默认选中
                                    .start(MainActivity.this, 8705); // 打开相册
                        }
                        // 与浏览器启动共用后续处理
                        try {
                            // After the selector step this case also opens the "URL" from the JSON
                            // extra in a browser, as action 4005 does; a missing key is only
                            // logged.
                            String url = new JSONObject(jsonstring).getString("URL");
                            openInBrowser(url);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }

                    // 上传图片
                    case 3004: {

                        // Starts an upload of the stored pictures: a new UpfileResultReceiver is
                        // wired to the single shared MyResultReceiver and passed to UpfileService,
                        // with prtNum added only when present.
                        try {
                            jsonObject = new JSONObject(jsonstring);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mLogger.error("jsonobject 解析失败！！！");
                        }
                        String prtNum = null;
                        upfileReceiver = new UpfileResultReceiver(new Handler());

                        if (resultReceiver == null) {
                            resultReceiver = new MyResultReceiver();
                        }
                        upfileReceiver.setReceiver(resultReceiver);

                        try {
                            prtNum = jsonObject.getString("prtNum");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, mContext, UpfileService.class);
                        serviceIntent.putExtra("receiver", upfileReceiver);
                        if (prtNum != null)
                            serviceIntent.putExtra("prtNum", prtNum);
                        mContext.startService(serviceIntent);

                        // The dialog is created here but shown only by action 3005 or by the first
                        // progress report with Constants.DIALOG_SHOW set; MyResultReceiver expects
                        // it to be non-null when results arrive.
                        uPSweetAlertDialog = new SweetAlertDialog(mContext, 6);
                        break;
                    }

                    // Shows the upload dialog created by action 3004; before any upload, the
                    // dialog is null and nothing happens.
                    case 3005: {

                        if (uPSweetAlertDialog != null) {
                            uPSweetAlertDialog.show();
                        }
                        break;
                    }
                    // Parses the share data and passes it to shareWeChat; if parsing fails, the
                    // previous value of jsonObject is shared.
                    case 3006: {
                        try {
                            jsonObject = new JSONObject(jsonstring);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        shareWeChat(jsonObject);

                        break;
                    }

                    // Same pattern for QQ: a failed parse leaves the old jsonObject, which is then
                    // passed to shareToQQ.
                    case 3007: {//分享QQ
                        try {
                            jsonObject = new JSONObject(jsonstring);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        shareToQQ(jsonObject);
                        break;
                    }

                    // Logout from the page: the same login keys are cleared in localStorage as in
                    // handler case 105, but the index is reloaded here instead of starting the
                    // login activity.
                    case 3008: {
                        if (!((Object) MainActivity.this instanceof View))
                            loadUrl("javascript:localStorage.removeItem('UserCode')");
                        else
                            NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('UserCode')");
                        if (!((Object) MainActivity.this instanceof View))
                            loadUrl("javascript:localStorage.removeItem('PassWord')");
                        else
                            NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('PassWord')");
                        if (!((Object) MainActivity.this instanceof View))
                            loadUrl("javascript:localStorage.setItem('RemenberMe',\"0\")");
                        else
                            NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.setItem('RemenberMe',\"0\")");
                        if (!((Object) MainActivity.this instanceof View))
                            loadUrl("javascript:localStorage.removeItem('FirstLogin')");
                        else
                            NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, "javascript:localStorage.removeItem('FirstLogin')");
                        String url = Constants.HTMLFILE;
                        if (!((Object) MainActivity.this instanceof View))
                            loadUrl(url);
                        else
                            NBSWebLoadInstrument.loadUrl((View) (Object) MainActivity.this, url);
                        break;
                    }

                    // Opens the "URL" value from the JSON extra in an external browser; a missing
                    // key or bad JSON is only logged.
                    case 4005://浏览器启动
                    {

                        try {
                            String url = new JSONObject(jsonstring).getString("URL");
                            openInBrowser(url);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    }

                    // Saves the image batch from MyApplication.jsonArray; I/O and JSON failures
                    // are printed only, so in those cases the plugin gets no reply.
                    case 5000: {//数据保存到本地
                        try {
                            savePicToLocal();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    // Appends the "url" extra to urls when present.
                    case 10000: {  //日志埋点

                        String url = intent.getStringExtra("url");
                        if (url != null) {
                            if (urls != null) {
                                urls = urls + "@#" + url;
                            } else {
                                urls = url;
                            }
                        }
                        intent.getStringExtra("systime");


                        break;
                    }
                }
            } else if ("PluginWebViewActivity".equals(come)) {
                // Payloads from PluginWebViewActivity: 60031 navigates this web view to a URL and
                // 60032 runs script in it.
                int action = intent.getIntExtra("action", 0);
                String results = intent.getStringExtra("payload");

                switch (action) {
                    case 60031: {
                        loadPluginWebViewResult(results);
                        break;
                    }
                    case 60032: {
                        execPluginWebViewResult(results);
                        break;
                    }
                }
            }
        }
    }

    /**
     * JPush 别名设置
     *
     * @param deviceAlias 别名
     */
    public void setJPush(String deviceAlias) {

    }

    /**
     * Null-safe and idempotent: a null or already recycled bitmap is left alone, so the result
     * cases can call it on every bitmap without checking first.
     */
    public void recycleBitmap(Bitmap mb) {
        if (mb == null) {
            return;
        }
        if (!mb.isRecycled()) {
            mb.recycle();
        }
    }

    /**
     * Reports each touch event to the gesture instrumentation before normal dispatch, and returns
     * the superclass result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Records the key code for instrumentation, and key handling itself stays with the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 埋点:监听onKeyDown事件
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Instrumentation calls bracket super.onRestart so the restart step is timed on its own.
     */
    @Override
    public void onRestart() {
        // 埋点:Activity onRestart生命周期开始
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();

        // 埋点:Activity onRestart生命周期结束
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
