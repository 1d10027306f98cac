/*
 * Wraps an android Matrix and keeps the translation and cumulative scale applied through it in
 * fields, so callers can read back offset and zoom without decomposing the matrix. setInitVal
 * defines a baseline that reset rebuilds as scale then translate, and later pans and zooms are
 * post-concatenated onto it.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.graphics.Matrix;

public class XSSMatrix {
    private Matrix matrix;
    /**
     * The product of all scale factors applied through this class since the last reset. applyScale
     * sets it directly.
     */
    private float scaleFactor = 1.0f;
    /**
     * These are the sums of translations passed through postTranslate and setTranslate. They do
     * not include shifts that come from scaling about a pivot.
     */
    private float x = 0.0f;
    private float y = 0.0f;
    private float init_x = 0.0f;
    private float init_y = 0.0f;
    public float centerX;
    public float centerY;
    private float initScale = 1.0f;
    
    public XSSMatrix(Matrix _matrix) {
        matrix = _matrix;
    }
    
    public Matrix getMatrix() {
        return matrix;
    }
    
    /**
     * Rebuilds the matrix from the baseline only: scaling happens first, so the initial
     * translation is not itself scaled.
     */
    public void reset() {
        x = init_x;
        y = init_y;
        scaleFactor = initScale;
        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(x, y);
    }
    
    public void setInitVal(float initial_x, float initial_y, float initial_scale) {
        init_x = initial_x;
        init_y = initial_y;
        // The initial scale multiplies rather than replaces. Two calls with 2 leave initScale at
        // 4.
        initScale *= initial_scale;
        reset();
    }

    public boolean postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
        return matrix.postTranslate(dx, dy);
    }
    
    /**
     * Moves to an absolute tracked position by posting the difference. Example: x=10 and _x=25
     * posts dx=15.
     */
    public boolean setTranslate(float _x, float _y) {
        boolean ret = matrix.postTranslate(_x - x, _y - y);
        x = _x;
        y = _y;
        return ret;
    }
    public void postScale(float sx, float px, float py) {
        scaleFactor *= sx;
        matrix.postScale(sx, sx, px, py);
        centerX = px;
        centerY = py;
    }
    
    /**
     * Scales to an absolute factor by posting the ratio. Example: current 2, target 3 posts 1.5
     * about (cx, cy).
     */
    public void applyScale(float targetScale, float cx, float cy) {
        float calScale = targetScale / scaleFactor;
        matrix.postScale(calScale, calScale, cx, cy);
        scaleFactor = targetScale;
        centerX = cx;
        centerY = cy;
    }
    
    public void postScale(float sx) {
        scaleFactor *= sx;
        matrix.postScale(sx, sx);
    }
    
    public float getScaleFactor() {
        return scaleFactor;
    }
    
    /**
     * The zoom relative to the baseline. Example: scaleFactor 3 with initScale 1.5 gives 2.
     */
    public float getRelativeScaleFactor() {
        return scaleFactor / initScale;
    }
    
    public float getInitScale() {
        return initScale;
    }
    
    public float getY() {
        return y;
    }
    
    public float getX() {
        return x;
    }
    
    public float getInitialY() {
        return init_y;
    }
    
    public float getInitialX() {
        return init_x;
    }
}
