/*
 * Something animated on the overlay: started with start, then drawn on each overlay redraw.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera.Interface;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 遮罩上绘制的对象
 */
public interface IDrawObj {

    /**
     * @return 需要继续刷新的区域，无需刷新时为null
     */
    Rect draw(Canvas canvas);

    void start();
}
