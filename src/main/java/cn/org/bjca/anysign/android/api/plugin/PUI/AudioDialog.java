/*
 * Runs a modal dialog for recording a voice clip, playing it back and saving it through the
 * supplied recorder. Button clicks drive a small state machine held in statusRecord. While
 * recording or playing, a daemon Timer ticks on its own thread and posts messages to a Handler,
 * which updates the time label and waveform and stops recording or playback. Saving dismisses the
 * dialog, and detaching from the window calls destroySelf to release the recorder, timer and
 * handler.
 */
package cn.org.bjca.anysign.android.api.plugin.PUI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.pcore.media.AnySignMediaRecorder;
import cn.org.bjca.anysign.android.api.plugin.putils.TimeUtils;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "HandlerLeak" })
public class AudioDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private WaveformView waveformView;
    // The recorder does all capture, playback and saving; this dialog only sequences its start,
    // stop, play, save and destroy calls.
    private AnySignMediaRecorder mRecorder;
    private ConfigManager cm_instance;
    private TextView recordTime;
    private Button buttonOK;
    private Button buttonRecord;
    private Button buttonPlay;
    // PREPARE holds until the first recording. START means recording, STOP means a recording is
    // available, and STOPPLAY means playback is running. Only the main thread writes this field.
    private int statusRecord = STATUS_AUDIO_PREPARE;
    // Only one timer and task exist at a time: startWareFormTimer and playingTimer each replace
    // both, and audioStop, audioPlayOver and destroySelf cancel them.
    private Timer timer;
    private TimerTask timerTask;
    // Elapsed milliseconds, advanced on the timer thread: 10 per tick while recording and 1000 per
    // tick while playing. audioStart and audioPlay reset it to 0.
    private int voiceTimeLength; 
    // Supplies the recording limit in seconds, which startWareFormTimer multiplies by 1000.
    private AudioObj audioObj;
    private OnRecordStatusListener listener;
    
    // Message codes sent from the timer thread to the handler, so that views are only touched on
    // the handler's looper thread.
    private static final int HANDLE_UPDATE_TIMER = 0x06;
    private static final int HANDLE_STOP_AUDIO = 0x07;
    private static final int HANDLE_PLAYSTOP_AUDIO = 0x08;
    private static final int HANDLE_UPDATE_VOLUME = 0x09;
    
    private static final int STATUS_AUDIO_PREPARE = 0x01;
    private static final int STATUS_AUDIO_START = 0x02;
    private static final int STATUS_AUDIO_STOP = 0x03;
    private static final int STATUS_AUDIO_PLAY = 0x04;
	private static final int STATUS_AUDIO_STOPPLAY = 0x0a;
    

    // View IDs set on the three buttons so that onClick can tell them apart with v.getId().
    private static final int DIALOG_BTN_START_STOP = 0x1f010000;
    private static final int DIALOG_BTN_COMPLETE   = 0x1f010001;
    private static final int DIALOG_BTN_PLAY_STOP  = 0x1f010002;
	
	@Deprecated
	public AudioDialog(Context context, AnySignMediaRecorder recorder, AudioObj audioObj){
		super(context);
		this.mContext = context;
		this.mRecorder = recorder;
		this.audioObj = audioObj;
		this.cm_instance = ConfigManager.getInstance();
		
		// initDialogUI sets the window to WRAP_CONTENT, so setAudioDialogSize has to run
		// afterwards for its square size to stick.
		initDialogUI();
		setAudioDialogSize();
	}
	
    public AudioDialog(Context ctx, AnySignMediaRecorder recorder, AudioObj audioObj, OnRecordStatusListener listener) {
        super(ctx);
        this.mContext = ctx;
        this.listener = listener;
        this.mRecorder = recorder;
        this.audioObj = audioObj;
        this.cm_instance = ConfigManager.getInstance();
        
        initDialogUI();
        setAudioDialogSize();
    }

    @SuppressWarnings("deprecation")
    private void setAudioDialogSize() {
        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        
        int smaller = Math.min(width, height);
        
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        // Example: on a 1080x1920 display the shorter side is 1080, giving 972x972 on a small
        // device and 648x648 otherwise.
        if (cm_instance.isBelow7InchDevice())
        {
        	lp.width = (int) (smaller * 0.9);                        
            lp.height = lp.width;
        } else {
        	lp.width = (int) (smaller * 0.6);                        
            lp.height = lp.width;
        }
        dialogWindow.setAttributes(lp);
    }

    // Builds the layout in code as a vertical column: time label, waveform, and a row of save,
    // record and play buttons. All three buttons share this dialog as their click listener.
    private void initDialogUI() {
        ConfigManager cm = cm_instance;
        
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside taps cannot close the dialog, so it only closes through
        // audioSave.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        WindowManager.LayoutParams windowLp = getWindow().getAttributes();
        windowLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(windowLp);
        
        LinearLayout main = new LinearLayout(mContext);
        LinearLayout.LayoutParams root_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        main.setLayoutParams(root_params);
        main.setBackgroundDrawable(cm.getAudioBackground());

        LinearLayout.LayoutParams layoutParamsRoot = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRoot.gravity = Gravity.CENTER;
        
        LinearLayout layoutRoot = new LinearLayout(mContext);
        layoutRoot.setLayoutParams(layoutParamsRoot);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams layoutParamsTextInfo = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTextInfo.gravity = Gravity.CENTER;
        layoutParamsTextInfo.weight = 1.0f;
        
        recordTime = new TextView(mContext);
        recordTime.setGravity(Gravity.CENTER);
        recordTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, cm.dipToPixel(20));
        recordTime.setTextColor(Color.WHITE);
        recordTime.setText("00.00");
        layoutRoot.addView(recordTime, layoutParamsTextInfo);
        
        // A height of 0 with weight 1 makes the waveform share the column's leftover height with
        // the time label.
        LinearLayout.LayoutParams layoutParamsWaveView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParamsWaveView.gravity = Gravity.CENTER;
        layoutParamsWaveView.weight = 1.0f;
        
        waveformView = new WaveformView(mContext);
        layoutRoot.addView(waveformView, layoutParamsWaveView);
        
        LinearLayout.LayoutParams layout_Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_Params.weight=1;
        
        LinearLayout layoutButton = new LinearLayout(mContext);
        layoutButton.setLayoutParams(layout_Params);
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        layoutButton.setGravity(Gravity.CENTER);
        
        // Each button sits centred in its own weight-1 cell, so the three cells split the row
        // evenly. The record button is larger, at 75dp against 50dp.
        LinearLayout linerlayout_ok = new LinearLayout(mContext);
        LinearLayout.LayoutParams layout_ok_params= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_ok_params.weight=1;
        linerlayout_ok.setGravity(Gravity.CENTER);
        linerlayout_ok.setLayoutParams(layout_ok_params); 
        buttonOK = new Button(mContext);
        LinearLayout.LayoutParams btn_OK_param = new LinearLayout.LayoutParams(
        		cm.dipToPixel(50), cm.dipToPixel(50));
        buttonOK.setId(DIALOG_BTN_COMPLETE);
        buttonOK.setLayoutParams(btn_OK_param);
        buttonOK.setBackgroundDrawable(cm.getAudioBtnSave());
        linerlayout_ok.addView(buttonOK);
        layoutButton.addView(linerlayout_ok);
        
        LinearLayout linerlayout_record = new LinearLayout(mContext);
        LinearLayout.LayoutParams layout_record_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_record_params.weight = 1;
        linerlayout_record.setGravity(Gravity.CENTER);
        linerlayout_record.setLayoutParams(layout_record_params);
        buttonRecord = new Button(mContext);
        LinearLayout.LayoutParams btn_record_param = new LinearLayout.LayoutParams(
        		cm.dipToPixel(75),
        		cm.dipToPixel(75));
        buttonRecord.setId(DIALOG_BTN_START_STOP);
        buttonRecord.setLayoutParams(btn_record_param);
        buttonRecord.setBackgroundDrawable(cm.getAudioBtnRecording()); 
        linerlayout_record.addView(buttonRecord);
        layoutButton.addView(linerlayout_record);

        LinearLayout linerlayout_play = new LinearLayout(mContext);
        LinearLayout.LayoutParams layout_play_params= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linerlayout_play.setGravity(Gravity.CENTER);
        layout_play_params.weight=1;
        linerlayout_play.setLayoutParams(layout_play_params); 
        buttonPlay = new Button(mContext);
        LinearLayout.LayoutParams btn_play_param = new LinearLayout.LayoutParams(
        		cm.dipToPixel(50),
        		cm.dipToPixel(50));
        buttonPlay.setId(DIALOG_BTN_PLAY_STOP);
        buttonPlay.setLayoutParams(btn_play_param);
        buttonPlay.setBackgroundDrawable(cm.getAudioBtnPlay());
        linerlayout_play.addView(buttonPlay);
        layoutButton.addView(linerlayout_play);
        
        layoutRoot.addView(layoutButton);

        main.addView(layoutRoot);
        
        // Window features have to be requested before content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setContentView(main);
        
        // The lookups return the buttons created above, now attached through their IDs.
        buttonOK = (Button)findViewById(DIALOG_BTN_COMPLETE);
        buttonRecord = (Button)findViewById(DIALOG_BTN_START_STOP);  
        buttonPlay = (Button)findViewById(DIALOG_BTN_PLAY_STOP);
        
        buttonOK.setOnClickListener(this);
        buttonRecord.setOnClickListener(this);
        buttonPlay.setOnClickListener(this);
        
    }

    // Dispatches first on which button was pressed, then on statusRecord. Instrumentation calls
    // bracket the dispatch.
    @SuppressWarnings("deprecation")
    @Override  
    public void onClick(View v)
    {  
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case DIALOG_BTN_START_STOP:
            {
                // Record button: starts a new take from PREPARE or STOP, ends the take from START,
                // and only shows a toast during playback.
                switch (statusRecord) {
                    case STATUS_AUDIO_PREPARE:
                        audioStart();
                        break;
                    case STATUS_AUDIO_START:
                        audioStop();
                        break;
                    case STATUS_AUDIO_STOP:
                        audioStart();
                        break;
                      case STATUS_AUDIO_STOPPLAY:
					Toast.makeText(mContext, "请等待播放完毕", Toast.LENGTH_SHORT).show();
	                    break;
                    case STATUS_AUDIO_PLAY:
                        Toast.makeText(mContext, "请等待播放完毕", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            break;
            case DIALOG_BTN_COMPLETE:
            {
                // Save button: every state ends in audioSave. An active recording is stopped
                // first, and an active playback is ended first.
                switch (statusRecord) {
                    case STATUS_AUDIO_PREPARE:
                        audioSave();
                        break;
                    case STATUS_AUDIO_START:
                        audioStop();
                        audioSave();
                        break;
                    case STATUS_AUDIO_STOP:
                        audioSave();
                        break;
                    case STATUS_AUDIO_STOPPLAY:
                    	audioPlayOver();
                        audioSave();
                        break;
                    case STATUS_AUDIO_PLAY:
                        audioSave();
                        break;
                    default:
                        audioSave();
                        break;
                }
            }
            break;
            case DIALOG_BTN_PLAY_STOP:
            {
                // Play button: it needs a finished take (STOP) to start playback, and in STOPPLAY
                // it acts as a stop button. Presses while recording are ignored.
                switch (statusRecord) {
                    case STATUS_AUDIO_PREPARE:
                        Toast.makeText(mContext, "请先进行录音", Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_AUDIO_START:
                    	break;
                    case STATUS_AUDIO_STOP:
                        audioPlay();
                        break;
                    case STATUS_AUDIO_PLAY:
                        break;
                    case STATUS_AUDIO_STOPPLAY:
                        audioPlayOver();
                        break;
                }
            }
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    // Resets the elapsed counter before starting, so the label and the length limit count from
    // zero for each take.
    private void audioStart() {
    	voiceTimeLength = 0;
    	 boolean mRecorderFlag = mRecorder.startRecording();
    	 if (mRecorderFlag) {
             statusRecord = STATUS_AUDIO_START;
             buttonRecord.setBackgroundDrawable(cm_instance.getAudioBtnStopRecording());
        	 startWareFormTimer();
    	} else {
    		// If the recorder fails to start, the listener hears about it and the dialog saves and
    		// closes at once.
    		if (listener != null) {
    			listener.onPermissionDenied();
    		}
    		audioSave();
		}

    }
    
    // Sets the state, restores the record icon and zeroes the waveform before stopping the
    // recorder. Messages already queued are removed so an old volume or time cannot redraw after
    // the reset.
    private void audioStop() {
        statusRecord = STATUS_AUDIO_STOP;
        buttonRecord.setBackgroundDrawable(cm_instance.getAudioBtnRecording());
        waveformView.updateAmplitude(0);
        if(handler != null && timer != null && timerTask != null){
	        handler.removeMessages(HANDLE_UPDATE_VOLUME);
	    	handler.removeMessages(HANDLE_UPDATE_TIMER);
	    	timer.cancel();
	    	timerTask.cancel();
        }
        if(mRecorder != null){
        	mRecorder.stopRecording();
        }
    }
    
    // Playback reuses voiceTimeLength for the time label, counting from 0 in whole seconds.
    private void audioPlay() {
        statusRecord = STATUS_AUDIO_STOPPLAY;
        voiceTimeLength = 0;
        buttonPlay.setBackgroundDrawable(cm_instance.getAudioBtnStopPlay());
        mRecorder.playRecording();
        playingTimer();
    }
    // Returns to STOP so that both recording again and replaying are possible, and cancels the
    // one-second playback timer.
    private void audioPlayOver() {
        statusRecord = STATUS_AUDIO_STOP;
        buttonPlay.setClickable(true);
        buttonPlay.setBackgroundDrawable(cm_instance.getAudioBtnPlay());
        mRecorder.stopPlay();
        if(handler != null && timer != null && timerTask != null){
	        handler.removeMessages(HANDLE_UPDATE_VOLUME);
	    	timer.cancel();
	    	timerTask.cancel();
        }
    }
    
    // Saves through the recorder before dismissing. Dismissing leads to onDetachedFromWindow and
    // destroySelf, and the listener reference is then dropped.
    private void audioSave()
    {
        if (mRecorder != null) {
        	mRecorder.saveRecording();
		}
        AudioDialog.this.dismiss();
        if(listener != null){
        	listener = null;
        }
    }
    
    // Created with the constructing thread's looper. Timer threads only post messages here, and
    // all view updates and state changes run in this callback.
    private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == HANDLE_UPDATE_TIMER){
				// The timer tasks box values into msg.obj: an Integer of milliseconds for time
				// updates and a Float for volume.
				int timeLength = (Integer) msg.obj;
				recordTime.setText(TimeUtils.convertMilliSecondToMinute2(timeLength));
            }
			if(msg.what == HANDLE_STOP_AUDIO){
            	audioStop();
            }
			if(msg.what == HANDLE_PLAYSTOP_AUDIO){
            	audioPlayOver();
            }
			if(msg.what == HANDLE_UPDATE_VOLUME){
				float volume = (Float) msg.obj;
				waveformView.updateAmplitude(volume);
			}
			return true;
		}
	});
	
    // Ticks once a second during playback and ends it once the counter passes the clip length
    // rounded down to whole seconds.
    private void playingTimer(){
    	timer = new Timer(true);
	   	// Rounds down to a multiple of 1000. Example: a duration of 3700 gives 3000.
	   	final int playTime = (int) (Math.floor(mRecorder.getAudioDuration()/1000.0F) * 1000);
	    timerTask = new TimerTask() {
	
			@Override
			public void run() {
				// Example with playTime 3000: ticks at 0s, 1s and 2s show 1000, 2000 and 3000, and
				// the tick at 3s makes 4000 > 3000, which posts the stop message.
				voiceTimeLength += 1000;
				if(voiceTimeLength > playTime){
					Message msg = handler.obtainMessage(HANDLE_PLAYSTOP_AUDIO);
					handler.sendMessage(msg);
				}else{
	                Message msg = handler.obtainMessage(HANDLE_UPDATE_TIMER, voiceTimeLength);
					handler.sendMessage(msg);
				}	
			}
	    };
	    // The first run has no delay, so the label jumps to 1000 as soon as playback starts.
	    timer.schedule(timerTask, 0, 1000);
    }

	// Ticks every 10 ms while recording. It samples the level every 100 ms to drive the waveform,
	// and every second it updates the label or stops at the limit.
	private void startWareFormTimer(){
    	timer = new Timer(true);
    	// This local shadows the recordTime label field and holds the limit in ms. Example:
    	// getMaxDuration() 60 gives 60000.
    	final int recordTime = audioObj.getMaxDuration() * 1000;
        timerTask = new TimerTask() {
            float per = 0;
            float prev_per = 0;
            float d_value = 0;
			@Override
			public void run() {
				voiceTimeLength += 10;
				
				// Every tenth tick (100 ms) takes a fresh amplitude sample. The nine ticks in
				// between only add d_value.
				if(voiceTimeLength % 100 == 0){//sample amplitude per 100 ms
					per = mRecorder.getMaxAmplitude();
					
					// Raw values above 1 become 20·log10 of the value. Example: 10000 becomes 80.
					if (per > 1.0f) {
						per = (float) (20 * (Math.log10(per)));
					}
					
					// Any level strictly between 0 and 65 shows as 0.2325. Otherwise the level is
					// divided by 110 and capped at 0.8325: 80 gives about 0.727, 100 would give
					// 0.909 and is capped, and 0 stays 0.
					if (per < 65.0f && per > 0) {
						per = 0.2325f;
					}else {
						per = Math.min(per / 110f, 0.8325f);
					}
					// A tenth of the change since the last sample, added on every 10 ms tick.
					// Example: going from 0.2325 to 0.727 gives about 0.0495 per tick.
					d_value = (per - prev_per) / 10.0f;
					
					prev_per = per;
				}
				per += d_value;

				Message volumeMsg = handler.obtainMessage(HANDLE_UPDATE_VOLUME, per);
				handler.sendMessage(volumeMsg);
				
				// Once a second the limit is checked. Example: with a 60000 ms limit, the tick at
				// 61000 posts the stop message and earlier seconds update the label.
				if(voiceTimeLength % 1000 == 0){
					if (voiceTimeLength > recordTime) {
						Message msg = handler.obtainMessage(HANDLE_STOP_AUDIO);
						handler.sendMessage(msg);
					}else{
		                Message msg = handler.obtainMessage(HANDLE_UPDATE_TIMER, voiceTimeLength);
		                handler.sendMessage(msg);
					}
				}
			}
        };
        timer.schedule(timerTask, 0, 10);

    }
    // Releases the recorder, drops pending time and volume messages, cancels the timer and clears
    // the context and config references. The handler is set to null, so the guards in audioStop
    // and audioPlayOver skip their cleanup afterwards.
    public void destroySelf() {
    	if (mRecorder != null) {
    		mRecorder.destroy();
    	}
    	if (handler != null) {
    		handler.removeMessages(HANDLE_UPDATE_TIMER);
    		handler.removeMessages(HANDLE_UPDATE_VOLUME);
    		handler = null;
		}
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
		}
    	if (timerTask != null) {
    		timerTask.cancel();
    	}
    	if (waveformView != null) {
    		waveformView = null;
		}
    	voiceTimeLength = 0;
        mContext = null;
        cm_instance = null;
    }
    
	// Runs destroySelf when the dialog's window is detached, which includes the dismiss in
	// audioSave.
	@Override
	public void onDetachedFromWindow() {
        destroySelf();
		super.onDetachedFromWindow();
	}
	
}
