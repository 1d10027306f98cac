/*
 * Tells an onDataSaved receiver whether the saved bytes are a photo or audio.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

/**
 * onDataSaved回调中数据的类型
 */
public enum MediaType {
    MEDIA_TYPE_PHOTO,
    MEDIA_TYPE_AUDIO
}
