/*
 * Draws a sine wave of three periods across the view width, with a height that follows the last
 * value passed to updateAmplitude. Each update stores the value and invalidates the view, and
 * onDraw rebuilds the path from scratch.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 录音音量波形：振幅（0~1）越大，波形越高
 */
public class WaveformView extends View {

    private static final int WAVES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude = 0;

    public WaveformView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void updateAmplitude(float amplitude) {
        this.amplitude = amplitude;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float mid = getHeight() / 2f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 1; x <= width; x++) {
            // The offset is amplitude times half the height, so 1 reaches the top and bottom edges
            // and 0 gives a flat line through the middle. At x = width/12 the sine is 1, which is
            // the first crest.
            path.lineTo(x, mid - amplitude * mid * (float) Math.sin(2 * Math.PI * WAVES * x / width));
        }
        canvas.drawPath(path, paint);
    }
}
