/*
 * Fixed Chinese strings for the photo plugin's alerts and progress notice, kept as public
 * constants so every dialog shares one wording.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

/**
 * 插件界面文字
 */
public class Constants {

    public static final String PHOTO_NO_FACE_INFORM_REJECT = "未检测到人脸，请重新拍摄";
    public static final String PHOTO_ALERT_BTN_OK = "确定";
    public static final String PHOTO_ALERT_BTN_RESHOOT = "重拍";
    public static final String PHOTO_ALERT_PROCESSING_PIC = "正在处理照片...";
}
