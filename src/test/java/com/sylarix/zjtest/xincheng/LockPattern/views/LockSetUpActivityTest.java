/*
 * Tests the gesture-lock set-up screen in its two modes: creating a lock when none is stored, and
 * changing one that exists. It draws on the pattern view and reads the title and the stored
 * preference. draw, waitForClear and prefs are shared with LockDialogTest.
 */
package com.sylarix.zjtest.xincheng.LockPattern.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockSetUpActivityTest {

    /** Draws through the dots, numbered 1-9 row by row, and lifts the finger. */
    public static void draw(View view, int... dots) {
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are dots. Step 0 presses at the first dot, the
        // middle steps move, and the last step lifts at the last dot, whose index Math.min clamps,
        // so at least one dot is needed. With dots 1,2,3 the events are DOWN at 1, MOVE at 2, MOVE
        // at 3, UP at 3.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each dot is the centre of a cell in a 3 by 3 grid. Dot 6 gives index 5, column 2 and
            // row 1, so x is 5/6 of the width and y half the height.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    view.getWidth() * (dot % 3 * 2 + 1) / 6f, view.getHeight() * (dot / 3 * 2 + 1) / 6f, 0));
        }
    }

    /** The screens clear a shown pattern after a one-second pause on a worker thread. */
    public static void waitForClear() throws InterruptedException {
        // Sleeps in real time past the one-second pause, then runs the main looper so the clearing
        // posted from the worker thread takes effect.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences();
    }

    private LockSetUpActivity start() {
        return Robolectric.buildActivity(LockSetUpActivity.class, new Intent("com.intent.start.test.LockSetUpActivity")).setup().get();
    }

    @Test
    public void aNewLockIsSavedWhenTheSamePatternIsDrawnTwice() throws Exception {
        LockSetUpActivity activity = start();
        TextView title = activity.findViewById(R.id.lock_title);
        View pattern = activity.findViewById(R.id.lock_pattern_view);
        assertEquals("请设置手势密码", title.getText().toString());

        draw(pattern, 1, 2, 3);
        assertEquals("至少连接4个点，请重试", title.getText().toString());
        waitForClear();
        draw(pattern, 1, 2, 3, 5, 7, 8, 9);
        assertEquals("请再次绘制密码", title.getText().toString());
        waitForClear();
        draw(pattern, 1, 4, 7, 8, 9);
        assertEquals("与第一次不一致，请重新绘制", title.getText().toString());
        // The mismatch stores nothing; the key still reads as its default.
        assertEquals("null", prefs().getString(Constants.APP_LOCK, "null"));
        waitForClear();
        draw(pattern, 1, 2, 3, 5, 7, 8, 9);
        assertEquals("手势密码设置成功！", title.getText().toString());
        assertEquals("1235789", prefs().getString(Constants.APP_LOCK, "null"));
        waitForClear();
        // The screen finishes only after the pause that follows success, which is why this is
        // checked after the last wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheLockAsksForTheOldOneAndForgettingItAnswers200() throws Exception {
        prefs().edit().putString(Constants.APP_LOCK, "1235789").commit();
        LockSetUpActivity activity = start();
        TextView title = activity.findViewById(R.id.lock_title);
        View pattern = activity.findViewById(R.id.lock_pattern_view);
        assertEquals("修改手势密码前，请先验证旧密码", title.getText().toString());

        draw(pattern, 1, 2, 3, 6);
        assertEquals("密码校验失败，请重新绘制", title.getText().toString());
        waitForClear();
        draw(pattern, 1, 2, 3, 5, 7, 8, 9);
        assertEquals("请设置新的手势密码", title.getText().toString());
        assertEquals("1235789", prefs().getString(Constants.APP_LOCK, "null"));

        // Changes the stored value just before forgetting, so the check below, whose default is
        // 14789, passes only if forgetting wrote the string "null".
        prefs().edit().putString(Constants.APP_LOCK, "14789").commit();
        activity.findViewById(R.id.lock_forget_password).performClick();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals("null", prefs().getString(Constants.APP_LOCK, "14789"));
        assertTrue(activity.isFinishing());
    }
}
