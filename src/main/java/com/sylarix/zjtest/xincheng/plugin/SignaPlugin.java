/*
 * Bridges numeric action codes sent from the H5 pages into native work. execute matches the action
 * string and does one of three things: answers at once, forwards the request to MainActivity as a
 * broadcast carrying "come", "action" and a JSON payload, or starts another activity for a result.
 * Actions that need runtime permissions go through requestPermissions, which keeps a single
 * pending callback and runs it once every listed permission is held. Replies travel through the
 * static mCallbackContext, which every execute call overwrites, so late results from the signature
 * dialog, photo capture or permission prompt answer the most recent request. The class also keeps
 * the local customer and user tables in step with the server through a paged sync on background
 * threads. It opens web pages either in a separate activity or in a dialog holding its own
 * WebView, with a script bridge back to the main view.
 */
package com.sylarix.zjtest.xincheng.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.plugin.PhotoObj;
import cn.org.bjca.anysign.android.api.plugin.SignPluginAPI;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;

import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.sylarix.zjtest.MainActivity;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.LockPattern.views.LockSetUpActivity;
import com.sylarix.zjtest.xincheng.customer.ui.CustomerMainActivity;
import com.sylarix.zjtest.xincheng.db.Customer;
import com.sylarix.zjtest.xincheng.db.CustomerDao;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;
import com.sylarix.zjtest.xincheng.db.User;
import com.sylarix.zjtest.xincheng.db.UserDao;
import com.sylarix.zjtest.xincheng.ocr.ShowBCInfoActivity;
import com.sylarix.zjtest.xincheng.ocr.ShowBusiCInfoActivity;
import com.sylarix.zjtest.xincheng.ocr.ShowIdInfActivity;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;
import com.sylarix.zjtest.xincheng.utils.DateUtil;
import com.sylarix.zjtest.xincheng.utils.InAppBrowserClient;
import com.sylarix.zjtest.xincheng.utils.WechatPluginUtils;
import com.sylarix.zjtest.xincheng.webview.PluginWebViewActivity;
import com.sylarix.zjtest.xincheng.webview.PluginWebViewOptions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.inappbrowser.FullScreenInAppChromeClient;
import org.apache.cordova.inappbrowser.InAppBrowserDialog;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every execute call from its Cordova view, so its fields carry state from one
 * call to the next. The browser dialog fields further down are only set once showWebPage has run.
 */
@NBSInstrumented
public class SignaPlugin extends CordovaPlugin {

    /**
     * Tag for the browser-routing log lines written by openNewWebview and openExternal.
     */
    protected static final String LOG_TAG = "InAppBrowser";
    /**
     * The literal text a page sends for an absent argument. openNewWebview treats it like an empty
     * target, and parseFeature returns null for it instead of a map.
     */
    private static final String NULL = "null";
    private static final String SELF = "_self";
    private static final String SYSTEM = "_system";
    private static final String BLANK = "_blank";
    /**
     * Keys looked up in the feature map built by parseFeature. For example "location=no,zoom=yes"
     * yields location false and zoom true. buildPluginWebViewOptions and showWebPage read these
     * keys, each with its own default.
     */
    private static final String LOCATION = "location";
    private static final String ZOOM = "zoom";
    private static final String HIDDEN = "hidden";
    private static final String LOAD_START_EVENT = "loadstart";
    private static final String LOAD_STOP_EVENT = "loadstop";
    private static final String LOAD_ERROR_EVENT = "loaderror";
    private static final String EXIT_EVENT = "exit";
    private static final String HARDWARE_BACK_BUTTON = "hardwareback";
    private static final String MEDIA_PLAYBACK_REQUIRES_USER_ACTION = "mediaPlaybackRequiresUserAction";
    private static final String CLEAR_ALL_CACHE = "clearcache";
    private static final String CLEAR_SESSION_CACHE = "clearsessioncache";

    /**
     * Context of the most recent execute call. It is static and replaced on every call, so any
     * reply sent later from a listener or a background thread goes to whichever request came last.
     * A request that is still waiting loses its reply to any newer one.
     */
    public static CallbackContext mCallbackContext;
    private static final boolean USE_ACTIVITY_WEBVIEW = true;

    /**
     * WebView inside the browser dialog. It is null until showWebPage has run on the UI thread,
     * and goBack, canGoBack, goForward and navigate all rely on it being set.
     */
    private WebView inAppWebView;
    private EditText edittext;
    /**
     * The host Cordova view passed to initialize. Page reloads, the RebackAndroid call after a
     * photo, and scripts coming from the dialog's bridge all run in this view.
     */
    private CordovaWebView webView;

    /**
     * The one open browser dialog. showWebPage dismisses any earlier one before building a new
     * one, and closeDialog clears this field once the blank page has finished loading.
     */
    private InAppBrowserDialog dialog;

    /**
     * The last photo request after completionJs added its defaults, shared statically alongside
     * the copy kept in MyApplication.
     */
    public static JSONObject jsonObject;
    /**
     * Folder that signature images and stored photos are written to. Upfile paths are built from
     * the same constant, so the two must keep pointing at the same place.
     */
    String root_path = Constants.SIGN_PATH;

    Logger mlogger = Logger.getLogger("SignaPlugin");

    /**
     * Timestamp taken when action 2012 starts a customer sync.
     */
    String filedate = null;
    // Base64 of the last photo taken by the photo plugin, handed to H5 by action 4006
    private String signImagePhoto = "";
    // Single thread used to save long-pressed web images to the album
    private final ExecutorService saveImageThreadPool = Executors.newSingleThreadExecutor();

    // Default values for flags
    private boolean showLocationBar = true;
    /**
     * Browser options read by showWebPage. Each call resets location, zoom, hidden, media and
     * share to their defaults. Hardware back and the two cache flags keep whatever an earlier call
     * set, unless the new feature map names them.
     */
    private boolean showZoomControls = true;
    private boolean openWindowHidden = false;
    private boolean clearAllCache = false;
    private boolean clearSessionCache = false;
    private boolean hardwareBackButton = true;
    private boolean mediaPlaybackRequiresUserGesture = false;

    /**
     * Whether the dialog toolbar shows the share button. It is taken from the "isShare" feature
     * and is false otherwise.
     */
    private boolean shareShow ;

    /**
     * Files the bank card scanner writes its cropped and full images to. Both paths are fixed at
     * class load from the external storage root.
     */
    public static final String BANKCARD_TRIM_DIR = Environment.getExternalStorageDirectory() + "/trimedcard.jpg";
    public static final String BANKCARD_ORG_DIR = Environment.getExternalStorageDirectory() + "/origianlcard.jpg";
    /**
     * Output file of the last business card capture. It is static so the code handling that
     * capture's result can find the picture.
     */
    public static String mImagePath;

    // Request codes for the activities started by this plugin
    public final static int start_CustomerMainActivity = 100;
    public static final int start_ShowIdInfActivity = 104;
    public static final int start_ShowBCInfoActivity = 105;
    public static final int start_ShowBusiCInfoActivity = 106;
    public static final int start_LockSetUpActivity = 109;
    public static final int START_FULLSCREEN_LIVEWEB = 110;

    /**
     * One code for every permission prompt this plugin raises; onRequestPermissionResult ignores
     * any other code. Only one callback is kept, so the newest request is the one resumed.
     */
    private static final int REQUEST_CODE_PERMISSION = 10998;

