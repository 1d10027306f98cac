/*
 * Turns accelerometer samples into discrete orientation callbacks. Each sample is pushed into
 * three-slot x/y/z queues, and the x and y averages drive a three-state machine. When an average
 * passes ±7 for an orientation other than the last reported one, that orientation becomes the
 * candidate. It must hold on the next two samples before the listener receives
 * (defaultRotationDelta + orientation) % 4. Any non-confirming sample drops back to the stable
 * state without reporting.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.camera;

/**
 * 方向管理器
 * 根据X、Y两个轴向加速度的均值判断设备朝向，连续多次确认后才通知方向变化
 */

public class OrientationManager {
    /**
     * 底部向下的角度，
     * 即竖直状态
     */
    public static final int BOTTOM_DOWN = 0;
    /**
     * 右边向下的角度，
     * 即水平状态，并将屏幕朝右
     */
    public static final int RIGHT_DOWN = 1;
    /**
     * 顶部向下的角度，
     * 即竖直方向，并上下翻转
     */
    public static final int TOP_DOWN = 2;
    /**
     * 左边向下的角度，
     * 水平，并左右翻转
     */
    public static final int LEFT_DOWN = 3;
    /**
     * 朝天
     */
    public static final int FACING_SKY = 4;
    /**
     * 未知
     */
    public static final int UNKNOWN = 153;

    /**
     * Count how many consecutive samples have confirmed the candidate orientation.
     */
    private static final int STATE_STABLE = 1;
    private static final int STATE_VERIFYING_1 = 2;
    private static final int STATE_VERIFYING_2 = 3;

    /**
     * Added to the detected orientation modulo 4. For example, delta 1 with LEFT_DOWN (3) is
     * reported as 0.
     */
    private int defaultRotationDelta = 0;
    /**
     * Last confirmed raw orientation, before the delta is added. It starts as UNKNOWN, so the
     * first qualifying sample can begin verification.
     */
    private int stableState = UNKNOWN;
    private int state = STATE_STABLE;
    private int verifyingState;

    /**
     * Newest value is at index 0. The queues start at zero, so a constant x of 9 averages 3, 6,
     * then 9 over the first three samples.
     */
    private float[] buffX = new float[3];
    private float[] buffY = new float[3];
    private float[] buffZ = new float[3];
    private OnOrientationChangeListener mListener;

    public interface OnOrientationChangeListener {
        void onOrientationChange(int orientation);
    }

    public OrientationManager(int defaultRotationDelta) {
        this.defaultRotationDelta = defaultRotationDelta;

    }

    public void onAccDataGained(float x, float y, float z) {
        pushQueue(buffX, x);
        pushQueue(buffY, y);
        pushQueue(buffZ, z);

        float avgX = getAverageVal(buffX);
        float avgY = getAverageVal(buffY);
        switch (state) {
            case STATE_STABLE:
                // The else-if order gives X priority, so if both averages exceed 7, only the X
                // orientation is considered.
                if (avgX > 7 && stableState != LEFT_DOWN) {
                    state = STATE_VERIFYING_1;
                    verifyingState = LEFT_DOWN;
                } else if (avgX < -7 && stableState != RIGHT_DOWN) {
                    state = STATE_VERIFYING_1;
                    verifyingState = RIGHT_DOWN;
                } else if (avgY > 7 && stableState != BOTTOM_DOWN) {
                    state = STATE_VERIFYING_1;
                    verifyingState = BOTTOM_DOWN;
                } else if (avgY < -7 && stableState != TOP_DOWN) {
                    state = STATE_VERIFYING_1;
                    verifyingState = TOP_DOWN;
                }
                break;
            case STATE_VERIFYING_1:
                // Only the stored candidate can advance; a reading for a different orientation
                // resets to stable.
                if (avgX > 7 && verifyingState == LEFT_DOWN) {
                    state = STATE_VERIFYING_2;
                } else if (avgX < -7 && verifyingState == RIGHT_DOWN) {
                    state = STATE_VERIFYING_2;
                } else if (avgY > 7 && verifyingState == BOTTOM_DOWN) {
                    state = STATE_VERIFYING_2;
                } else if (avgY < -7 && verifyingState == TOP_DOWN) {
                    state = STATE_VERIFYING_2;
                } else {
                    state = STATE_STABLE;
                }
                break;
            case STATE_VERIFYING_2:
                if (avgX > 7 && verifyingState == LEFT_DOWN) {
                    state = STATE_STABLE;
                    onOrientationChange((defaultRotationDelta + LEFT_DOWN) % 4);
                    // stableState is updated even when no listener is set, so an orientation that
                    // was not reported is still not reported again.
                    stableState = LEFT_DOWN;
                } else if (avgX < -7 && verifyingState == RIGHT_DOWN) {
                    state = STATE_STABLE;
                    onOrientationChange((defaultRotationDelta + RIGHT_DOWN) % 4);
                    stableState = RIGHT_DOWN;
                } else if (avgY > 7 && verifyingState == BOTTOM_DOWN) {
                    state = STATE_STABLE;
                    onOrientationChange((defaultRotationDelta + BOTTOM_DOWN) % 4);
                    stableState = BOTTOM_DOWN;
                } else if (avgY < -7 && verifyingState == TOP_DOWN) {
                    state = STATE_STABLE;
                    onOrientationChange((defaultRotationDelta + TOP_DOWN) % 4);
                    stableState = TOP_DOWN;
                } else {
                    state = STATE_STABLE;
                }
                break;
        }
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        this.mListener = listener;
    }

    private void onOrientationChange(int newOrientation) {
        if (mListener != null) mListener.onOrientationChange(newOrientation);
    }

    /*
     * 新值入队，最旧的值被挤出
     */
    private void pushQueue(float[] queue, float value) {
        // Shifts older values right and drops the last one.
        for (int i = queue.length - 1; i > 0; i--) queue[i] = queue[i - 1];
        queue[0] = value;
    }

    /*
     * 此方法是为了消除方向敏感性，我们取得多组数据做一个平均值，避免短期高负荷运动的影响
     */
    private float getAverageVal(float[] array) {
        float sum = 0;
        for (int i = 0; i < array.length; i++) sum += array[i];
        return sum / array.length;
    }
}
