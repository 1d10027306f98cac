/*
 * Plain mutable holder: callers set the public fields directly, and fields left unset keep empty
 * text, 18 sp, white and zero margins.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

import android.graphics.Color;

/**
 * 拍照界面上的提示文字设置
 */
public class TipsConfig {

    /** 提示文字 */
    public String msg = "";

    /** 字号（sp） */
    public float msgSize = 18;

    /** 文字颜色 */
    public int color = Color.WHITE;

    /** 边距（dp） */
    public int top = 0;
    public int left = 0;
    public int right = 0;
}