    /**
     * Stores the host view in this class's own field, which the later page loads and bridge calls
     * read.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.webView = webView;
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return false if the 3003 parameters are invalid, otherwise true.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so helpers that answer later, on other threads or from listeners,
        // can reach this request.
        mCallbackContext = callbackContext;

        mlogger.info("H5\u9875\u9762\u8bf7\u6c42\u6570\u636e======================================");
        mlogger.info("\u8bf7\u6c42action\uff1a " + action);
        mlogger.info("\u8bf7\u6c42JSONArray\uff1a " + args);
        Log.d("wx", "execute: ---" + action + "\n" + args);
        // Action 2000 only signals MainActivity: the broadcast carries the origin tag and the
        // action number. The page gets an empty success immediately, before the receiver has done
        // anything.
        if (action.equals("2000")) {
            Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            intent.putExtra("come", "SignaPlugin");
            intent.putExtra("action", 2000);
            MyApplication.getInstance().sendBroadcast(intent);

            mCallbackContext.success();

        } else if (action.equals("2001")) {
            ((MainActivity) cordova.getActivity()).updateResourceVersion();
        } else if (action.equals("2002")) {
            // Opens the customer screen with the page's transfData. No reply is sent here.
            goCustomerfromH5(args);

        } else if (action.equals("2003")) {
        } else if (action.equals("2004")) {

            // Replaces the stored copy of the customer in the page's CustomInfo and reports the
            // outcome. A false result covers bad JSON, a null customer and any database error
            // alike.
            boolean iscustomerok = synCustomerfromH5(args);
            if (iscustomerok) {
                mCallbackContext.success();
            } else {
                mCallbackContext.error("\u540c\u6b65\u6570\u636e\u5931\u8d25\uff01");
                mlogger.error("\u540c\u6b65\u6570\u636e\u5931\u8d25\uff01");
            }

        } else if (action.equals("2005")) {

            // Sets the global flag from canModify. It becomes true only when the key holds true,
            // and false when the key is absent. If the argument can't be read or parsed, the
            // JSONException is only printed and the flag keeps its previous value; the scan still
            // starts.
            try {
                String jsonobjectstring = args.getString(0);
                if (jsonobjectstring != null) {
                    JSONObject jsonObject = new JSONObject(jsonobjectstring);
                    if (jsonObject.has("canModify")) {
                        boolean canupdate = jsonObject.getBoolean("canModify");
                        if (canupdate) {
                            Constants.CAN_MODIFY_ID_INFO = true;
                        } else {
                            Constants.CAN_MODIFY_ID_INFO = false;
                        }
                    } else {
                        Constants.CAN_MODIFY_ID_INFO = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            // The lambda runs immediately when every permission is already held, otherwise after
            // the user answers the prompt. A denial sends an error and the scan never opens.
            requestPermissions(permissions, () -> {
                IdCardRecognize();
            });
        } else if (action.equals("2006")) {
            // Mirrors action 2005 for the bank card scanner, driving
            // Constants.CAN_MODIFY_BANK_INFO with the same rules.
            try {
                String jsonobjectstring = args.getString(0);
                if (jsonobjectstring != null) {
                    JSONObject jsonObject = new JSONObject(jsonobjectstring);
                    if (jsonObject.has("canModify")) {
                        boolean canupdate = jsonObject.getBoolean("canModify");
                        if (canupdate) {
                            Constants.CAN_MODIFY_BANK_INFO = true;
                        } else {
                            Constants.CAN_MODIFY_BANK_INFO = false;
                        }
                    } else {
                        Constants.CAN_MODIFY_BANK_INFO = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                bankCardRecognize();
            });
        } else if (action.equals("2007")) {
            // Business card capture has no flag to set; it only waits for the camera and storage
            // permissions.
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                businessCardRecognize();
            });
        } else if (action.equals("2008")) {
            // Actions 2008 to 2010 open a screen that shows card data from the page for checking.
            // Each one waits for the same four permissions first.
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                verifyID(args);
            });
        } else if (action.equals("2009")) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                verifyBankCard(args);
            });
        } else if (action.equals("2010")) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                verifyBusiCard(args);
            });

        } else if (action.equals("2011")) {
            // Deletes the first stored customer with that number. It answers success even when no
            // customer matched.
            String jsonobjectstring = args.getString(0);
            JSONObject jsonobject = new JSONObject(jsonobjectstring);
            deleteCustomer(jsonobject);
            mCallbackContext.success();

        } else if (action.equals("2012")) {
            // updateUser sends the reply for action 2012. The timestamp is taken and the customer
            // sync started afterwards, and that sync runs on its own thread without replying to
            // the page.
            System.out.println("-------------------->" + action);
            String jsonobjectstring = args.getString(0);
            JSONObject jsonobject = new JSONObject(jsonobjectstring);
            updateUser(jsonobject);
            filedate = DateUtil.getTimeString();
            startSynCustomer();

        } else if (action.equals("3001")) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                // Runs after permission is granted. A missing businessType throws inside the
                // lambda, and afterRequestPermissions turns that into an error reply.
                String jsonobjectstring = args.getString(0);
                JSONObject jsonObject = new JSONObject(jsonobjectstring);
                String businessType = jsonObject.getString("businessType");
                // businessType "0" opens the comment dialog (object index 30); anything else opens
                // the signature dialog (index 20). These numbers must match the indices
                // initSignatureAPITemplate gives the CommentObj and the SignatureObj.
                if (businessType.equals("0")) {
                    SignatureAPI api = initSignatureAPITemplate(jsonObject);
                    api.showCommentDialog(30);
                } else {
                    SignatureAPI api = initSignatureAPITemplate(jsonObject);
                    api.showSignatureDialog(20);
                }
            });

        } else if (action.equals("3002")) {

            // Each size and quality field is read on its own, so one missing key only logs and
            // leaves that value null. The mono, openFromGallery and businessType keys are only
            // checked for presence; their values are not used here.
            String width = null;
            String height = null;
            String quality = null;
            String jsonobjectstring;
            JSONObject jsonObject;

            jsonobjectstring = args.getString(0);
            jsonObject = new JSONObject(jsonobjectstring);

            mlogger.info("-----------> \u5f00\u59cb\u89e3\u6790\uff1ajsonobjct \uff1a" + jsonObject);

            try {
                width = jsonObject.getString("width");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 width");
            }
            try {
                height = jsonObject.getString("height");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 height");
            }
            try {
                jsonObject.getString("mono");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 mono");
            }
            try {
                quality = jsonObject.getString("quality");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 quality");
            }
            try {
                jsonObject.getString("openFromGallery");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 openFromGallery");
            }
            try {
                jsonObject.getString("businessType");
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u672a\u83b7\u53d6 businessType");
            }

            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            // Effectively final copies, needed so the permission lambda can capture them.
            String finalWidth = width;
            String finalHeight = height;
            String finalQuality = quality;
            requestPermissions(permissions, () -> {
                // Face detection is switched on both in the global build setting and on this
                // picture request.
                AnySignBuild.useSysBuiltInFaceDetecion = true;
                PhotoObj photoObj = new PhotoObj();
                // A missing or non-numeric width, height or quality throws NumberFormatException
                // here. afterRequestPermissions reports it as an error before any camera opens.
                photoObj.widthPx = new Integer(finalWidth);
                photoObj.heightPx = new Integer(finalHeight);
                photoObj.quality = new Integer(finalQuality);
                photoObj.cancelable = true;
                photoObj.openFaceDetection = true;
                photoObj.forceRejectWhenNoFaces = true;
                photoObj.useFrontCam = false;
                photoObj.monoPic = false;
                TipsConfig tipsConfig = new TipsConfig();
                tipsConfig.msg = "\u8bf7\u5bf9\u51c6\u4f60\u7684\u8138";
                tipsConfig.msgSize = 20;
                tipsConfig.top = 40;
                tipsConfig.left = 0;
                tipsConfig.right = 0;
                tipsConfig.color = Color.RED;

                photoObj.tipsConfig = tipsConfig;

                // The photo arrives later in onDataSaved of the listener that initPhotoApi
                // installs. That listener reads businessType and the other fields from this same
                // JSON object.
                initPhotoApi(jsonObject).takePicture(photoObj);
            });

        } else if (action.equals("3003")) {
            String jsonobjectstring;
            JSONObject jsonObject;
            jsonobjectstring = args.getString(0);
            jsonObject = new JSONObject(jsonobjectstring);
            // Fill in default values for missing parameters
            jsonObject = completionJs(jsonObject, jsonobjectstring);
            if (jsonObject == null) {
                mCallbackContext.error("\u4f20\u5165\u53c2\u6570\u9519\u8bef");
                return false;
            }

            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            JSONObject finalJsonObject = jsonObject;
            requestPermissions(permissions, () -> {
                // Routing after permission. imgType "2" first sends broadcast 4008 and then still
                // falls through to the checks below, so such a request triggers two broadcasts.
                // After that, any isPreview key, whatever its value, sends 4007. If
                // openFromGallery equals "true", broadcast 4001 is sent. Anything else asks
                // MainActivity to open the camera with action 4000. completionJs does not supply
                // openFromGallery, so a request with neither isPreview nor that key throws and is
                // reported as an error.
                String imgType = finalJsonObject.getString("imgType");

                if ("2".equals(imgType)) {
                    Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                    intent.putExtra("come", "SignaPlugin");
                    intent.putExtra("deviceType", "android");
                    intent.putExtra("imgType", imgType);
                    intent.putExtra("jsonobject", finalJsonObject.toString());
                    if (finalJsonObject.has("previewImage")) {
                        intent.putExtra("previewImage", finalJsonObject.getString("previewImage"));
                    }
                    intent.putExtra("action", 4008);
                    MyApplication.getInstance().sendBroadcast(intent);
                }

                if (finalJsonObject.has("isPreview")) {
                    Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                    intent.putExtra("come", "SignaPlugin");
                    intent.putExtra("deviceType", "android");
                    intent.putExtra("imgType", imgType);
                    // prtNum is always present here because completionJs fills it with an empty
                    // string when the page leaves it out.
                    intent.putExtra("prtNum", finalJsonObject.getString("prtNum"));
                    intent.putExtra("jsonobject", finalJsonObject.toString());
                    intent.putExtra("action", 4007);
                    MyApplication.getInstance().sendBroadcast(intent);

                } else if (finalJsonObject.getString("openFromGallery").equals("true")) {
                    Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                    intent.putExtra("come", "SignaPlugin");
                    intent.putExtra("deviceType", "android");
                    intent.putExtra("imgType", imgType);
                    intent.putExtra("jsonobject", finalJsonObject.toString());
                    intent.putExtra("action", 4001);
                    MyApplication.getInstance().sendBroadcast(intent);

                } else {
                    // Camera capture: direction and scaleFlag are taken from the JSON, with
                    // defaults, inside goToTakePhoto.
                    goToTakePhoto(finalJsonObject, imgType, 4000);
                }
            });

        } else if (action.equals("3004")) {
            // Actions 3004, 3006 and 3007 hand the page's JSON to MainActivity unchanged, tagged
            // with the same action number. Only 3006 and 3007 wait for storage permissions, and
            // none of the three replies from here.
            String jsonobjectstring = args.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);

            Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            intent.putExtra("come", "SignaPlugin");
            intent.putExtra("jsonobject", jsonObject.toString());
            intent.putExtra("action", 3004);
            MyApplication.getInstance().sendBroadcast(intent);

        } else if (action.equals("3005")) {
            // Global flag set before echoStoredPictures builds its reply or hands the request to
            // MainActivity.
            Constants.DIALOG_SHOW = true;
            String jsonobjectstring = args.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);
            echoStoredPictures(jsonObject);

        } else if (action.equals("3006")) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                String jsonobjectstring = args.getString(0);
                JSONObject jsonObject = new JSONObject(jsonobjectstring);

                Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                intent.putExtra("come", "SignaPlugin");
                intent.putExtra("jsonobject", jsonObject.toString());
                intent.putExtra("action", 3006);
                MyApplication.getInstance().sendBroadcast(intent);
            });

        } else if (action.equals("6006")) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                String jsonobjectstring = args.getString(0);
                // imageData holds the address of the image to share. wxshareImg downloads it and
                // answers the page from its own thread.
                String imageData = new JSONObject(jsonobjectstring).getString("imageData");
                wxshareImg(imageData, callbackContext);
            });

        } else if (action.equals("3007")) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            requestPermissions(permissions, () -> {
                String jsonobjectstring = args.getString(0);
                JSONObject jsonObject = new JSONObject(jsonobjectstring);

                Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                intent.putExtra("come", "SignaPlugin");
                intent.putExtra("jsonobject", jsonObject.toString());
                intent.putExtra("action", 3007);
                MyApplication.getInstance().sendBroadcast(intent);
            });

        } else if (action.equals("4006") && args.isNull(0)) {
            // Without arguments the kept face photo; with a file path and scale, that file (below)
            JSONObject jsonObject = new JSONObject();
            // signImagePhoto stays empty until onDataSaved has kept a photo, so before that the
            // page gets an empty signImg. JSONArray.isNull is also true for an empty argument
            // list, so a call with no arguments takes this branch.
            try {
                jsonObject.put("signImg", signImagePhoto);
            } catch (JSONException e) {
                e.printStackTrace();
                mlogger.error("\u751f\u6210signImg \u5931\u8d25");
            }
            Log.i("tester", jsonObject.toString());
            mCallbackContext.success(jsonObject);

        } else if (action.equals("4000")) {
            // Returns the four unread counters; each is 0 when it was never stored.
            JSONObject jsonobj = getAllMessage();
            mlogger.info(jsonobj);
            mCallbackContext.success(jsonobj);
        } else if (action.equals("4001")) {
            String jsonobjectstring = args.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);
            // Resets the named counter. An unknown type changes nothing but still answers success.
            deleteSingleMessage(jsonObject);
            mCallbackContext.success();
        } else if (action.equals("4003")) {
            setGestureLock(args);
        } else if (action.equals("4004")) {
            // Only ask for a gesture lock when none has been set yet
            SharedPreferences shared = MyApplication.getInstance().getSharedPreferences();
            // The literal "null" is the default when no lock is stored, so this comparison detects
            // that no gesture lock has been set yet.
            String lock = shared.getString(Constants.APP_LOCK, "null");
            if (lock.equals("null")) {
                setGestureLock(args);
            }
            mCallbackContext.success();

        } else if (action.equals("4005")) {
            String jsonobjectstring = args.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);

            Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            intent.putExtra("come", "SignaPlugin");
            intent.putExtra("jsonobject", jsonObject.toString());
            intent.putExtra("action", 4005);
            MyApplication.getInstance().sendBroadcast(intent);
            mCallbackContext.success();

        } else if (action.equals("4006")) {
            // Reads an image file and returns it as Base64 under "photo". Only files larger than
            // 500 KB are shrunk: each side is divided by scale, so an 800 x 600 picture of 600 KB
            // with scale "2" becomes 400 x 300. scale must be present even though it is parsed
            // only for large files, because getString throws when the key is missing.
            String jsonObjectstring = args.getString(0);
            JSONObject jsonObject = new JSONObject(jsonObjectstring);
            String scale = jsonObject.getString("scale");
            String filePath = jsonObject.getString("filePath");
            Bitmap mBitmap = null;
            String base64String = null;
            try {
                try {
                    // The inner catch covers decoding exceptions. OutOfMemoryError is an Error,
                    // not an Exception, so it needs the outer catch. In both cases mBitmap stays
                    // null and the page gets an error.
                    mBitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (mBitmap != null) {
                long photoSize = new File(filePath).length();
                // 500 * 1024 = 512000 bytes; the threshold is the file size on disk, not the pixel
                // count.
                if (photoSize > 500 * 1024) {
                    Bitmap bitmap = CommonUtils.scale(mBitmap, mBitmap.getWidth() / Double.valueOf(scale), mBitmap.getHeight() / Double.valueOf(scale));
                    base64String = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bitmap));
                } else {
                    base64String = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(mBitmap));
                }
                JSONObject resultjsonObject = new JSONObject();
                resultjsonObject.put("photo", base64String);
                mCallbackContext.success(resultjsonObject);
            } else {
                mCallbackContext.error("\u56fe\u7247\u83b7\u53d6\u5931\u8d25\uff01\uff01");
            }
        } else if (action.equals("9999")) {
            mlogger.info("+++++++++++++++++++H5 log+++++++++++++++++++++++++++++");
            mlogger.info(args);
            mlogger.info("+++++++++++++++++++H5 log+++++++++++++++++++++++++++++");

            callbackContext.success();
        } else if (action.equals("1")) {

            callbackContext.success();
        } else if (action.equals("1001")) {
            SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
            // The resource version defaults to "000" when none has been stored. The app version
            // sent beside it is a fixed string.
            String resourceVersion = sharedPreferences.getString(Constants.APP_RESOURCE_VERSION_NAME, "000");
            JSONObject response = new JSONObject();
            response.put("AppVersion", "1.37");
            response.put("ResourceVersion", resourceVersion);
            callbackContext.success(response);
        } else if (action.equals("8888")) {
            String jsonobjectstring = args.getString(0);
            // The images to save are parked in a static on MyApplication; the broadcast only tells
            // the receiver to go and read them there.
            MyApplication.jsonArray = new JSONArray(jsonobjectstring);
            saveBase64Image();
        } else if (action.equals("6003")) {
            // Actions 6003 and 6008 both open a page through openNewWebview; 6008 also turns the
            // share button on.
            openNewWebview(args, "6003");
        } else if (action.equals("6004")) {
            // Sends the close broadcast built by PluginWebViewActivity.createCloseIntent. No reply
            // is sent.
            closePluginWebView();
        } else if (action.equals("6005")) {
            showLivePage(args);
        } else if (action.equals("6008")) {
            openNewWebview(args, "6008");
        } else if (action.equals("6009")) {
            openMiniProgram(args, callbackContext);
        } else if ("6010".equals(action)) {
            // Only reports whether the app's required permissions are all granted, without
            // prompting the user.
            checkPermissions();
        } else if ("6011".equals(action)) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
            // Replies only once location and camera are granted; a denial sends an error instead.
            requestPermissions(permissions, () -> {
                callbackContext.success();
            });
        } else if ("6012".equals(action)) {
            String vrUrl = "";
            try {
                // path becomes the data of the launch intent. If the first argument isn't an
                // object with a path key, the uri stays empty.
                vrUrl = args.getJSONObject(0).getString("path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String packageName = "";
            if ("prd".equals("prd")) {
                packageName = "com.prlife.vr3app";
            } else {
                packageName = "com.prlife.vr3app.uat";
            }
            Activity activity = cordova.getActivity();
            // getLaunchIntentForPackage returns null when that package is not installed, which
            // leads to a toast and an error reply.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.setData(Uri.parse(vrUrl));
                activity.startActivity(intent);
                callbackContext.success();
            } else {
                Toast.makeText(activity, "\u672a\u627e\u5230\u53cc\u5f55\u5e94\u2f64", Toast.LENGTH_SHORT).show();
                callbackContext.error("\u672a\u627e\u5230\u53cc\u5f55\u5e94\u2f64");
            }
        } else if ("6013".equals(action)) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            requestPermissions(permissions, () -> {
                callbackContext.success();
            });
        }
        // The base result is discarded and true is returned for every action, known or not. As a
        // result the bridge never treats a code as unknown.
        super.execute(action, args, callbackContext);
        return true;
    }

    /**
     * The single pending callback. A second permission request before the first is answered
     * replaces it, and the earlier action never runs.
     */
    private RequestPermissionCallback mRequestPermissionCallback;

    /**
     * Runs the stored action when the permissions were granted. Anything it throws is sent to the
     * page as an error with the exception message appended, for example a JSONException from a
     * missing key or a NumberFormatException from a bad size.
     */
    private void afterRequestPermissions(boolean granted) {

        if (!granted) {
            mCallbackContext.error("\u8bf7\u6388\u4e88\u5e94\u7528\u76f8\u5173\u6743\u9650");
            return;
        }
        try {
            mRequestPermissionCallback.granted();
        } catch (Exception e) {
            mCallbackContext.error("\u51fa\u73b0\u9519\u8bef\uff1a" + e.getMessage());
        }
    }

    /**
     * Work run once permissions are held. It may throw, because afterRequestPermissions catches
     * and reports everything.
     */
    public interface RequestPermissionCallback {
        void granted() throws Exception;
    }

