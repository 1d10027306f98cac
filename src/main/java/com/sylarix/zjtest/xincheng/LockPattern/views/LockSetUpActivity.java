/*
 * Runs a gesture-lock screen that either sets a new unlock pattern or, when one is already stored,
 * first checks the old pattern before allowing a new one. At creation the stored value in the
 * app's shared preferences picks the starting state in STATUS_NOW, and each finished drawing moves
 * that state along. A match between two drawings saves the pattern as a string, and a "forgot"
 * link wipes it. After each attempt the pattern view is locked for one second on a background
 * thread, then a Handler on the main thread either resets the view or closes the screen.
 */
package com.sylarix.zjtest.xincheng.LockPattern.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.Constants;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LockSetUpActivity extends Activity {
    /**
     * Pattern grid whose listener drives the whole state machine; its input is disabled while a
     * delayed reset or finish is pending.
     */
    LockPatternView lockPatternView;
    Context mContext;
    /**
     * First drawing, kept only while STATUS_NOW is STATUS_LOCK_FIRST so the second drawing can be
     * compared with it.
     */
    private List<LockPatternView.Cell> choosePattern;
    public int STATUS_DEFAULT = 1;
    public int STATUS_LOCK_FIRST = 2;
    public int STATUS_LOCK_VERIFY = 3;
    public int STATUS_BEFORE_VERIFY = 4;
    public int STATUS_ERROR = 5;
    public int ERROR_COUNT = 0;
    /**
     * Current state, compared against the STATUS_ constants above; it starts at 0, matching none
     * of them, until checkLockIsNull sets it.
     */
    public int STATUS_NOW = 0;
    private TextView textView, forget_tv;
    private ImageView imageView;
    private boolean confirm = false;
    private LinearLayout linearLayout_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        mContext = this;
        // Must run before initView, because initView reads STATUS_NOW to choose the opening
        // prompt.
        checkLockIsNull();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        textView = findViewById(R.id.lock_title);
        linearLayout_title = findViewById(R.id.lockset_main_title);
        linearLayout_title.setVisibility(View.VISIBLE);
        forget_tv = findViewById(R.id.lock_forget_password);
        forget_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Writing the string "null" is the same marker checkLockIsNull treats as no stored
                // lock, so the next visit starts in STATUS_DEFAULT.
                SharedPreferences sharedPreferences_clear = MyApplication.getInstance().getSharedPreferences();
                sharedPreferences_clear.edit().putString(Constants.APP_LOCK, "null").commit();
                Intent intent = new Intent();
                // Result code 200 lets the caller tell a wiped lock apart from RESULT_OK, which is
                // sent after a new pattern is saved.
                LockSetUpActivity.this.setResult(200, intent);
                LockSetUpActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        imageView = findViewById(R.id.locksetactivity__back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                LockSetUpActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // No prompt is set for STATUS_LOCK_FIRST here, since the screen never opens in that state.
        if (STATUS_NOW == STATUS_DEFAULT) {
            cleanTextColor("请设置手势密码");
        }
        if (STATUS_NOW == STATUS_BEFORE_VERIFY) {
            cleanTextColor("修改手势密码前，请先验证旧密码");
        }

        lockPatternView = findViewById(R.id.lock_pattern_view);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {
                textView.setText("");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Drawings under four cells are rejected in every state and leave STATUS_NOW
                // unchanged, so the user redraws the same step.
                if (pattern.size() < 4) {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.disableInput();
                    TextError("至少连接4个点，请重试");
                    waitForClearPattern();
                    return;
                }
                if (STATUS_NOW == STATUS_DEFAULT) {
                    // ArrayList copies the cells, so the saved first drawing is independent of the
                    // list passed to this callback.
                    choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
                    STATUS_NOW = STATUS_LOCK_FIRST;
                    cleanTextColor("请再次绘制密码");
                    lockPatternView.disableInput();
                    waitForClearPattern();
                } else if (STATUS_NOW == STATUS_LOCK_FIRST) {
                    // Patterns are compared by their string form, which is also the form written
                    // to preferences. On a mismatch the state stays STATUS_LOCK_FIRST, so each
                    // retry is checked against the same first drawing; the user cannot start over
                    // without leaving the screen.
                    if (choosePattern != null) {
                        if (LockPatternView.patternToString(pattern).equals(LockPatternView.patternToString(choosePattern))) {
                            String patternString = LockPatternView.patternToString(pattern);
                            SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
                            // commit writes synchronously, so the pattern is stored before the
                            // one-second finish delay begins.
                            sharedPreferences.edit().putString(Constants.APP_LOCK, patternString).commit();
                            cleanTextColor("手势密码设置成功！");
                            lockPatternView.disableInput();
                            waitForFinish();
                        } else {
                            TextError("与第一次不一致，请重新绘制");
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            lockPatternView.disableInput();
                            waitForClearPattern();
                        }
                    }
                } else if (STATUS_NOW == STATUS_BEFORE_VERIFY) {
                    SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
                    // The "null" default cannot equal a drawn pattern here, because this state is
                    // only reached when checkLockIsNull found a stored value.
                    String lockString = sharedPreferences.getString(Constants.APP_LOCK, "null");
                    if (lockString.equals(LockPatternView.patternToString(pattern))) {
                        cleanTextColor("请设置新的手势密码");
                        // On success the flow falls back to STATUS_DEFAULT, so the next drawing
                        // becomes the first of a new pattern. The old stored pattern stays until
                        // the new one is confirmed.
                        STATUS_NOW = STATUS_DEFAULT;
                        lockPatternView.disableInput();
                        waitForClearPattern();
                    } else {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        TextError("密码校验失败，请重新绘制");
                        lockPatternView.disableInput();
                        waitForClearPattern();
                    }
                }

            }
        });

    }

    /**
     * Sets STATUS_NOW to STATUS_DEFAULT when the stored lock is missing or is the "null" marker,
     * and to STATUS_BEFORE_VERIFY otherwise.
     */
    public void checkLockIsNull() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
        String lockString = sharedPreferences.getString(Constants.APP_LOCK, "null");
        if (lockString.equals("null")) {
            STATUS_NOW = STATUS_DEFAULT;
        } else {
            STATUS_NOW = STATUS_BEFORE_VERIFY;
        }
    }

    /**
     * Shows a normal prompt in black, as opposed to TextError, which uses the theme's main color
     * for failures.
     */
    public void cleanTextColor(String text) {
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        textView.setText(text);
    }

    public void TextError(String textError) {
        textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
        textView.setText(textError);
    }

    /**
     * Callers disable input before calling this, so nothing can be drawn during the one-second
     * pause. The message is sent with the default what of 0, which the handler treats as reset.
     */
    public void waitForClearPattern() {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                // The sleep runs off the main thread so the UI stays responsive. The message goes
                // back to the handler so the view is only touched on the main thread.
                handler.sendMessage(message);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }

        }).start();
    }

    /**
     * Same delay as waitForClearPattern, but what is 100, so the handler closes the screen instead
     * of re-enabling input.
     */
    public void waitForFinish() {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }

        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    // what == 100: pattern saved, close the screen; otherwise reset the pattern view for new input
    private Handler handler = new Handler() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            super.handleMessage(msg);
            if (msg.what == 100) {
                Toast.makeText(mContext, "手势密码设置成功!", Toast.LENGTH_SHORT).show();
                // RESULT_OK reports a saved pattern; the forgot path reports 200 instead.
                LockSetUpActivity.this.setResult(RESULT_OK);
                LockSetUpActivity.this.finish();
            } else {
                // Input is re-enabled before the drawing is cleared, so the grid is ready for the
                // next attempt in whatever state STATUS_NOW now holds.
                lockPatternView.enableInput();
                lockPatternView.clearPattern();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

    };
}
