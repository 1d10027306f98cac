/*
 * Holds app-wide file paths, server addresses, keys and shared mutable flags as static fields. The
 * path fields are built from the application's internal files directory, and the server addresses
 * come from CommonUtils calls. All of these are evaluated once, when the class is first loaded, so
 * MyApplication.getInstance() must already return the running instance by then. The non-final
 * fields are shared state that other classes read and write at run time; ErrorMonitor, for one,
 * puts USER_CODE at the front of each log file name.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.os.Environment;

import com.sylarix.zjtest.MyApplication;

import java.io.File;

public class Constants {

    /**
     * 签字路径
     */
    public static final String SIGN_PATH = MyApplication.getInstance().getFilesDir() + "/sign/";

    /**
     * OCR路径
     */
    public static final String OCR_PATH = MyApplication.getInstance().getFilesDir() + "/ocr/";
    /**
     * 图片缓存路径
     */
    public static final String IMAGE_CACHE = MyApplication.getInstance().getFilesDir() + "/imageCash/";
    /**
     * 数据库名称
     */
    public static final String DATABASE_NAME = "xincheng";

    /**
     * html文件路径
     */
    public static final String HTMLFILE = "file:///" + MyApplication.getInstance().getFilesDir() + "/www/index.html";

    /**
     * html文件路径
     */
    public static final String LAUNCHURL = "file:///" + MyApplication.getInstance().getFilesDir() + "/www/dist/index.html";

    /**
     * app版本号
     */
    public static final String App_VERSION_NAME = "App_Version";

    /**
     * 资源包版本号
     */
    public static final String APP_RESOURCE_VERSION_NAME = "RE_Version";


    //临时拍摄图片地址
    public static final String CameraPath = Environment.getExternalStorageDirectory()
            + File.separator + "123456789.jpg";

    //检测资源包更新
    public static final String CHECK_RESOURCE_VERSION = CommonUtils.ipA();

    //同步客户信息接口地址
    public static final String SYN_CUSTOMERS = CommonUtils.ipB();
    //文件上传地址
    public static final String UP_FILE_URL =  CommonUtils.ipC();

    //客户信息下载接口url
    public static final String DOWN_CUSTOMER = CommonUtils.ipD();

    //删除基础信息接口地址
    public static final String DELETE_SYS_DATA = CommonUtils.ipE();

    //OCR开发者key
    public static final String  OCR_APP_KEY = CommonUtils.getOCRappKey();

    //异常日志上传地址
    public static final String UP_LOG = CommonUtils.ipF();


    //拍照用的json数据
    public static final String TAKE_PHOTO_JSON = "TAKE_PHOTO_JSON";

    //当前用户编号
    public static String USER_CODE = "";

    //可修改身份证基本信息
    public static boolean CAN_MODIFY_ID_INFO = false;

    //可修改银行卡信息
    public static boolean CAN_MODIFY_BANK_INFO = false;

    //文件同步框显示状态
    public static boolean UP_FILE_STATUS = false;

    //文件上传返回状态
    public static boolean UP_FILE_GO_BACK = true;

    //同步客户框显示状态
    public static boolean DIALOG_SHOW = false;

    //是否开启同步
    public static boolean ASYN_CUSTOMER = false;

    //控制是否可以操作app
    public static String APP_LOCK = "app_lock";

    //微信、QQ分享参数
    public static final String WE_CHAT_APP_KEY="YOUR_WECHAT_APP_ID";
    /**
     * These share parameters are compile-time constants, unlike the server addresses above, which
     * are computed when the class loads.
     */
    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";

    //MainActivity handler消息：资源更新成功、资源更新失败、名片识别确认结果
    public static final int UPGRADE_SUCCESS = 109;
    /**
     * Handler messages are matched by value, so these three codes must stay distinct from each
     * other and from any other code the same handler receives.
     */
    public static final int ERROR = 110;
    public static final int PW_result = 111;

}
