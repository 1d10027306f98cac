/*
 * Image view that draws its picture through a matrix: first fitted and centred, then changed by
 * pinch and drag gestures. Every touch goes to the scale detector, and goes to the gesture
 * detector only while no pinch is in progress, so a two-finger gesture never also pans. The
 * gesture handlers and fitCenter all change the XSSMatrix field and push its matrix with
 * setImageMatrix. A single tap is forwarded to performClick, so ordinary click listeners still
 * fire.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 照片预览：图片居中适配显示，双指放大、缩小，单指拖动，单击触发点击事件
 */
public class ZoomImageView extends ImageView {

    private final XSSMatrix matrix = new XSSMatrix(new Matrix());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        // ImageView applies setImageMatrix only with the MATRIX scale type; any other type would
        // ignore the gesture matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event and is applied around the
                // fingers' focus point, so the spot under the fingers stays in place.
                matrix.postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix.getMatrix());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old position minus new position, hence the negation, which
                // makes the image follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix.getMatrix());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on a size change keeps the picture centred after layout. Before the first
        // layout the size is 0 and fitCenter returns early.
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    // The picture starts scaled to fit the view and centred in it.
    private void fitCenter() {
        Drawable d = getDrawable();
        // Nothing can be fitted without a drawable or a measured size; a later onSizeChanged or
        // setImageDrawable call tries again.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio makes the whole picture fit. For example, a 2000x1000 picture in a
        // 1000x1000 view gets scale 0.5 and becomes 1000x500, with offsets of 0 horizontally and
        // 250 vertically.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setInitVal((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2, scale / matrix.getInitScale());
        setImageMatrix(matrix.getMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the whole gesture, so the later move and up events keep arriving.
        return true;
    }
}