    /**
     * Asks only for the permissions not yet granted. When none are missing, the callback runs
     * synchronously on the calling thread before this method returns. Otherwise the answer comes
     * back through onRequestPermissionResult.
     */
    private void requestPermissions(String[] permissions, RequestPermissionCallback requestPermissionCallback) {
        mRequestPermissionCallback = requestPermissionCallback;
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {

            if (!cordova.hasPermission(permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        if (needRequestPermissionList.isEmpty()) {
            afterRequestPermissions(true);
            return;
        }
        cordova.requestPermissions(this, REQUEST_CODE_PERMISSION, needRequestPermissionList.toArray(new String[0]));
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Only results carrying this plugin's code are handled. A single denied permission in the
        // set makes the whole request fail.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            boolean granted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            afterRequestPermissions(granted);

        }
    }

    /**
     * Checks the list MainActivity declares and answers {"flag": true} only when every entry is
     * granted. The check stops at the first missing permission.
     */
    private void checkPermissions() {
        boolean flag = true;
        for (String permission : MainActivity.NEED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(cordova.getActivity(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flag", flag);
            mCallbackContext.success(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a content uri for the file and grants WeChat read access to it.
     *
     * @param context
     * @return the content uri, or null if the file does not exist
     */
    private String getFileUri(Context context, File sharedPath) {
        if (sharedPath == null || !sharedPath.exists()) {
            return null;
        }
        // The authority must match the provider declared for this app, and the file must lie under
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri imageContentUri = FileProvider.getUriForFile(
                context,
                "com.sylarix.zhujiang.fileprovider",
                sharedPath);
        // Read access is granted to the WeChat package, because that app opens the content uri
        // from its own process.
        context.grantUriPermission("com.tencent.mm", imageContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return imageContentUri.toString();
    }


    /**
     * Transaction id made of the type followed by the current milliseconds. For example "img" at
     * 1234 ms gives "img1234"; a null type gives just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares one image to a WeChat chat. The download and the send run on a new thread, keeping
     * the network work off the caller's thread. The reply JSON carries flag "1" or "0" and a
     * message.
     */
    private void wxshareImg(String imageUrl, final CallbackContext callbackContext) {
        Log.e("SignaPlugin", "imageUrl: " + imageUrl);
        // The API object is registered with the app key before any request is sent through it.
        final IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), Constants.WE_CHAT_APP_KEY, true);
        Context context = cordova.getActivity();
        api.registerApp(Constants.WE_CHAT_APP_KEY);

        JSONObject result = new JSONObject();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // A null file means the download failed; the page then gets flag "0" and no
                    // share is attempted.
                    File file = WechatPluginUtils.downloadAndCacheFile(context, imageUrl);
                    if (file == null) {
                        result.put("flag", "0");
                        result.put("msg", "\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25");
                        callbackContext.error(result);
                        return;
                    }

                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(getFileUri(context, file));

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    // WXSceneSession sends to a chat, not to moments or favourites.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                    // Success means the request was handed to WeChat, not that the user finished
                    // sharing.
                    result.put("flag", "1");
                    result.put("msg", "\u5206\u4eab\u6210\u529f");
                    callbackContext.success(result);
                } catch (Exception e) {
                    Log.e("SignaPlugin", "\u56fe\u7247\u83b7\u53d6\u5f02\u5e38: " + e);
                    e.printStackTrace();
                    try {
                        result.put("flag", "0");
                        result.put("msg", "\u5206\u4eab\u5931\u8d25");
                        callbackContext.error(result);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Launches a WeChat mini program named by userName, path and type from the first argument.
     * Only errors are sent; a successful launch gives no reply. The method always returns true.
     */
    private boolean openMiniProgram(final JSONArray args, final CallbackContext callbackContext) {
        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.WE_CHAT_APP_KEY, true);
        JSONObject params = null;
        try {
            params = args.getJSONObject(0);
        } catch (JSONException e) {
            callbackContext.error("\u65e0\u6548\u7684\u53c2\u6570");
            return true;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        try {
            // A missing key or a non-numeric type throws here; the page gets an error and nothing
            // is sent.
            req.userName = params.getString("userName");
            req.path = params.getString("path");
            req.miniprogramType = params.getInt("type");
            api.sendReq(req);
        } catch (Exception e) {
            callbackContext.error("\u53c2\u6570\u9519\u8bef");
            Log.e("WXMINI", e.getMessage());
        }
        return true;
    }

    private void showLivePage(JSONArray jsonarray) throws JSONException {
    }

    /**
     * Broadcasts action 5000 on the save-picture channel. The receiver reads the images that
     * action 8888 stored in MyApplication.jsonArray.
     */
    private void saveBase64Image() {

        Intent ImageIntent = new Intent(MainActivity.MESSAGE_SAVE_PIC_ACTION);
        ImageIntent.putExtra("come", "SignaPlugin");
        ImageIntent.putExtra("action", 5000);
        MyApplication.getInstance().sendBroadcast(ImageIntent);
    }

    /**
     * Fills defaults for keys the page left out. For example {"imgType":"01"} gains imgID "",
     * prtNum "", width 320, height 240, picNum 1, mono true, quality 50 and businessType "". It
     * never returns null; a JSONException returns the object as far as it had been filled.
     */
    private JSONObject completionJs(JSONObject jsonObject, String jsonobjectstring) {
        try {
            if (!jsonObject.has("imgID")) {
                jsonObject.put("imgID", "");
            }
            if (!jsonObject.has("prtNum")) {
                jsonObject.put("prtNum", "");
            }
            if (!jsonObject.has("width")) {
                jsonObject.put("width", 320);
            }
            if (!jsonObject.has("height")) {
                jsonObject.put("height", 240);
            }
            if (!jsonObject.has("picNum")) {
                jsonObject.put("picNum", 1);
            }
            if (!jsonObject.has("mono")) {
                jsonObject.put("mono", true);
            }
            if (!jsonObject.has("quality")) {
                jsonObject.put("quality", 50);
            }
            if (!jsonObject.has("businessType")) {
                jsonObject.put("businessType", "");
            }

            // The completed object goes to both statics, but the preference keeps the raw string
            // the page sent, without the defaults.
            SignaPlugin.jsonObject = jsonObject;
            MyApplication.jsonObject = jsonObject;
            CommonUtils.saveSpString(Constants.TAKE_PHOTO_JSON, jsonobjectstring);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject;
        }
    }

    /**
     * Asks MainActivity to take a photo.
     *
     * @param jsonObject
     * @param imgType
     * @param action
     * @throws JSONException
     */
    private void goToTakePhoto(JSONObject jsonObject, String imgType, int action) throws JSONException {
        // direction defaults to "1" and scaleFlag to "N" when the page omits them. Both travel as
        // extras beside the full JSON, and the action extra tells MainActivity which request this
        // is.
        Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);

        String direction = "1";
        String scaleFlag = "N";

        if (jsonObject.has("scaleFlag")) {
            scaleFlag = jsonObject.getString("scaleFlag");
        }

        if (jsonObject.has("direction")) {
            direction = jsonObject.getString("direction");
        }

        intent.putExtra("direction", direction);
        intent.putExtra("come", "SignaPlugin");
        intent.putExtra("deviceType", "android");
        intent.putExtra("imgType", imgType);
        intent.putExtra("scaleFlag", scaleFlag);
        intent.putExtra("jsonobject", jsonObject.toString());
        intent.putExtra("action", action);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Starts the ID card scanner for result under request code 0x65, so its outcome comes back to
     * this plugin tagged with that code. Scanned images go to Constants.OCR_PATH.
     */
    public void IdCardRecognize() {

        Intent intent = new Intent(cordova.getActivity(), ISCardScanActivity.class);
        intent.setAction("com.intent.start.idcardscan.ISCardScanActivity");
        intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", Constants.OCR_PATH);
        intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
        intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);
        intent.putExtra("EXTRA_KEY_APP_KEY", Constants.OCR_APP_KEY);
        intent.putExtra("EXTRA_KEY_TIPS", "\u8bf7\u5c06\u8eab\u4efd\u8bc1\u653e\u5728\u6846\u5185\u8bc6\u522b");
        intent.putExtra("EXTRA_KEY_COMPLETECARD_IMAGE", 0x01);
        cordova.startActivityForResult(this, intent, 0x65);

    }

    /**
     * Starts the bank card scanner under request code 0x66. The scanner is asked for the number
     * image and told to write the cropped and original images to the BANKCARD paths.
     */
    public void bankCardRecognize() {
        Intent intent = new Intent(cordova.getActivity(), com.intsig.ccrengine.ISCardScanActivity.class);
        intent.setAction("com.intent.start.ccrengine.ISCardScanActivity");
        intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
        intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);
        intent.putExtra("EXTRA_KEY_TIPS", "\u8bf7\u5c06\u94f6\u884c\u5361\u653e\u5728\u6846\u5185\u8bc6\u522b");

        intent.putExtra("EXTRA_KEY_APP_KEY", Constants.OCR_APP_KEY);
        intent.putExtra("EXTRA_KEY_GET_NUMBER_IMG", true);
        intent.putExtra("EXTRA_KEY_GET_TRIMED_IMG", BANKCARD_TRIM_DIR);
        intent.putExtra("EXTRA_KEY_GET_ORIGINAL_IMG", BANKCARD_ORG_DIR);
        cordova.startActivityForResult(this, intent, 0x66);

    }

    /**
     * Opens the system camera to photograph a business card, under request code 0x67. The picture
     * goes to a timestamped PNG in the public Pictures folder, handed to the camera through the
     * FileProvider, and its path stays in mImagePath for the result.
     */
    public void businessCardRecognize() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        mImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" +
                System.currentTimeMillis() + ".png";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(cordova.getActivity(), "com.sylarix.zhujiang.fileprovider", new File(mImagePath)));
        cordova.startActivityForResult(this, intent, 0x67);
    }

    // The picture fields are blanked before the data is passed on
    public void verifyID(JSONArray jsonarray) {
        Intent ShowIdInfAty = new Intent(cordova.getActivity(), ShowIdInfActivity.class);
        ShowIdInfAty.setAction("com.intent.start.ocr.test.ShowIdInfActivity");
        try {
            String jsonobjectstring = jsonarray.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);

            // Picture fields are blanked but kept as keys, so the screen receives only the text
            // data.
            if (jsonObject.has("bigPic")) {
                jsonObject.put("bigPic", "");
            }

            if (jsonObject.has("smallPic")) {
                jsonObject.put("smallPic", "");
                jsonarray = new JSONArray();
                jsonarray.put(jsonObject);
            }

            // The extra is always a one-element array holding the edited object, whether or not
            // any pictures were present.
            ShowIdInfAty.putExtra("json", new JSONArray().put(jsonObject).toString());
            cordova.startActivityForResult(this, ShowIdInfAty, start_ShowIdInfActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as verifyID but for bank card data, shown by ShowBCInfoActivity under request code 105.
     */
    public void verifyBankCard(JSONArray jsonarray) {
        Intent ShowBankInfAty = new Intent(cordova.getActivity(), ShowBCInfoActivity.class);
        ShowBankInfAty.setAction("com.intent.start.ocr.test.ShowBCInfoActivity");
        try {
            String jsonobjectstring = jsonarray.getString(0);
            JSONObject jsonObject = new JSONObject(jsonobjectstring);
            if (jsonObject.has("bigPic")) {
                jsonObject.put("bigPic", "");
            }

            if (jsonObject.has("smallPic")) {
                jsonObject.put("smallPic", "");
                jsonarray = new JSONArray();
                jsonarray.put(jsonObject);
            }
            ShowBankInfAty.putExtra("json", new JSONArray().put(jsonObject).toString());
            cordova.startActivityForResult(this, ShowBankInfAty, start_ShowBCInfoActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void verifyBusiCard(JSONArray jsonarray) {
        Intent ShowBusiInfAty = new Intent(cordova.getActivity(), ShowBusiCInfoActivity.class);
        ShowBusiInfAty.setAction("com.intent.start.ocr.test.ShowBusiCInfoActivity");
        // Business card data is passed through unchanged, pictures included.
        ShowBusiInfAty.putExtra("json", jsonarray.toString());
        cordova.startActivityForResult(this, ShowBusiInfAty, start_ShowBusiCInfoActivity);
    }

    // Replaces the local copy of a customer sent by H5
    public boolean synCustomerfromH5(JSONArray jsonarray) {

        Gson gson = new Gson();

        Customer customer;
        try {
            String jsonobject = jsonarray.getString(0);

            JSONObject jsonObject = new JSONObject(jsonobject);

            String customerJson = jsonObject.getString("CustomInfo");
            // Gson maps the CustomInfo JSON straight onto Customer. A CustomInfo of "null" gives a
            // null customer, which fails the sync below.
            customer = gson.fromJson(customerJson, Customer.class);
            mlogger.info("\u5ba2\u6237\u4fe1\u606f:");
            mlogger.info(customer);
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("\u5ba2\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff01");
            return false;
        }
        try {
            CustomerDao customerDao = MyApplication.getInstance().getDaoSession().getCustomerDao();
            if (customer == null) {
                mlogger.error("\u5ba2\u6237\u4fe1\u606f\u4e3anull\uff01");
                return false;
            }
            QueryBuilder<Customer> qb = customerDao.queryBuilder();
            // Both conditions must hold: the same customer number and the current operator code.
            qb.where(CustomerDao.Properties.CustomerNo.eq(customer.getCustomerNo()), CustomerDao.Properties.Operator.eq(Constants.USER_CODE));
            List<Customer> list = qb.list();
            // Only the first match is removed, and the page's copy is then inserted in its place.
            if (list.size() > 0) {
                Customer customerbefore = list.get(0);

                customerDao.deleteByKey(customerbefore.getId());
                mlogger.info("delete \u65e7\u6570\u636e\uff01");
            }
            // A customer without a flag is stored with "1", the same default the server sync
            // applies.
            if (customer.getCustomeFlag() == null) {
                customer.setCustomeFlag("1");
            }

            customerDao.insert(customer);
            mlogger.info("\u63d2\u5165\u6210\u529f\uff01");
            mlogger.info(customer);
            return true;
        } catch (DaoException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Opens CustomerMainActivity for result with the page's transfData. A missing key leaves that
     * extra null.
     */
    public void goCustomerfromH5(JSONArray jsonarray) {
        String jsonobjectstring = null;
        String transfData = null;
        JSONObject jsonobject = null;

        try {
            jsonobjectstring = jsonarray.getString(0);
            jsonobject = new JSONObject(jsonobjectstring);
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("jsonarray \u89e3\u6790\u5931\u8d25\uff01");
        }
        try {
            transfData = jsonobject.getString("transfData");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("transfData \u89e3\u6790\u51fa\u9519\uff01");
        }

        Intent startcus = new Intent(cordova.getActivity(), CustomerMainActivity.class);
        startcus.setAction("com.intent.start.test.Customeractivity");
        startcus.putExtra("transfData", transfData);

        cordova.startActivityForResult(this, startcus, start_CustomerMainActivity);
    }

    /**
     * Finds every customer with the given number and replies with the last one that belongs to the
     * current operator and has a non-empty ID number. If rows exist but none qualify, an empty
     * Customer is serialised. No rows at all gives an error carrying errormsg.
     */
    public void getCustomerInfo(JSONArray jsonarray) {
        String jsonobjectstring = null;
        JSONObject jsonobject = null;
        String customerno = null;
        try {
            jsonobjectstring = jsonarray.getString(0);
            jsonobject = new JSONObject(jsonobjectstring);
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("jsonobject \u89e3\u6790\u9519\u8bef\uff01");
        }

        try {
            customerno = jsonobject.getString("CustomerNo");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("jsonobject \u89e3\u6790\u9519\u8bef: \u5ba2\u6237\u53f7\u83b7\u53d6\u5931\u8d25");
        }

        try {
            CustomerDao customerDao = MyApplication.getInstance().getDaoSession().getCustomerDao();
            QueryBuilder<Customer> qb = customerDao.queryBuilder();
            // Matches any operator here; the loop below narrows the result to the current one.
            qb.where(CustomerDao.Properties.CustomerNo.eq(customerno));

            List<Customer> list = qb.list();
            if (list.size() > 0) {
                Customer customer = new Customer();
                for (int i = 0; i < list.size(); i++) {
                    Customer customerinfo = list.get(i);
                    if ((customerinfo.getOperator()).equals(Constants.USER_CODE) && !("".equals(customerinfo.getIDNo()))) {
                        customer = customerinfo;
                    }
                }
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject();
                try {
                    // CustomInfo holds the customer as a JSON string, not as a nested object.
                    jsonObject.put("CustomInfo", gson.toJson(customer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(jsonObject);
                mlogger.info(jsonObject);

            } else {
                // The error is sent as JSON text, not as an object.
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("errormsg", "\u67e5\u8be2\u65e0\u7ed3\u679c!");
                    mCallbackContext.error(errorJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mlogger.error(errorJson);
            }
        } catch (DaoException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a signature session from the page's JSON. Each field is read separately, so a missing
     * one only logs and stays null; template_serial and businessType are only checked. The session
     * holds a signature object at index 20 and a comment object at index 30. Its listener posts
     * the result to the current callback.
     */
    public SignatureAPI initSignatureAPITemplate(final JSONObject jsonObject) {
        try {
            jsonObject.getString("template_serial");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7535\u5b50\u6295\u4fdd\u6807\u8bc6\u53f7\u5931\u8d25\uff01");
        }

        String serverConfigRule = null;
        String title = null;
        String titleSpanFromOffset = null;
        String titleSpanToOffset = null;
        String singlewidth = null;
        String singleheight = null;
        String Identitycardnbr = null;
        String username = null;
        String nessesary = null;

        try {
            serverConfigRule = jsonObject.getString("serverConfigRule");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d\u89c4\u5219\u5931\u8d25\uff01");
        }

        try {
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d\u6807\u9898\u5931\u8d25\uff01");
        }
        try {
            titleSpanFromOffset = jsonObject.getString("titleSpanFromOffset");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d titleSpanFromOffset\u5931\u8d25\uff01");
        }
        try {
            titleSpanToOffset = jsonObject.getString("titleSpanToOffset");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d titleSpanToOffset \u5931\u8d25\uff01");
        }
        try {
            singlewidth = jsonObject.getString("singleWidth");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d singleWidth \u5931\u8d25\uff01");
        }
        try {
            singleheight = jsonObject.getString("singleHeight");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d singleWidth \u5931\u8d25\uff01");
        }
        try {
            jsonObject.getString("businessType");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d businessType \u5931\u8d25\uff01");
        }
        try {
            Identitycardnbr = jsonObject.getString("Identitycardnbr");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d Identitycardnbr \u5931\u8d25\uff01");
        }
        try {
            username = jsonObject.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d username \u5931\u8d25\uff01");
        }
        try {
            nessesary = jsonObject.getString("nessesary");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.error("------> \u83b7\u53d6\u7b7e\u540d nessesary \u5931\u8d25\uff01");

        }

        // A static setting, so it applies to every SignatureAPI created after this point, not only
        // this one.
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        final SignatureAPI signatureAPI = new SignatureAPI(MainActivity.mContext);
        signatureAPI.setChannel("30020404");
        try {
            signatureAPI.setOrigialContent(new OriginalContent(12,
                    "123".getBytes(), "111", "1990AC7450E51A74"));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The rule type makes the rule come from the serverConfigRule string the page sent.
        SignRule signatureRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        signatureRule.setServerConfigRule(serverConfigRule);

        // A missing singleWidth, singleHeight or offset reaches parseInt or valueOf as null and
        // throws NumberFormatException. The catch below only prints it, so the signature object is
        // not added.
        try {
            SignatureObj signatureObj = new SignatureObj(20,
                    signatureRule,
                    new Signer(username, Identitycardnbr));
            // The dialog size is fixed here, while single_width and single_height come from the
            // page.
            signatureObj.single_dialog_height = 480;
            signatureObj.single_dialog_width = 300;
            signatureObj.single_width = Integer.parseInt(singlewidth);
            signatureObj.single_height = Integer.parseInt(singleheight);
            signatureObj.nessesary = Boolean.getBoolean(nessesary);
            signatureObj.titleSpanFromOffset = Integer.valueOf(titleSpanFromOffset);
            signatureObj.titleSpanToOffset = Integer.valueOf(titleSpanToOffset);
            signatureObj.penColor = Color.BLACK;
            signatureObj.IsTSS = false;
            signatureObj.title = title;
            try {
                signatureAPI.addSignatureObj(signatureObj);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        SignRule commentRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG);
        commentRule.setServerConfigRule(serverConfigRule);
        try {
            // The comment object uses the same server rule and signer as the signature object. A
            // failure here only logs and leaves the signature object in place.
            CommentObj commentObj = new CommentObj(30, commentRule,
                    new Signer(username, Identitycardnbr));
            commentObj.commitment = "\u672c\u4eba\u5df2\u9605\u8bfb\u4fdd\u9669\u6761\u6b3e\u3001\u4ea7\u54c1\u8bf4\u660e\u4e66\u548c\u6295\u4fdd\u63d0\u793a\u4e66\uff0c\u4e86\u89e3\u672c\u4ea7\u54c1\u7684\u7279\u70b9\u548c\u4fdd\u5355\u5229\u76ca\u7684\u4e0d\u786e\u5b9a\u6027\u3002";
            commentObj.mass_dlg_type = CommentInputType.Normal;
            commentObj.mass_words_in_single_line = 20;
            commentObj.mass_word_height = 50;
            commentObj.mass_word_width = 75;
            commentObj.nessesary = Boolean.getBoolean(nessesary);
            commentObj.IsTSS = false;
            commentObj.Signer = new Signer(username, Identitycardnbr);
            try {
                signatureAPI.addCommentObj(commentObj);
            } catch (Exception e) {
                e.printStackTrace();
                mlogger.error("signatureApi add obj error : wrongContext");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mlogger.error("signatureApi add obj error : badformatException ");
        }

        // Replies for both dialogs come through this listener. onCancel answers with success and
        // cancel true, not with an error.
        signatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(final SignResult signResult) {

                final Bitmap bitmap = signResult.signature;
                String signatureData = null;
                // A sign request is generated only when isReadyToGen returns 0. Otherwise
                // signatureData stays null, and put with a null value leaves that key out of the
                // reply.
                if (signatureAPI.isReadyToGen() == 0) {
                    try {
                        signatureData = (String) signatureAPI.genSignRequest();
                        mlogger.info("\u6570\u5b57\u7b7e\u540dkey" + signatureData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                mlogger.info("SignatureReslt " + signResult.signIndex);
                // One random id names both saved files: the full image with the "ancestor" prefix
                // and the half-size one with "small", so the two can be paired.
                String imageId = UUID.randomUUID().toString();
                CommonUtils.saveBitmap(bitmap, "ancestor" + imageId, root_path);
                JSONObject result = new JSONObject();
                try {
                    // get throws when the page sent no businessType; the reply then simply lacks
                    // that key.
                    result.put("businessType", jsonObject.get("businessType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mlogger.error("\u751f\u6210businessType \u5931\u8d25");
                }

                String base64String = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bitmap));
                // Integer halves: 601 x 300 becomes 300 x 150.
                Bitmap minBitmap = CommonUtils.scale(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                CommonUtils.saveBitmap(minBitmap, "small" + imageId, root_path);
                String smallbase = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(minBitmap));
                try {
                    result.put("signImg", base64String);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mlogger.error("\u751f\u6210signImg \u5931\u8d25");
                }
                try {
                    result.put("signMinImg", smallbase);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mlogger.error("signMinImg \u5931\u8d25");
                }
                try {
                    result.put("cancel", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    result.put("signatureData", signatureData);
                    mlogger.info("\u7b7e\u540d\u56de\u8c03\u7684key" + signatureData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(result);
                mlogger.info("\u7b7e\u540d\u7ed3\u679c\u8fd4\u56de---->");
                mlogger.info(result);
            }

            @Override
            public void onCancel(int signIndex, SignatureType signatureType) {
                mlogger.info("\u7b7e\u540d\u53d6\u6d88\u7684\u56de\u8c03\uff01" + signIndex);
                JSONObject cancelJson = new JSONObject();
                try {
                    cancelJson.put("cancel", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.success(cancelJson);
            }

            @Override
            public void onDismiss(int signIndex, SignatureType signatureType) {
            }

        });

        return signatureAPI;
    }

    /**
     * Creates a photo session whose listener reads its settings from jsonObject. With businessType
     * "10" the photo is saved to disk, queued as an Upfile row, and the page gets a third-size
     * thumbnail. Any other type keeps the photo as Base64 in signImagePhoto and calls
     * RebackAndroid in the host page, which then fetches it with action 4006 and no arguments.
     */
    public SignPluginAPI initPhotoApi(final JSONObject jsonObject) {
        SignPluginAPI signPluginAPI = new SignPluginAPI(cordova.getActivity());
        signPluginAPI.setOnRecordStatusListener(new OnRecordStatusListener() {
            @Override
            public void onStopRecording() {
                Log.e("XSS", "onStopRecording sucess ");
            }

            @Override
            public void onStartRecording() {
                Log.e("XSS", "onStartRecording sucess ");
            }

            @Override
            public void onDataSaved(MediaType mediaType, Object o) {
                String signatureData = null;
                String business = null;
                // The picture arrives as a byte array, which this cast relies on.
                byte[] data = (byte[]) o;
                try {
                    business = jsonObject.getString("businessType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing businessType leaves business null and takes the other branch.
                if (business != null && business.equals("10")) {
                    // Store the photo for later upload and return a thumbnail
                    Upfile upfile = new Upfile();
                    String imgID = null;
                    String prtNum = null;
                    String imgType = null;
                    UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
                    JSONObject result = new JSONObject();
                    String uuid = UUID.randomUUID().toString();
                    // Bytes that don't decode to a bitmap end the request with an error, and
                    // nothing is stored.
                    Bitmap bitmap = CommonUtils.getBitmapFromBytes(data);
                    if (bitmap != null) {
                        try {
                            imgID = jsonObject.getString("imgID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u83b7\u53d6\u56fe\u7247 imgID \u51fa\u9519");
                        }
                        try {
                            prtNum = jsonObject.getString("prtNum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u83b7\u53d6\u56fe\u7247 prtNum \u51fa\u9519");
                        }
                        try {
                            imgType = jsonObject.getString("imgType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u83b7\u53d6\u56fe\u7247 imgType \u51fa\u9519");
                        }
                        // The bytes are decoded a second time for saving; the first bitmap is kept
                        // for the thumbnail.
                        CommonUtils.saveBitmap(CommonUtils.getBitmapFromBytes(data), uuid, root_path);
                        // The path is built from SIGN_PATH, the same folder saveBitmap just wrote
                        // to through root_path. UporNot "false" marks the row as not yet uploaded.
                        upfile.setPicPath(Constants.SIGN_PATH + uuid);
                        upfile.setUporNot("false");
                        upfile.setPicNo(imgID);
                        upfile.setPicType(imgType);
                        upfile.setPrtNum(prtNum);
                        upfile.setMakeDate(DateUtil.getTimeString());
                        long id = upfileDao.insert(upfile);
                        mlogger.info("\u63d2\u5165\u6570\u636e----->" + id);
                        mlogger.info(new Gson().toJson(upfileDao.load(Long.valueOf(id))));
                        // Third-size thumbnail using integer division: 900 x 1200 becomes 300 x
                        // 400.
                        Bitmap minBitmap = CommonUtils.scale(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);
                        String smallbase = CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(minBitmap));
                        try {
                            result.put("signMinImg", smallbase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("signMinImg \u5931\u8d25");
                        }
                    } else {
                        mCallbackContext.error("\u56fe\u7247\u8fd4\u56de\u5931\u8d25\uff01");
                        return;
                    }
                    try {
                        result.put("businessType", jsonObject.getString("businessType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mlogger.error("\u751f\u6210businessType \u5931\u8d25");
                    }
                    // For types 04, 05 and 06 the reply counts stored rows with the same type and
                    // prtNum, including the row just inserted. So the third photo of type "05" for
                    // one prtNum reports "3". Other types send an empty number.
                    if (!imgType.equals("04") && !imgType.equals("05") && !imgType.equals("06")) {
                        try {
                            result.put("number", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u751f\u6210number \u5931\u8d25");
                        }
                    } else {
                        QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
                        qb.where(UpfileDao.Properties.PicType.eq(imgType), UpfileDao.Properties.PrtNum.eq(prtNum));
                        List<Upfile> list = qb.list();
                        try {
                            result.put("number", String.valueOf(list.size()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u751f\u6210number \u5931\u8d25");
                        }
                    }
                    try {
                        result.put("type", imgType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mlogger.error("type \u5931\u8d25");
                    }
                    try {
                        result.put("exit", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mlogger.error("exit \u5931\u8d25");
                    }
                    try {
                        result.put("signatureData", signatureData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallbackContext.success(result);
                    mlogger.info("\u7b7e\u540d\u7ed3\u679c\u8fd4\u56de---->");
                    mlogger.info(result.toString().substring(0, result.toString().length() % 50));
                } else {
                    // Keep the photo and let the page fetch it with action 4006
                    signImagePhoto = CommonUtils.getBase64String(data);
                    // WebView loads must happen on the UI thread, so the script call is posted
                    // there.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((webView instanceof View)) {
                                NBSWebLoadInstrument.loadUrl((View) webView, "javascript:RebackAndroid()");
                            } else {
                                webView.loadUrl("javascript:RebackAndroid()");
                            }
                        }
                    });
                }
            }

            @Override
            public void onPermissionDenied() {
                Log.e("XSS", "ParticularPermissionNotGrantedException");
            }
        });
        return signPluginAPI;
    }

    /**
     * Answers with the stored pictures for one prtNum. While an upload is running it only
     * broadcasts 3005 and sends no reply itself. With no rows it replies status 0. Otherwise it
     * replies status "2" and nine entries in a fixed order: 01, 02, 03, 04, 05, 06, 15, 08, 09.
     */
    public void echoStoredPictures(JSONObject jsonObject) throws JSONException {
        String prtNum = jsonObject.getString("prtNum");
        JSONObject back = new JSONObject();
        mlogger.info("\u73b0\u5728\u7684\u4e0a\u4f20\u72b6\u6001--->" + Constants.UP_FILE_STATUS);
        if (Constants.UP_FILE_STATUS) {
            Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            intent.putExtra("come", "SignaPlugin");
            intent.putExtra("action", 3005);
            MyApplication.getInstance().sendBroadcast(intent);
        } else if (prtNum != null) {
            // Clearing the session drops cached entities, so the query sees rows as they are now
            // stored.
            MyApplication.getInstance().getDaoSession().clear();
            UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
            QueryBuilder<Upfile> qb = upfileDao.queryBuilder();
            qb.where(UpfileDao.Properties.PrtNum.eq(prtNum));
            List<Upfile> list = qb.list();
            Upfile upfile04 = null;
            Upfile upfile05 = null;
            Upfile upfile06 = null;
            Upfile upfile15 = null;
            int number04 = 0;
            int number05 = 0;
            int number06 = 0;
            int number15 = 0;
            JSONArray imagebase64_01 = new JSONArray();
            JSONArray imagebase64_02 = new JSONArray();
            JSONArray imagebase64_03 = new JSONArray();
            JSONArray imagebase64_08 = new JSONArray();
            JSONArray imagebase64_09 = new JSONArray();
            // Types 01, 02, 03, 08 and 09 are grouped by their first two characters, so a subtype
            // such as "0301" joins group 03 and keeps its full code under subtype. Types 04, 05,
            // 06 and 15 are matched exactly and only counted; for these, the last matching row
            // supplies the image.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Upfile upfile = list.get(i);
                    // Groups 01 and 02 are sent at full size; groups 03, 08 and 09 shrink each
                    // side by 20.
                    if (upfile.getPicType().substring(0, 2).equals("01")) {
                        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile.getPicPath());
                        JSONObject item = new JSONObject();
                        item.put("signMinImg", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bigBmp)));
                        item.put("subtype", upfile.getPicType());
                        imagebase64_01.put(item);
                    } else if (upfile.getPicType().substring(0, 2).equals("02")) {
                        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile.getPicPath());
                        JSONObject item = new JSONObject();
                        item.put("signMinImg", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(bigBmp)));
                        item.put("subtype", upfile.getPicType());
                        imagebase64_02.put(item);
                    } else if (upfile.getPicType().substring(0, 2).equals("03")) {
                        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile.getPicPath());
                        JSONObject item = new JSONObject();
                        item.put("signMinImg", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                                CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
                        item.put("subtype", upfile.getPicType());
                        imagebase64_03.put(item);
                    } else if (upfile.getPicType().substring(0, 2).equals("08")) {
                        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile.getPicPath());
                        JSONObject item = new JSONObject();
                        item.put("signMinImg", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                                CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
                        item.put("subtype", upfile.getPicType());
                        imagebase64_08.put(item);
                    } else if (upfile.getPicType().substring(0, 2).equals("09")) {
                        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile.getPicPath());
                        JSONObject item = new JSONObject();
                        item.put("signMinImg", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                                CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
                        item.put("subtype", upfile.getPicType());
                        imagebase64_09.put(item);
                    } else if (upfile.getPicType().equals("04")) {
                        upfile04 = upfile;
                        number04++;
                    } else if (upfile.getPicType().equals("05")) {
                        upfile05 = upfile;
                        number05++;
                    } else if (upfile.getPicType().equals("06")) {
                        upfile06 = upfile;
                        number06++;
                    } else if (upfile.getPicType().equals("15")) {
                        upfile15 = upfile;
                        number15++;
                    }
                }
            } else {
                back.put("status", 0);
                mCallbackContext.success(back);
                return;
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject entry01 = new JSONObject();
            JSONObject entry02 = new JSONObject();
            JSONObject entry03 = new JSONObject();
            JSONObject entry08 = new JSONObject();
            JSONObject entry09 = new JSONObject();
            JSONObject entry04 = new JSONObject();
            JSONObject entry05 = new JSONObject();
            JSONObject entry06 = new JSONObject();
            JSONObject entry15 = new JSONObject();
            entry01.put("type", "01");
            entry01.put("img", imagebase64_01);
            entry02.put("type", "02");
            entry02.put("img", imagebase64_02);
            entry03.put("type", "03");
            entry03.put("img", imagebase64_03);
            entry08.put("type", "08");
            entry08.put("img", imagebase64_08);
            entry09.put("type", "09");
            entry09.put("img", imagebase64_09);
            // An absent type still gets an entry in the array, just an empty object without type,
            // number or img.
            if (upfile04 != null) {
                entry04.put("number", number04);
                Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile04.getPicPath());
                entry04.put("type", "04");
                entry04.put("img", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                        CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
            }
            if (upfile05 != null) {
                entry05.put("number", number05);
                Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile05.getPicPath());
                entry05.put("type", "05");
                entry05.put("img", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                        CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
            }
            if (upfile06 != null) {
                entry06.put("number", number06);
                Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile06.getPicPath());
                entry06.put("type", "06");
                entry06.put("img", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                        CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
            }
            if (upfile15 != null) {
                entry15.put("number", number15);
                Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(upfile15.getPicPath());
                entry15.put("type", "15");
                entry15.put("img", CommonUtils.getBase64String(CommonUtils.getBytesFromBitmap(
                        CommonUtils.scale(bigBmp, bigBmp.getWidth() / 20, bigBmp.getHeight() / 20))));
            }
            jsonArray.put(entry01);
            jsonArray.put(entry02);
            jsonArray.put(entry03);
            jsonArray.put(entry04);
            jsonArray.put(entry05);
            jsonArray.put(entry06);
            jsonArray.put(entry15);
            jsonArray.put(entry08);
            jsonArray.put(entry09);
            back.put("images", jsonArray);
            // Status is the number 0 when there are no rows, but the string "2" here.
            back.put("status", "2");
            mCallbackContext.success(back);
            mlogger.info("***************************************************************************");
        }
    }

    /**
     * Starts an incremental sync from the last sync time stored for the current user. No user row
     * makes get(0) throw; the exception is caught and no sync starts.
     */
    public void startSynCustomer() {
        try {
            UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
            QueryBuilder<User> queryBuilder = userDao.queryBuilder();
            queryBuilder.where(UserDao.Properties.UserCode.eq(Constants.USER_CODE));
            List<User> users = queryBuilder.list();
            User user = users.get(0);
            mlogger.info("-------------> \u4e0a\u6b21\u66f4\u65b0\u65f6\u95f4 " + user.getSynCusTime());
            synCustomerNew(user.getSynCusTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pulls changed customers from the server page by page until it reports no more data
    public void synCustomerNew(final String synCusTime) {
        // Timeouts are 10 s to connect and write and 20 s to read. The builder goes through the
        // instrumentation wrapper to create the client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS);
        final OkHttpClient client = NBSOkHttp3Instrumentation.builderInit(builder);
        // A new thread is needed because OkHttp's execute blocks until the server answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceid = CommonUtils.getDeviceUUID();
                mlogger.info("-------------> \u8ddf\u65b0\u8bbe\u5907 " + deviceid);
                System.out.println("-------------> \u8ddf\u65b0\u8bbe\u5907 " + deviceid);
                // Form fields: user code, the fixed operator name, the time to sync from, and the
                // device id.
                RequestBody formBody = new FormBody.Builder().add("userCode", Constants.USER_CODE)
                        .add("operator", "SynCustomNew").add("SynTime", synCusTime).add("device", deviceid).build();
                Request request = new Request.Builder().url(Constants.SYN_CUSTOMERS).post(formBody).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        JSONObject jsonObject = null;
                        mlogger.info(result);
                        System.out.println(result);
                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("\u83b7\u53d6jsonobject \u5931\u8d25\uff01");
                            System.out.println("-------------> \u8ddf\u65b0\u8bbe\u5907 \u83b7\u53d6jsonobject \u5931\u8d25\uff01");
                        }
                        // A body that isn't JSON leaves jsonObject null. The getBoolean call then
                        // throws a NullPointerException, which the outer catch swallows, so the
                        // pass ends with no time stored.
                        boolean hasData = false;
                        try {
                            hasData = jsonObject.getBoolean("HasData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mlogger.error("HasData \u5931\u8d25\uff01");
                            System.out.println("-------------> \u8ddf\u65b0\u8bbe\u5907 HasData \u5931\u8d25\uff01");
                        }
                        // When HasData is true, the page of customers is applied and the next
                        // request uses the server's SynCustomTime, so the loop goes on until a
                        // reply reports no data. Only that final reply stores a time, and it
                        // stores the time this request was sent with.
                        if (hasData) {
                            String synTime = null;
                            try {
                                synTime = jsonObject.getString("SynCustomTime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mlogger.error("SynCustomTime \u5931\u8d25\uff01");
                                System.out.println("-------------> \u8ddf\u65b0\u8bbe\u5907 SynCustomTime \u5931\u8d25\uff01");
                            }
                            JSONArray data = null;
                            try {
                                data = jsonObject.getJSONArray("CustomData");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mlogger.error("CustomData \u5931\u8d25\uff01");
                                System.out.println("-------------> \u8ddf\u65b0\u8bbe\u5907 CustomData \u5931\u8d25\uff01");
                            }
                            CookieJar cookieJar = null;
                            try {
                                // OkHttp's cookieJar is never null (a no-cookie jar by default),
                                // so the check in insertCustomAndRequestAgain passes for this
                                // client.
                                cookieJar = client.cookieJar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            insertCustomAndRequestAgain(data, synTime, cookieJar);
                        } else {
                            try {
                                UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
                                QueryBuilder<User> queryBuilder = userDao.queryBuilder();
                                queryBuilder.where(UserDao.Properties.UserCode.eq(Constants.USER_CODE));
                                List<User> users = queryBuilder.list();
                                User user = users.get(0);
                                // synCusTime is the time this request was sent with, not a time
                                // taken from the server.
                                user.setSynCusTime(synCusTime);
                                userDao.update(user);
                            } catch (DaoException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        mlogger.info("\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25\uff01");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies one page of changed customers, then requests the next page from synTime. Records
     * without a number or a name are skipped. A missing pinyin is filled from the name's initials,
     * and a missing flag becomes "1". DeleteFlag "0" removes a stored copy or skips the insert;
     * any other value updates the stored row or inserts a new one.
     */
    public void insertCustomAndRequestAgain(JSONArray data, String synTime, CookieJar cookieJar) {
        List<Customer> list = getObjectlist(data);
        // Without a jar nothing is written and no next page is requested.
        if (cookieJar == null) {
            return;
        }
        try {
            CustomerDao customerDao = MyApplication.getInstance().getDaoSession().getCustomerDao();
            for (int i = 0; i < list.size(); i++) {
                Customer customer = list.get(i);
                String cusid = customer.getCustomerNo();
                if (cusid == null || cusid.equals("")) {
                    continue;
                }
                String cusname = customer.getName();
                if (cusname == null || cusname.equals("")) {
                    continue;
                }
                String pinyin = customer.getNamePinYin();
                if (pinyin == null || "".equals(pinyin)) {
                    String newpinyin;
                    try {
                        // A name the converter rejects skips that customer rather than storing it
                        // without pinyin.
                        newpinyin = PinyinHelper.getShortPinyin(customer.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    customer.setNamePinYin(newpinyin);
                }
                String customerFlag = customer.getCustomeFlag();
                if (customerFlag == null || "".equals(customerFlag)) {
                    customer.setCustomeFlag("1");
                }
                QueryBuilder<Customer> queryBuilder = customerDao.queryBuilder();
                queryBuilder.where(CustomerDao.Properties.CustomerNo.eq(customer.getCustomerNo()),
                        CustomerDao.Properties.Operator.eq(Constants.USER_CODE));
                List<Customer> customers = queryBuilder.list();
                if (customers.size() > 0) {
                    try {
                        String deleteFlag = customer.getDeleteFlag();
                        Customer customerBefore = customers.get(0);
                        // Taking the stored row's id makes both the update and the delete act on
                        // that row, since greenDAO uses the key for both.
                        customer.setId(customerBefore.getId());
                        if (!"0".equals(deleteFlag)) {
                            customerDao.update(customer);
                        } else {
                            customerDao.delete(customer);
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String deleteFlag = customer.getDeleteFlag();
                        if (!"0".equals(deleteFlag)) {
                            customerDao.insert(customer);
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each page leads to the next request on a new thread, and the chain ends when the
            // server reports no data.
            synCustomerNew(synTime);
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads each customer file in turn, prefixing DOWN_CUSTOMER to its relative path. It
     * returns true whatever happened to each download.
     */
    public boolean downFileForCustomers(String[] urls, String systime, CookieJar cookieJar) {
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                String url = Constants.DOWN_CUSTOMER + urls[i];
                downAndInsert(url, urls[i], systime, cookieJar);
            }
        }
        return true;
    }

    /**
     * Fetches one encrypted customer file using the shared cookie jar, decrypts it and stores it
     * through insertCustomers, passing the relative path on for the acknowledgement. A failed
     * request, an IOException or an undecodable body ends the call without any effect.
     */
    public void downAndInsert(String url, String beforeUrl, String systime, CookieJar cookieJar) {
        if (cookieJar == null) {
            return;
        }
        mlogger.info("\u8bf7\u6c42\u5730\u5740" + url);
        // A new client is built per file, sharing the sync client's cookies so the server session
        // carries over.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).cookieJar(cookieJar);
        OkHttpClient okHttpClient = NBSOkHttp3Instrumentation.builderInit(builder);
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                return;
            }
            String get = response.body().string();
            String result = null;
            try {
                System.out.println("\u6570\u636e\u66f4\u65b0\u6210\u529f\uff01....");
                // The body is Base64 text of DES/CBC ciphertext; decryptDES returns the JSON array
                // text. Any decoding or cipher failure leaves result null, so nothing is inserted.
                result = decryptDES(get, "CHANGEME");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    insertCustomers(getObjectlist(jsonArray), beforeUrl, systime, cookieJar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * TypeToken keeps the element type, so Gson builds Customer objects rather than maps; "[]"
     * gives an empty list.
     */
    public List<Customer> getObjectlist(JSONArray jsonArray) {
        Gson gson = new Gson();
        List<Customer> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Customer>>() {
        }.getType());
        return list;
    }

    // Stores the downloaded customers, then tells the server the file was consumed
    public void insertCustomers(List<Customer> list, String url, String systime, CookieJar cookieJar) {
        if (cookieJar == null) {
            return;
        }
        try {
            CustomerDao customerDao = MyApplication.getInstance().getDaoSession().getCustomerDao();
            for (int i = 0; i < list.size(); i++) {
                Customer customer = list.get(i);
                String cusid = customer.getCustomerNo();
                if (cusid == null || cusid.equals("")) {
                    continue;
                }
                // Unlike the paged sync, records without an ID number are skipped here.
                String cusIDNo = customer.getIDNo();
                if (cusIDNo == null || cusIDNo.equals("")) {
                    continue;
                }
                String cusname = customer.getName();
                if (cusname == null || cusname.equals("")) {
                    continue;
                }
                String pinyin = customer.getNamePinYin();
                if (pinyin == null || "".equals(pinyin)) {
                    String newpinyin;
                    try {
                        newpinyin = PinyinHelper.getShortPinyin(customer.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    customer.setNamePinYin(newpinyin);
                }
                String customerFlag = customer.getCustomeFlag();
                if (customerFlag == null || "".equals(customerFlag)) {
                    customer.setCustomeFlag("1");
                }
                QueryBuilder<Customer> queryBuilder = customerDao.queryBuilder();
                queryBuilder.where(CustomerDao.Properties.CustomerNo.eq(customer.getCustomerNo()),
                        CustomerDao.Properties.Operator.eq(Constants.USER_CODE));
                List<Customer> customers = queryBuilder.list();
                if (customers.size() > 0) {
                    try {
                        String deleteFlag = customer.getDeleteFlag();
                        if (!"0".equals(deleteFlag)) {
                            Customer customerBefore = customers.get(0);
                            customer.setId(customerBefore.getId());
                            customerDao.update(customer);
                        } else {
                            // Deletes the stored row itself, because in this branch the incoming
                            // copy has not been given the stored key.
                            customerDao.delete(customers.get(0));
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String deleteFlag = customer.getDeleteFlag();
                        String IDNo = customer.getIDNo();
                        // IDNo was already checked as non-empty above, so in practice only the
                        // delete flag decides.
                        if (!"0".equals(deleteFlag) && !"".equals(IDNo)) {
                            customerDao.insert(customer);
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }
        mlogger.info("\u622a\u53d6\u4e4b\u524d=====" + url);
        // Only the last 36 characters of the path are sent back to name the file to drop. A path
        // shorter than that makes substring throw StringIndexOutOfBoundsException.
        String URL = url.substring(url.length() - 36);
        mlogger.info("\u622a\u53d6\u4e4b\u540e====" + URL);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).cookieJar(cookieJar);
        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit(builder);
        // The acknowledgement repeats the user code and device id alongside the trimmed name.
        RequestBody formBody = new FormBody.Builder().add("userCode", Constants.USER_CODE)
                .add("device", CommonUtils.getDeviceUUID()).add("urls", URL).build();
        Request request = new Request.Builder().url(Constants.DELETE_SYS_DATA).post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            // The sync time advances to systime only when the server answers with the exact body
            // "true"; any other reply leaves it unchanged.
            if (response.isSuccessful() && response.body().string().equals("true")) {
                try {
                    UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
                    QueryBuilder<User> queryBuilder = userDao.queryBuilder();
                    queryBuilder.where(UserDao.Properties.UserCode.eq(Constants.USER_CODE));
                    List<User> users = queryBuilder.list();
                    User user = users.get(0);
                    user.setSynCusTime(systime);
                    userDao.update(user);
                    mlogger.info("\u66f4\u65b0\u6210\u529f\u7684\u5ba2\u6237" + URL);
                } catch (DaoException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the page's JSON onto User with Gson, makes its code the global Constants.USER_CODE, and
     * saves it. An existing user keeps its key and last sync time. A new one is inserted with an
     * empty sync time and has its message counters reset. No user code sends an error; an
     * exception is only printed and no reply is sent.
     */
    public void updateUser(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            User user = gson.fromJson(jsonObject.toString(), User.class);
            String usercode = null;
            if (user != null) {
                usercode = user.getUserCode();
            }
            if (usercode != null) {
                // Set before any database work, so later queries filtered on USER_CODE use this
                // user even if the save below fails.
                Constants.USER_CODE = usercode;
                UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
                QueryBuilder<User> queryBuilder = userDao.queryBuilder();
                queryBuilder.where(UserDao.Properties.UserCode.eq(usercode));
                List<User> users = queryBuilder.list();
                // Matched by user code; only the first row found is updated.
                if (users != null && users.size() > 0) {
                    User storedUser = users.get(0);
                    user.setId(storedUser.getId());
                    // The stored sync time replaces whatever the page sent, so the incremental
                    // sync keeps its position.
                    user.setSynCusTime(storedUser.getSynCusTime());
                    userDao.update(user);
                    mlogger.info("\u6570\u636e\u5e93\u66f4\u65b0\u6210\u529f---->" + usercode);
                    mCallbackContext.success();
                } else {
                    user.setUserCode(usercode);
                    user.setSynCusTime("");
                    Long id = userDao.insert(user);
                    mlogger.info("\u6570\u636e\u5e93\u63d2\u5165\u6210\u529f---->" + id);
                    // A newly inserted user starts with all four message counters at zero.
                    initSingleMessages();
                    mCallbackContext.success();
                }
            } else {
                mCallbackContext.error("\u7528\u6237\u540c\u6b65\u5931\u8d25\uff01");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first customer with that number, regardless of which operator it belongs to.
     */
    public void deleteCustomer(JSONObject jsonObject) {
        String cusNo = null;
        try {
            cusNo = jsonObject.getString("customerNo");
        } catch (JSONException e) {
            e.printStackTrace();
            mlogger.info("customerNo \u83b7\u53d6\u5931\u8d25\uff01");
        }
        try {
            CustomerDao customerDao = MyApplication.getInstance().getDaoSession().getCustomerDao();
            QueryBuilder<Customer> qb = customerDao.queryBuilder();
            qb.where(CustomerDao.Properties.CustomerNo.eq(cusNo));
            List<Customer> customers = qb.list();
            if (customers != null && customers.size() > 0) {
                Customer customer = customers.get(0);
                customerDao.delete(customer);
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply for action 4000 from four counters kept in shared preferences, each 0 when
     * never set.
     */
    private JSONObject getAllMessage() {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
        int zhaohui = sharedPreferences.getInt("zhaohui", 0);
        int daijiaofei = sharedPreferences.getInt("daijiaofei", 0);
        int daibuziliao = sharedPreferences.getInt("daibuziliao", 0);
        int huizhi = sharedPreferences.getInt("huizhi", 0);
        try {
            jsonObject.put("zhaohui", zhaohui);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("daijiaofei", daijiaofei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("daibuziliao", daibuziliao);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("huizhi", huizhi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mlogger.info(" give H5 data=================================================");
        mlogger.info(jsonObject);
        return jsonObject;
    }

    /**
     * Zeroes the one counter named by type. commit writes synchronously before the page gets its
     * reply.
     */
    private void deleteSingleMessage(JSONObject jsonObject) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String type = null;
        try {
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("zhaohui".equals(type)) {
            editor.putInt("zhaohui", 0);
            editor.commit();
        } else if ("daijiaofei".equals(type)) {
            editor.putInt("daijiaofei", 0);
            editor.commit();
        } else if ("daibuziliao".equals(type)) {
            editor.putInt("daibuziliao", 0);
            editor.commit();
        } else if ("huizhi".equals(type)) {
            editor.putInt("huizhi", 0);
            editor.commit();
        }
    }

    /**
     * Zeroes all four counters for a newly inserted user in one synchronous commit.
     */
    private void initSingleMessages() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("zhaohui", 0);
        editor.putInt("daijiaofei", 0);
        editor.putInt("daibuziliao", 0);
        editor.putInt("huizhi", 0);
        editor.commit();
    }

    private void ModifyUser(JSONObject jsonObject) {
        String userCode = null;
        try {
            userCode = jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (userCode != null) {
            UserDao userDao = MyApplication.getInstance().getDaoSession().getUserDao();
            QueryBuilder<User> queryBuilder = userDao.queryBuilder();
            queryBuilder.where(UserDao.Properties.UserCode.eq(userCode));
            List<User> users = queryBuilder.list();
            if (users.size() > 0) {
                User user = users.get(0);
                user.getPassword();
                user.getModifyTime();
            }
        }
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        mlogger.info("\u83b7\u53d6\u624b\u673a\u50cf\u7d20\u70b9" + width);
        return width;
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        mlogger.info("\u83b7\u53d6\u624b\u673a\u50cf\u7d20\u70b9" + height);
        return height;
    }

    /**
     * Base64-decodes the text, then decrypts it with DES in CBC mode with PKCS5 padding, using a
     * fixed IV. The key is the string's bytes in the platform charset, and DES expects 8 of them.
     * A wrong key or damaged data throws from init or doFinal.
     */
    public String decryptDES(String decryptString, String decryptKey) throws Exception {
        byte[] byteMi = Base64.decode(decryptString, Base64.DEFAULT);
        IvParameterSpec zeroIv = new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decryptedData = cipher.doFinal(byteMi);
        // The plaintext is decoded with the platform default charset.
        return new String(decryptedData);
    }

    /**
     * Opens entryUrl from the first argument. The second argument is the target, where an empty
     * string or "null" means _blank; the third is the feature string. _self loads allowed urls in
     * the host view and sends tel: urls to the dialer. _system hands the url to another app, and
     * everything else opens PluginWebViewActivity. The reply is sent on the UI thread and kept
     * open.
     */
    private void openNewWebview(final JSONArray args, final String identify) throws JSONException {
        String jsonobjectstring = args.getString(0);
        final JSONObject jsonObject = new JSONObject(jsonobjectstring);
        final String url = jsonObject.getString("entryUrl");
        String t = args.optString(1);
        if (t == null || t.equals("") || t.equals(NULL)) {
            t = BLANK;
        }
        final String target = t;
        // optString gives "" for a missing feature argument, which parseFeature turns into an
        // empty map. Only the literal "null" yields null, and in that case a fresh empty map is
        // used. The string is parsed twice.
        final HashMap<String, Boolean> features = parseFeature(args.optString(2)) == null ? new HashMap<String, Boolean>() : parseFeature(args.optString(2));

        // 6008 opens the page with the share button enabled
        if (identify.equals("6008")) {

            features.put("isShare", true);

        }

        Log.d(LOG_TAG, "target = " + target);

        // The navigation checks and activity starts all run on the UI thread.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                // SELF
                if (SELF.equals(target)) {
                    Log.d(LOG_TAG, "in self");
                    /* This code exists for compatibility between 3.x and 4.x versions of Cordova.
                     * Previously the Config class had a static method, isUrlWhitelisted(). That
                     * responsibility has been moved to the plugins, with an aggregating method in
                     * PluginManager.
                     */
                    Boolean shouldAllowNavigation = null;
                    // javascript: urls are always run in the host view, without the whitelist
                    // checks.
                    if (url.startsWith("javascript:")) {
                        shouldAllowNavigation = true;
                    }
                    if (shouldAllowNavigation == null) {
                        try {
                            // The static whitelist check exists only in older Cordova. When it is
                            // missing, the exception is ignored and the plugin manager is asked
                            // instead.
                            Method iuw = Config.class.getMethod("isUrlWhiteListed", String.class);
                            shouldAllowNavigation = (Boolean)iuw.invoke(null, url);
                        } catch (NoSuchMethodException e) {
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }
                    if (shouldAllowNavigation == null) {
                        try {
                            // If neither check is available the value stays null, which counts as
                            // not allowed.
                            Method gpm = webView.getClass().getMethod("getPluginManager");
                            PluginManager pm = (PluginManager)gpm.invoke(webView);
                            Method san = pm.getClass().getMethod("shouldAllowNavigation", String.class);
                            shouldAllowNavigation = (Boolean)san.invoke(pm, url);
                        } catch (NoSuchMethodException e) {
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }
                    // load in webview
                    if (Boolean.TRUE.equals(shouldAllowNavigation)) {
                        Log.d(LOG_TAG, "loading in webview");
                        if ((webView instanceof View)) { // Ensure Cordova WebView is actually a View (it is always?) to allow WebView instrumentation
                            NBSWebLoadInstrument.loadUrl((View) webView, url);
                        } else {
                            webView.loadUrl(url);
                        }
                    }
                    //Load the dialer
                    else if (url.startsWith("tel:")) {
                        try {
                            Log.d(LOG_TAG, "loading in dialer");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            cordova.getActivity().startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            LOG.e(LOG_TAG, "Error dialing " + url + ": " + e.toString());
                        }
                    }
                    // load in the plugin web view activity
                    else {
                        Log.d(LOG_TAG, "loading in InAppBrowser");
                        // Urls the host view may not load open in the separate activity instead.
                        openPluginWebViewActivity(jsonObject, features);
                    }
                }
                // SYSTEM
                else if (SYSTEM.equals(target)) {
                    Log.d(LOG_TAG, "in system");
                    // result carries the error text when no app can handle the url; otherwise it
                    // is empty.
                    result = openExternal(url);
                }
                // BLANK - or anything else
                else {
                    Log.d(LOG_TAG, "in blank");
                    openPluginWebViewActivity(jsonObject, features);

                }

                // Keeping the callback lets the same request receive later results.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                pluginResult.setKeepCallback(true);
                mCallbackContext.sendPluginResult(pluginResult);
            }
        });

    }

    /**
     * Starts PluginWebViewActivity with all settings packed into one options extra; the page's
     * JSON travels along as the source.
     */
    private void openPluginWebViewActivity(JSONObject jsonObject, HashMap<String, Boolean> features) {
        Activity activity = cordova.getActivity();
        Intent intent = new Intent(activity, PluginWebViewActivity.class);
        PluginWebViewOptions options = buildPluginWebViewOptions(jsonObject, features);
        intent.putExtra(PluginWebViewOptions.EXTRA_OPTIONS, options);
        activity.startActivity(intent);
    }

    /**
     * Turns the page's JSON and the features into options. barColor and color override the theme
     * colour and white respectively. They must be strings Color.parseColor accepts, such as
     * "#FF0000", or it throws IllegalArgumentException. incon defaults to "3", and each feature
     * falls back to the default given here.
     */
    private PluginWebViewOptions buildPluginWebViewOptions(JSONObject jsonObject, HashMap<String, Boolean> features) {
        PluginWebViewOptions options = new PluginWebViewOptions();
        options.setEntryUrl(jsonObject.optString("entryUrl", ""));
        options.setTitle(jsonObject.optString("title", ""));
        int barColor = ContextCompat.getColor(cordova.getActivity(), R.color.main_color);
        int fontColor = Color.WHITE;
        String toolBarBgColor = jsonObject.optString("barColor", "");
        if (!"".equals(toolBarBgColor)) {
            barColor = Color.parseColor(toolBarBgColor);
        }
        String fontColorStr = jsonObject.optString("color", "");
        if (!"".equals(fontColorStr)) {
            fontColor = Color.parseColor(fontColorStr);
        }
        options.setBarColor(barColor);
        options.setFontColor(fontColor);
        options.setIconMode(jsonObject.optString("incon", "3"));
        // "hide" = "1" hides the toolbar regardless of the location feature
        String hide = jsonObject.optString("hide", "0");
        options.setShowLocationBar(!"1".equals(hide) && getFeatureValue(features, LOCATION, true));
        options.setShowZoomControls(getFeatureValue(features, ZOOM, true));
        options.setHidden(getFeatureValue(features, HIDDEN, false));
        options.setHardwareBackEnabled(getFeatureValue(features, HARDWARE_BACK_BUTTON, true));
        options.setMediaPlaybackRequiresUserGesture(getFeatureValue(features, MEDIA_PLAYBACK_REQUIRES_USER_ACTION, false));
        options.setClearAllCache(getFeatureValue(features, CLEAR_ALL_CACHE, false));
        options.setClearSessionCache(getFeatureValue(features, CLEAR_SESSION_CACHE, false));
        // isShare is only ever put into the map by action 6008.
        options.setShareEnabled(getFeatureValue(features, "isShare", false));

        // preferences is the base plugin's view of the app's config preferences; a null value
        // means the setting is not configured.
        options.setOverrideUserAgent(preferences.getString("OverrideUserAgent", null));
        options.setAppendUserAgent(preferences.getString("AppendUserAgent", null));
        // The raw JSON goes along so the activity can read keys not copied into the options.
        options.setSourceJson(jsonObject.toString());
        return options;
    }

    /**
     * For example, with features {zoom=false}, ZOOM gives false and LOCATION falls back to true. A
     * null map returns every default.
     */
    private boolean getFeatureValue(HashMap<String, Boolean> features, String feature, boolean defaultValue) {
        if (null == features) {
            return defaultValue;
        }
        Boolean value = features.get(feature);
        return null == value ? defaultValue : value;
    }

    private void closePluginWebView() {
        Activity activity = cordova.getActivity();
        activity.sendBroadcast(PluginWebViewActivity.createCloseIntent(activity));
    }

    /**
     * Splits "a=b,c=d" into booleans: any value other than "no" counts as true, so
     * "location=no,zoom=yes" maps location to false and zoom to true. Each pair must contain "=",
     * because a bare key makes the second nextToken throw NoSuchElementException.
     */
    private HashMap<String, Boolean> parseFeature(String optString) {
        if (optString.equals(NULL)) {
            return null;
        } else {
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            StringTokenizer features = new StringTokenizer(optString, ",");
            StringTokenizer option;
            while (features.hasMoreElements()) {
                option = new StringTokenizer(features.nextToken(), "=");
                if (option.hasMoreElements()) {
                    String key = option.nextToken();
                    Boolean value = option.nextToken().equals("no") ? Boolean.FALSE : Boolean.TRUE;
                    map.put(key, value);
                }
            }
            return map;
        }

    }

    // Writes the bitmap to a file and publishes it to the photo album
    private void savePhotoAlbum(Bitmap mBitmap) {
        // One fixed file name in the app's own Pictures folder, so each save overwrites the
        // previous copy.
        File newFile = new File(cordova.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "newFile.jpg");
        OutputStream out = null;
        FileInputStream fis = null;
        boolean isPhotoOk = false;
        try {
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            out = new BufferedOutputStream(new FileOutputStream(newFile));
            // Quality 100. The bitmap is recycled right after, so callers must not use it again.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            isPhotoOk = true;
            // From Android 10 the file is copied into MediaStore under DCIM; before that, the
            // media scanner indexes the file where it lies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, newFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                ContentResolver resolver = cordova.getActivity().getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If no MediaStore row could be created, the return still passes through finally,
                // which closes the stream.
                if (uri == null) {
                    return;
                }
                try {
                    // Flush the file completely before copying it into the media store
                    out.close();
                    out = resolver.openOutputStream(uri);
                    fis = new FileInputStream(newFile);
                    FileUtils.copy(fis, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The scan completes asynchronously, and nothing waits for it.
                MediaScannerConnection.scanFile(cordova.getActivity().getApplicationContext(), new String[]{newFile.getAbsolutePath()}, new String[]{"image/jpeg"}, (path, uri) -> {

                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream out points to by now: the file stream or the MediaStore one.
            try {
                if (out != null) {
                    out.close();
                }
                if (isPhotoOk) {
                    if (fis != null) {
                        fis.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the in-app browser dialog on the UI thread and returns "" at once, before the page
     * starts loading. Features and JSON settings are read here on the caller's thread and captured
     * as finals for the runnable.
     */
    public String showWebPage(final String url, HashMap<String, Boolean> features, JSONObject jsonObject) {
        // Determine if we should hide the location bar.
        showLocationBar = true;
        showZoomControls = true;
        openWindowHidden = false;
        mediaPlaybackRequiresUserGesture = false;
        shareShow = false;

        // Keys absent from the map leave the values set above, or the earlier ones for the flags
        // that are not reset.
        if (features != null) {
            Boolean show = features.get(LOCATION);
            if (show != null) {
                showLocationBar = show.booleanValue();
            }
            Boolean zoom = features.get(ZOOM);
            if (zoom != null) {
                showZoomControls = zoom.booleanValue();
            }
            Boolean hidden = features.get(HIDDEN);
            if (hidden != null) {
                openWindowHidden = hidden.booleanValue();
            }
            Boolean hardwareBack = features.get(HARDWARE_BACK_BUTTON);
            if (hardwareBack != null) {
                hardwareBackButton = hardwareBack.booleanValue();
            }
            Boolean mediaPlayback = features.get(MEDIA_PLAYBACK_REQUIRES_USER_ACTION);
            if (mediaPlayback != null) {
                mediaPlaybackRequiresUserGesture = mediaPlayback.booleanValue();
            }
            // clearcache takes precedence: clearsessioncache is only read when clearcache is
            // absent.
            Boolean cache = features.get(CLEAR_ALL_CACHE);
            if (cache != null) {
                clearAllCache = cache.booleanValue();
            } else {
                cache = features.get(CLEAR_SESSION_CACHE);
                if (cache != null) {
                    clearSessionCache = cache.booleanValue();
                }
            }

            Boolean isShare = features.get("isShare");
            if (isShare != null) {
                shareShow = isShare.booleanValue();
            }

        }

        // Title and colours are read the same way as in buildPluginWebViewOptions, so a bad colour
        // string throws here on the caller's thread.
        final String title = jsonObject.optString("title", "");
        int barColor = ContextCompat.getColor(cordova.getActivity(), R.color.main_color);
        int fontColor = Color.WHITE;
        final String iconMode = jsonObject.optString("incon", "3");
        String toolBarBgColor = jsonObject.optString("barColor", "");
        if (!"".equals(toolBarBgColor)) {
            barColor = Color.parseColor(toolBarBgColor);
        }
        String fontColorStr = jsonObject.optString("color", "");
        if (!"".equals(fontColorStr)) {
            fontColor = Color.parseColor(fontColorStr);
        }
        // hide "1" forces the toolbar off even when the features say location=yes.
        String hide = jsonObject.optString("hide", "0");
        if ("1".equals(hide)) {
            showLocationBar = false;
        }

        // Create dialog in new thread
        final CordovaWebView thatWebView = this.webView;
        final int finalBarColor = barColor;
        final int finalFontColor = fontColor;
        Runnable runnable = new Runnable() {
            /**
             * Convert our DIP units to Pixels
             *
             * @return int
             */
            private int dpToPixels(int dipValue) {
                // For example, 44 dp at density 2.0 gives 88 px; the cast truncates any fraction.
                int value = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dipValue,
                        cordova.getActivity().getResources().getDisplayMetrics()
                );

                return value;
            }

            @Override
            public void run() {
                // Only one dialog exists at a time; the old one is closed first.
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Let's create the main dialog
                dialog = new InAppBrowserDialog(cordova.getActivity(), android.R.style.Theme_NoTitleBar);
                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setInAppBrowser(SignaPlugin.this);

                LinearLayout main = new LinearLayout(cordova.getActivity());
                main.setOrientation(LinearLayout.VERTICAL);

                // Toolbar layout
                RelativeLayout toolbar = new RelativeLayout(cordova.getActivity());
                toolbar.setBackgroundColor(finalBarColor);
                toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPixels(44)));
                toolbar.setPadding(this.dpToPixels(2), this.dpToPixels(2), this.dpToPixels(2), this.dpToPixels(2));
                toolbar.setHorizontalGravity(Gravity.LEFT);
                toolbar.setVerticalGravity(Gravity.TOP);

                // Back button
                ImageButton back = new ImageButton(cordova.getActivity());
                RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                backLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                back.setContentDescription("Back Button");
                // Fixed ids 2 to 6 let the RelativeLayout rules refer to sibling views; forward is
                // placed right of id 2, the back button.
                back.setId(Integer.valueOf(2));
                back.setVisibility(View.VISIBLE);
                Resources resources = cordova.getActivity().getResources();
                // Icons are looked up by name at run time, so these drawables must exist in this
                // package.
                int backIconId = resources.getIdentifier("ic_action_previous_item", "drawable", cordova.getActivity().getPackageName());
                Drawable backIcon = resources.getDrawable(backIconId);
                back.setBackground(null);
                back.setImageDrawable(backIcon);
                back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                back.setPadding(0, this.dpToPixels(10), 0, this.dpToPixels(10));
                back.getAdjustViewBounds();

                back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goBack();
                    }
                });

                // incon "1" shows only back, "2" only close, and "3" both; any other value hides
                // both.
                if ("1".equals(iconMode) || "3".equals(iconMode)) {
                    back.setVisibility(View.VISIBLE);
                } else {
                    back.setVisibility(View.GONE);
                }

                // Forward button
                ImageButton forward = new ImageButton(cordova.getActivity());
                RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                forwardLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
                forward.setLayoutParams(forwardLayoutParams);
                forward.setContentDescription("Forward Button");
                forward.setId(Integer.valueOf(3));
                int fwdId = resources.getIdentifier("ic_action_next_item", "drawable", cordova.getActivity().getPackageName());
                Drawable fwdIcon = resources.getDrawable(fwdId);
                forward.setBackground(null);
                forward.setImageDrawable(fwdIcon);
                forward.setScaleType(ImageView.ScaleType.FIT_CENTER);
                forward.setPadding(0, this.dpToPixels(10), 0, this.dpToPixels(10));
                forward.getAdjustViewBounds();
                forward.setVisibility(View.GONE);

                // Title text box
                edittext = new EditText(cordova.getActivity());
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textLayoutParams.setMargins(dpToPixels(100), 0, dpToPixels(100), 0);
                edittext.setLayoutParams(textLayoutParams);
                edittext.setId(Integer.valueOf(4));
                edittext.setBackgroundColor(Color.TRANSPARENT);
                edittext.setSingleLine(true);
                edittext.setGravity(Gravity.CENTER);
                edittext.setText(title);
                edittext.setVisibility(View.VISIBLE);
                edittext.setEnabled(false);
                edittext.setTextColor(finalFontColor);
                edittext.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                edittext.setImeOptions(EditorInfo.IME_ACTION_GO);
                // The later input type wins, so the title cannot be edited; the field is also
                // disabled.
                edittext.setInputType(InputType.TYPE_NULL); // Will not except input... Makes the text NON-EDITABLE

                // Close button
                ImageButton close = new ImageButton(cordova.getActivity());
                RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                close.setLayoutParams(closeLayoutParams);
                forward.setContentDescription("Close Button");
                close.setId(Integer.valueOf(5));
                int closeResId = resources.getIdentifier("ic_action_remove", "drawable", cordova.getActivity().getPackageName());
                Drawable closeIcon = resources.getDrawable(closeResId);
                close.setBackground(null);
                close.setImageDrawable(closeIcon);
                close.setPadding(0, this.dpToPixels(10), 0, this.dpToPixels(10));
                close.setScaleType(ImageView.ScaleType.FIT_CENTER);
                close.getAdjustViewBounds();
                // Close follows the same incon values as back, from the other side: shown for "2"
                // and "3".
                if ("2".equals(iconMode) || "3".equals(iconMode)) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }

                // Share button
                ImageButton shareBtn = new ImageButton(cordova.getActivity());
                RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Share sits directly right of the back button.
                shareLayoutParams.addRule(RelativeLayout.RIGHT_OF, back.getId());
                forward.setContentDescription("shareBtn Button");
                shareBtn.setId(Integer.valueOf(5));
                shareBtn.setBackground(null);
                int shareBtnResId = resources.getIdentifier("ic_action_share_item", "drawable", cordova.getActivity().getPackageName());
                Drawable shareBtnIcon = resources.getDrawable(shareBtnResId);
                shareBtn.setBackground(null);
                shareBtn.setImageDrawable(shareBtnIcon);
                shareBtn.setPadding(0, this.dpToPixels(10), 0, this.dpToPixels(10));
                // A share tap sends action 3006 to MainActivity with the JSON the page was opened
                // with.
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                        intent.putExtra("come", "SignaPlugin");
                        intent.putExtra("jsonobject", jsonObject.toString());
                        intent.putExtra("action", 3006);
                        MyApplication.getInstance().sendBroadcast(intent);
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        closeDialog();
                    }
                });

                if (shareShow) {
                    shareBtn.setVisibility(View.VISIBLE);
                } else {
                    shareBtn.setVisibility(View.GONE);
                }
                // WebView
                inAppWebView = new WebView(cordova.getActivity());
                inAppWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                inAppWebView.setId(Integer.valueOf(6));
                // File Chooser Implemented ChromeClient
                inAppWebView.setWebChromeClient(new FullScreenInAppChromeClient(thatWebView, cordova.getActivity(), cordova, main, dialog));
                // The page client gets the title field, so it can work with the dialog's title.
                WebViewClient client = new InAppBrowserClient(cordova, thatWebView, edittext);
                if ((inAppWebView instanceof WebView)) { // Ensure inAppWebView is actually a WebView (it is always?) to allow instrumentation overrides
                    NBSWebLoadInstrument.setWebViewClient(inAppWebView, client);
                } else {
                    inAppWebView.setWebViewClient(client);
                }
                WebSettings settings = inAppWebView.getSettings();
                // Script, pop-ups opened by script, and DOM storage are enabled for pages in the
                // dialog.
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(showZoomControls);
                settings.setPluginState(android.webkit.WebSettings.PluginState.ON);

                // setMediaPlaybackRequiresUserGesture exists from API 17 onward.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    settings.setMediaPlaybackRequiresUserGesture(mediaPlaybackRequiresUserGesture);
                }

                String overrideUserAgent = preferences.getString("OverrideUserAgent", null);
                String appendUserAgent = preferences.getString("AppendUserAgent", null);

                if (overrideUserAgent != null) {
                    settings.setUserAgentString(overrideUserAgent);
                }
                // Both settings apply when present: the append goes after the override string.
                if (appendUserAgent != null) {
                    settings.setUserAgentString(settings.getUserAgentString() + appendUserAgent);
                }

                // Enable database and persist database storage
                boolean isDatabaseAvailable;
                // The host activity's launch extra InAppBrowserStorageEnabled can turn the
                // database off; it is on by default.
                Bundle bundle = cordova.getActivity().getIntent().getExtras();
                if (bundle != null) {
                    isDatabaseAvailable = bundle.getBoolean("InAppBrowserStorageEnabled", true);
                } else {
                    isDatabaseAvailable = true;
                }

                // The database files live in the app's private inAppBrowserDB folder.
                if (isDatabaseAvailable) {
                    String databasePath = cordova.getActivity().getApplicationContext().getDir("inAppBrowserDB", Context.MODE_PRIVATE).getPath();
                    settings.setDatabasePath(databasePath);
                    settings.setDatabaseEnabled(true);
                }
                settings.setDomStorageEnabled(true);

                // Cookies are cleared before the url loads, so the page starts without them.
                if (clearAllCache) {
                    CookieManager.getInstance().removeAllCookie();
                } else if (clearSessionCache) {
                    CookieManager.getInstance().removeSessionCookie();
                }

                if ((inAppWebView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation overrides via 3rd party libraries
                    NBSWebLoadInstrument.loadUrl(inAppWebView, url);
                } else {
                    inAppWebView.loadUrl(url);
                }

                inAppWebView.setId(Integer.valueOf(6));
                inAppWebView.getSettings().setLoadWithOverviewMode(true);
                inAppWebView.getSettings().setUseWideViewPort(true);
                // Allow http resources inside https pages
                inAppWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                inAppWebView.requestFocus();
                inAppWebView.requestFocusFromTouch();

                // Pages in the dialog call these methods as window.cordovaView.
                inAppWebView.addJavascriptInterface(new InAppWebviewJSInterface(), "cordovaView");

                // Long-pressing an image offers to save it to the album
                inAppWebView.setOnLongClickListener(v -> {
                    // Hit testing tells whether the long press landed on an image; the image's
                    // address comes from getExtra.
                    WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                        // Item 0 saves the image; item 1 only closes the list.
                        builder.setItems(new String[]{"\u4fdd\u5b58\u5230\u76f8\u518c", "\u53d6\u6d88"}, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    // Download and save run on the single background thread so the
                                    // UI thread isn't blocked, and the toast is posted back to the
                                    // UI thread.
                                    saveImageThreadPool.submit(() -> {
                                        Bitmap bitmap = CommonUtils.getBitmapFromUrl(result.getExtra());
                                        savePhotoAlbum(bitmap);
                                        cordova.getActivity().runOnUiThread(() -> Toast.makeText(cordova.getActivity(), "\u56fe\u7247\u5df2\u4fdd\u5b58\u81f3\u76f8\u518c", Toast.LENGTH_LONG).show());
                                    });

                                    break;
                            }
                        });
                        builder.show();
                    }
                    // Returning false leaves the long press to the WebView's own handling as well.
                    return false;
                });

                // The toolbar children go in this order; edittext and close use the layout params
                // set on them earlier.
                toolbar.addView(back, backLayoutParams);
                toolbar.addView(shareBtn, shareLayoutParams);
                toolbar.addView(edittext);
                toolbar.addView(close);

                // The toolbar is left out entirely when hidden, so the page takes the full height.
                if (getShowLocationBar()) {
                    main.addView(toolbar);
                }

                main.addView(inAppWebView);

                // Full-screen size is copied onto the window's attributes and applied after show.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.setContentView(main);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
                // the goal of openhidden is to load the url and not display it
                // Show() needs to be called to cause the URL to be loaded
                if (openWindowHidden) {
                    dialog.hide();
                }
            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);

        return "";
    }

    /**
     * Opens the URL with the system default browser.
     *
     * @param url the url to load.
     * @return "" if ok, or error message.
     */
    public String openExternal(String url) {
        try {
            Intent intent = null;
            intent = new Intent(Intent.ACTION_VIEW);
            // Omitting the MIME type for file: URLs causes "No Activity found to handle Intent".
            // Adding the MIME type to http: URLs causes them to not be handled by the downloader.
            Uri uri = Uri.parse(url);
            if ("file".equals(uri.getScheme())) {
                intent.setDataAndType(uri, webView.getResourceApi().getMimeType(uri));
            } else {
                intent.setData(uri);
            }
            // Lets a browser reuse one window for links from this app rather than opening a new
            // window each time.
            intent.putExtra("com.android.browser.application_id", cordova.getActivity().getPackageName());
            cordova.getActivity().startActivity(intent);
            return "";
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "InAppBrowser: Error loading url " + url + ":" + e.toString());
            return e.toString();
        }
    }


    /**
     * Loads about:blank and, once that page finishes, dismisses the dialog and destroys the
     * WebView; inAppWebView still refers to the destroyed view afterwards. The work is posted to
     * the UI thread, so a caller on the bridge thread returns before it happens.
     */
    public void closeDialog() {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebView childView = inAppWebView;
                if (childView == null) {
                    return;
                }

                WebViewClient webViewClient = new NBSWebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Dismissal happens only once: a later finished page finds dialog already
                        // null.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                            childView.destroy();
                        }
                    }
                };

                if ((childView instanceof WebView)) { // Ensure childView is actually a WebView (always?) to allow instrumentation overrides via 3rd party libraries
                    NBSWebLoadInstrument.setWebViewClient(childView, webViewClient);
                } else {
                    childView.setWebViewClient(webViewClient);
                }
                // NB: wait for about:blank before dismissing
                if ((childView instanceof View)) { // Ensure childView is actually a View (always?) to allow instrumentation overrides via 3rd party libraries
                    NBSWebLoadInstrument.loadUrl(childView, "about:blank");
                } else {
                    childView.loadUrl("about:blank");
                }
            }
        });
    }

    private void sendUpdate(JSONObject obj, boolean keepCallback) {
        sendUpdate(obj, keepCallback);
    }

    /**
     * Checks to see if it is possible to go forward one page in history, then does so.
     */
    private void goForward() {
        // Requires showWebPage to have created the WebView; does nothing when there is no forward
        // history.
        if (this.inAppWebView.canGoForward()) {
            this.inAppWebView.goForward();
        }
    }

    /**
     * Navigate to the new page
     *
     * @param url to load
     */
    private void navigate(String url) {
        InputMethodManager imm = (InputMethodManager) this.cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

        if (!url.startsWith("http") && !url.startsWith("file:")) {
            if ((this.inAppWebView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation to add helpers to the WebView
                NBSWebLoadInstrument.loadUrl(this.inAppWebView, "http://" + url);
            } else {
                this.inAppWebView.loadUrl("http://" + url);
            }
        } else {
            if ((this.inAppWebView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation to add helpers to the WebView
                NBSWebLoadInstrument.loadUrl(this.inAppWebView, url);
            } else {
                this.inAppWebView.loadUrl(url);
            }
        }
        this.inAppWebView.requestFocus();
    }


    /**
     * Value of the hardwareback feature. It keeps its last setting across dialogs and defaults to
     * true.
     */
    public boolean hardwareBack() {
        return hardwareBackButton;
    }

    /**
     * Checks to see if it is possible to go back one page in history, then does so.
     */
    public void goBack() {
        // Requires showWebPage to have created the WebView; does nothing when there is no back
        // history.
        if (this.inAppWebView.canGoBack()) {
            this.inAppWebView.goBack();
        }
    }

    /**
     * Can the web browser go back?
     *
     * @return boolean
     */
    public boolean canGoBack() {
        // Throws NullPointerException when called before showWebPage has created the WebView.
        return this.inAppWebView.canGoBack();
    }

    /**
     * Should we show the location bar?
     *
     * @return boolean
     */
    private boolean getShowLocationBar() {
        return this.showLocationBar;
    }


    /**
     * Methods exposed to pages in the dialog. Android calls them on a background thread, not the
     * UI thread, which is why each one hands view work to the UI thread.
     */
    @NBSInstrumented
    class InAppWebviewJSInterface {
        @JavascriptInterface
        public void load(final String url) {
            Log.i("InAppWebviewJSInterface", url);

            closeDialog();
            if (null == url || "".equals(url)) {
                return;
            }

            // Absolute urls are loaded as they are
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {

                if ((webView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation to add helpers to the WebView
                    NBSWebLoadInstrument.loadUrl((View) webView, url);
                } else {
                    webView.loadUrl(url);
                }
                return;
            }

            // base:// urls are resolved against the local html directory
            if (url.startsWith("base://") && (url.length() > 7)) {
                if ((webView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation to add helpers to the WebView
                    NBSWebLoadInstrument.loadUrl((View) webView, Constants.HTMLFILE + url.substring(7));
                } else {
                    webView.loadUrl(Constants.HTMLFILE + url.substring(7));
                }
                return;
            }

            // Anything else is appended to the current url
            if ((webView instanceof View)) { // Ensure inAppWebView is actually a View (it is always?) to allow instrumentation to add helpers to the WebView
                NBSWebLoadInstrument.loadUrl((View) webView, webView.getUrl() + url);
            } else {
                webView.loadUrl(webView.getUrl() + url);
            }
        }

        /**
         * Whether the page the in-app view shows may run script in the main view: only a page that Cordova lets
         * use its bridge there (the app's own pages). The WebView is read on its UI thread, before it is cleared.
         */
        private boolean pageMayUseBridge() {
            // The url is read on the UI thread, and get blocks this bridge thread until that read
            // is done. This method must not be called from the UI thread, where get would wait
            // forever.
            FutureTask<String> pageUrl = new FutureTask<>(inAppWebView::getUrl);
            cordova.getActivity().runOnUiThread(pageUrl);
            try {
                // An interrupted or failed read counts as no access.
                return webView.getPluginManager().shouldAllowBridgeAccess(String.valueOf(pageUrl.get()));
            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }

        @JavascriptInterface
        public void execJS(String jsStr) {
            // pageMayUseBridge waits for its UI-thread read to finish, so the url is taken before
            // closeDialog queues the blank page.
            boolean allowed = pageMayUseBridge();
            closeDialog();
            if (null == jsStr || jsStr.isEmpty() || !allowed) {
                return;
            }

            // Runs the text as script in the host view.
            webView.sendJavascript(jsStr);
        }

        @JavascriptInterface
        public void quietExecJS(String jsStr) {
            // Same check as execJS, but the dialog stays open.
            if (null == jsStr || jsStr.isEmpty() || !pageMayUseBridge()) {
                return;
            }

            webView.sendJavascript(jsStr);
        }
    }

    /**
     * Starts the lock setup screen under request code 109; the argument is not read.
     */
    public void setGestureLock(JSONArray jsonArray) {
        Intent aty = new Intent(cordova.getActivity(), LockSetUpActivity.class);
        aty.setAction("com.intent.start.test.LockSetUpActivity");
        cordova.startActivityForResult(this, aty, start_LockSetUpActivity);
    }
}
