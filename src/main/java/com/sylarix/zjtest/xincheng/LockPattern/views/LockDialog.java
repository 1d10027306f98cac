/*
 * Modal dialog that asks for the gesture pattern saved in the app's preferences. It closes only
 * when the drawn pattern matches or the user taps the forgot-password link. A wrong pattern shows
 * the wrong state and locks input; a worker thread then posts to a handler after about a second,
 * which unlocks and clears the view. The forgot link erases the stored pattern and tells the
 * caller, either by broadcast or by a message on the handler passed in, depending on the activity
 * flag given to the constructor. The back key is swallowed so that it cannot close the dialog.
 */
package com.sylarix.zjtest.xincheng.LockPattern.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sylarix.zjtest.MainActivity;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.Constants;

import java.util.List;

public class LockDialog extends Dialog {

    private TextView textView;
    private TextView forget_pass;
    Context mContext;
    Boolean mainActivityTag = false;
    private Handler mHandler;

    /**
     * activityTag decides how the forgot link reports: true sends a broadcast with MainActivity's
     * action, and false posts to handler, which must then be non-null.
     */
    public LockDialog(Context context, boolean activityTag, Handler handler) {
        super(context);
        mContext = context;
        this.mainActivityTag = activityTag;
        this.mHandler = handler;
    }

    public LockDialog(Context context, int themeResId, boolean activityTag, Handler handler) {
        super(context, themeResId);
        mContext = context;
        this.mainActivityTag = activityTag;
        this.mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        initView();
    }

    LockPatternView lockPatternView;

    private void initView() {
        textView = findViewById(R.id.lock_title);
        forget_pass = findViewById(R.id.lock_forget_password);
        forget_pass.setVisibility(View.VISIBLE);
        lockPatternView = findViewById(R.id.lock_pattern_view);

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {
                textView.setText("请输入手势密码");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences();
                // When no pattern is stored, the default text "null" is read. The forgot link
                // writes that same text, so both cases compare against it.
                String lockString = sharedPreferences.getString(Constants.APP_LOCK, "null");
                if (lockString.equals(LockPatternView.patternToString(pattern))) {
                    LockDialog.this.dismiss();
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    textView.setText("请重新绘制");
                    // Input stays disabled while the wrong pattern is shown. waitForClearPattern
                    // re-enables it about one second later.
                    lockPatternView.disableInput();
                    waitForClearPattern();
                }

            }
        });

        forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches erase the stored pattern with a synchronous commit before
                // dismissing, so the next check already reads the cleared value.
                if (mainActivityTag) {
                    Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                    intent.putExtra("come", "SignaPlugin");
                    intent.putExtra("action", 3008);
                    mContext.sendBroadcast(intent);
                    SharedPreferences sharedPreferences_clear = MyApplication.getInstance().getSharedPreferences();
                    sharedPreferences_clear.edit().putString(Constants.APP_LOCK, "null").commit();
                    LockDialog.this.dismiss();
                }
                else {
                    Message message = new Message();
                    message.what = 100000;
                    mHandler.sendMessage(message);
                    SharedPreferences sharedPreferences_clear = MyApplication.getInstance().getSharedPreferences();
                    sharedPreferences_clear.edit().putString(Constants.APP_LOCK, "null").commit();
                    LockDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Built without a Looper, so it binds to the looper of the thread that creates the dialog.
     * enableInput and clearPattern then run on that thread rather than on the sleeping worker
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lockPatternView.enableInput();
            lockPatternView.clearPattern();
        }
    };

    /**
     * Sleeps off the UI thread, so the wrong pattern stays visible for about a second without
     * blocking the screen, then signals handler to restore input.
     */
    public void waitForClearPattern()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(new Message());
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
