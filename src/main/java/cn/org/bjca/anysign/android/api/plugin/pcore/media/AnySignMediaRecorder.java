/*
 * Records audio for the signing plugin through one shared instance that holds a single recorder
 * behind IMediaRecorder: the platform MediaRecorder wrapper for the "3gp" format, an extended Wave
 * recorder for any other format. interfaceStartRecording sets up the recorder with a fixed cache
 * output file, a duration cap and a 2 MB size cap. It then either starts recording at once or
 * opens an AudioDialog that receives this instance. interfaceStopRecording stops the recorder and,
 * when no dialog is used, reads the cached file back to the listener and releases the recorder.
 * The static occupied flag marks a recording in progress and makes a second start return false.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.AudioObj;
import cn.org.bjca.anysign.android.api.plugin.PUI.AudioDialog;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

public class AnySignMediaRecorder {

	/**
	 * 2 * 1024 * 1024 = 2097152 bytes; passed to setMaxFileSize of either recorder, so reaching it
	 * raises MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED in the info listeners below.
	 */
	private final static int MAX_MEDIA_SIZE_BYTES = 2 * 1024 * 1024;	// 2M
	
	private static AnySignMediaRecorder mInstance = null;
	/**
	 * Static, so shared by every instance. It is set after a successful setup and cleared by
	 * getInstance, the stop and save paths, destroy and both info-listener callbacks.
	 */
	private static boolean occupied = false;
	private Context mContext = null;
	private AudioObj mAudioObj = null;
	/**
	 * The same name is appended to the cache directory as the output path and read back by
	 * saveRecording, so both sides always refer to one file.
	 */
	private final String audioFileName = "audioRecord"; // without extension
	
	private IMediaRecorder mRecorder = null;
	private OnRecordStatusListener mListener = null;
	private AudioDialog dlgInstance = null;
	
	public AnySignMediaRecorder() {}
	
	private static class RecorderType {
		protected static final int TYPE_ANDROID_BUILTIN = 1;	// Android builtin recorder
		protected static final int TYPE_WAV_EXT = 2;	// extended Wave recorder
		
		/**
		 * The comparison is exact and case-sensitive, so "3GP" selects the Wave recorder; a null
		 * format throws NullPointerException.
		 */
		protected static final int getRecorderType(AudioObj obj) {
			if (obj.getAudioFormat().equals("3gp")) {
				return TYPE_ANDROID_BUILTIN;
			}
			return TYPE_WAV_EXT;
		}
	}
	
	/**
	 * Get global instance of media recorder.
	 */
	public static AnySignMediaRecorder getInstance() {
		synchronized (AnySignMediaRecorder.class) {
			// Every call clears the busy flag, so fetching the instance lets a new start proceed
			// even if an earlier recording never reported its end.
			occupied = false;
			if (mInstance == null) {
				mInstance  = new AnySignMediaRecorder();
			}
			return mInstance;
		}
	}
	
	public void setMediaStatusListener(OnRecordStatusListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false with no callback while occupied. Any false result from either setup path,
	 * including an unsupported device on the Wave path, reaches the listener as
	 * onPermissionDenied.
	 */
	public boolean interfaceStartRecording(Context ctx, AudioObj obj) {
		if (occupied) {
			return false;
		}

		boolean res = false;
		switch (RecorderType.getRecorderType(obj)) {
		case RecorderType.TYPE_ANDROID_BUILTIN:
			res = initAndroidBuiltInRecorder(ctx, obj);
			if (!res && mListener != null) {
				mListener.onPermissionDenied();
			}
			break;
		case RecorderType.TYPE_WAV_EXT:
			res = initWaveRecorder(ctx, obj);
			if (!res && mListener != null) {
				mListener.onPermissionDenied();
			}
			break;
		}

		return res;
	}
	
	/**
	 * obj is read only for isShowAudioUI. With the dialog shown, a successful stop neither reads
	 * the file nor releases the recorder here. occupied is cleared even when stopping fails.
	 */
	public boolean interfaceStopRecording(Context ctx, AudioObj obj) {
		boolean res = stopRecording();
		occupied = false;
		
		if (res) {
			if (!obj.isShowAudioUI()) {
				saveRecording();
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Start the recording.
	 * Prepares and starts the current recorder.
	 */
	public boolean startRecording() {
		if (mContext == null) {
			AnySignLogger.w("recorder could not be started, Context is null.");
			return false;
		}
		
		if (mAudioObj == null) {
			AnySignLogger.w("recorder could not be started, AudioObj is null.");
			return false;
		}
		
		if (mRecorder == null) {
			AnySignLogger.w("recorder could not be started, MediaRecorder is null.");
			return false;
		}
		
		// Only these two concrete types are started; any other IMediaRecorder passes through
		// untouched and still counts as started.
		if (mRecorder instanceof MediaRecorderBase) {
			MediaRecorderBase recorder_ref = (MediaRecorderBase)mRecorder;
			try {
				recorder_ref.prepare();

			} catch (Exception e) {
				AnySignLogger.e(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
				return false;
			}
			
			// start the MediaRecorder
			try {
				recorder_ref.start();

			} catch (Exception e) {
				AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
				return false;
			}
		}
		
		if (mRecorder instanceof ExtAudioRecorder) {
			ExtAudioRecorder recorder_ref = (ExtAudioRecorder)mRecorder;
			try {
				recorder_ref.prepare();
				recorder_ref.start();
				
			} catch (Exception e) {
				AnySignLogger.e(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
				return false;
			}
		}
		
		// The listener is told, and the busy flag set, only after prepare and start succeed. Every
		// failure above returns false first.
		if (mListener != null) {
			mListener.onStartRecording();
		}

		occupied = true;
		
		return true;
	}

	public boolean stopRecording() {
		if (mRecorder == null) {
			AnySignLogger.w("Wave recorder could not be stoped, MediaRecorder is null.");
			return false;
		}
		
		// Any exception from clearing the listener or stopping returns false, and onStopRecording
		// is then not sent.
		try {
			// First, notify MediaRecorder to stop listening
			mRecorder.setOnInfoListener(null);
			// stop the recording
			mRecorder.stop();
			
		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		
		if (mListener != null) {
			mListener.onStopRecording();
		}
		
		return true;
	}

	public boolean saveRecording() {
		if (mContext == null) {
			AnySignLogger.w("Wave recorder could not be saved, Context is null.");
			return false;
		}
		
		Context context = mContext;

		// The file is read only when a listener exists. A failed read still calls onDataSaved,
		// with null data, so the listener always learns that the session ended.
		if (mListener != null) {
			byte[] tempData = FileManager.readBytesFromAppCache(context, audioFileName, true);
			
			if (tempData != null) {
				mListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, tempData);

			} else {
				mListener.onDataSaved(MediaType.MEDIA_TYPE_AUDIO, null);
				
				AnySignLogger.saveLog("onMediaStopPlaying():read media failed", true);
			}
		}

		occupied = false;

		// Returns false when no recorder is held, even though data may already have been delivered
		// above.
		if (mRecorder != null) {
			releaseMediaRecorder();
		} else {
			return false;
		}
		
		return true;
	}

	public boolean playRecording() {
		if (mRecorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return false;
		}
		
		// Playback errors are logged and turned into a false result rather than thrown.
		try {
			mRecorder.play();

		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		
		return true;
	}

	public boolean stopPlay() {
		if (mRecorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return false;
		}
		
		try {
			mRecorder.stopPlay();

		} catch (Exception e) {
			AnySignLogger.e(e, "Exception stopping MediaRecorder: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns 0 without a recorder, which callers cannot tell apart from an empty recording.
	 */
	public int getAudioDuration(){
		if (mRecorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return 0;
		}
		
		return mRecorder.getAudioDuration();
	}
	
	public int getMaxAmplitude(){
		if (mRecorder == null) {
			AnySignLogger.w("Wave recorder could not be played, MediaPlayer is null.");
			return 0;
		} 
		
		return mRecorder.getMaxAmplitude();
	}

	public void destroy() {
		// Releasing comes first, while mRecorder still points at the recorder to reset and
		// release.
		releaseMediaRecorder();
		setMediaStatusListener(null);
		mListener = null;
		mAudioObj = null;
		occupied = false;
		mRecorder = null;
		mContext = null;
		mAudioObj = null;
		dlgInstance = null;
	}

	/**
	 * Reset, then release, then drop the reference; a second call finds null and does nothing.
	 */
	private void releaseMediaRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void showAudioUI(Context ctx, final AudioObj obj, OnRecordStatusListener listener) {
		if (dlgInstance != null) {
			dlgInstance = null;
		}

		// The dialog receives this instance and the current listener, and it drives recording
		// through them.
		dlgInstance = new AudioDialog(ctx, this, obj, listener);
		// The dialog can be closed only from its own controls, and its background is transparent.
		dlgInstance.setCanceledOnTouchOutside(false);
		dlgInstance.setCancelable(false);
		dlgInstance.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dlgInstance.show();
	}

	private boolean initAndroidBuiltInRecorder(Context ctx, final AudioObj obj) {
		// Stored before any start so that the null checks in startRecording pass.
		mContext = ctx;
		mAudioObj = obj;

		// An existing recorder of the same kind is reset and reused; one of the other kind is
		// reset, released and replaced.
		if (mRecorder == null) {
			mRecorder = new MediaRecorderBase(ctx, obj);
		
		} else if (!(mRecorder instanceof MediaRecorderBase)) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = new MediaRecorderBase(ctx, obj);
			
		} else {
			mRecorder.reset();
		}
		
		// The cast holds because each branch above leaves a MediaRecorderBase in mRecorder.
		final MediaRecorderBase recorder_ref = (MediaRecorderBase)mRecorder;
		
		// First, notify MediaRecorder to listen
		recorder_ref.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// On the size cap the recorder stops and notifies the listener but does not save.
				// On the duration cap it stops and saves only without the dialog and only when a
				// listener exists. In every case the busy flag is cleared, and any other info code
				// is ignored.
				switch (what) {
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
					try {
						recorder_ref.stop();

						// execute listener
						if (mListener != null) {
							mListener.onStopRecording();
						}
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
						AnySignLogger.e(e1, "Recorder stopped before start().");
					}
					occupied = false;
					break;
					
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					try {
						if (!obj.isShowAudioUI()) {
							recorder_ref.stop();
							
							if (mListener != null) {
								mListener.onStopRecording();
								saveRecording();
							}
						}
					} catch (IllegalStateException e1) {
						// something went wrong, so just free the lock
						e1.printStackTrace();
						AnySignLogger.e(e1, "Recorder stopped before start().");
					}
					occupied = false;
					break;
				}
		
			}
		});

		recorder_ref.setOutputFile(FileManager.getAppCacheDir(ctx) + audioFileName);

		// Seconds become milliseconds, e.g. a max duration of 60 gives 60000.
		recorder_ref.setMaxDuration(obj.getMaxDuration() * 1000);
		recorder_ref.setMaxFileSize(AnySignMediaRecorder.MAX_MEDIA_SIZE_BYTES);
		
		if (obj.isShowAudioUI()) {
			showAudioUI(ctx, obj, mListener);

		} else {
			if (!startRecording()) {
				return false;
			}
		}
		
		// Also reached when the dialog is shown and nothing has started yet, so a second start is
		// refused while the dialog is open.
		occupied = true;

		return true;
	}

	/**
	 * Follows the built-in path, except that ExtAudioRecorder.getInstance(false) may return null.
	 * In that case no recorder is kept and false is returned.
	 */
	private boolean initWaveRecorder(Context ctx, final AudioObj obj) {
		mContext = ctx;
		mAudioObj = obj;

		if (mRecorder == null) {
			mRecorder = ExtAudioRecorder.getInstance(false);
			
			if (mRecorder == null) {
				AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
				return false;
			}
		
		} else if (!(mRecorder instanceof ExtAudioRecorder)) {
			mRecorder.reset();
			mRecorder.release();
			
			mRecorder = ExtAudioRecorder.getInstance(false);
			
			if (mRecorder == null) {
				AnySignLogger.w("Wave recorder could not be initialized, unsupported device.");
				return false;
			}
			
		} else {
			mRecorder.reset();
		}

		// Safe to cast because each branch above either returns or leaves an ExtAudioRecorder in
		// mRecorder.
		final ExtAudioRecorder recorder_ref = (ExtAudioRecorder)mRecorder;
		// First, notify MediaRecorder to listen
		recorder_ref.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Same handling as the built-in recorder: the size cap stops without saving, and
				// the duration cap stops and saves only without the dialog.
				switch (what) {
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
					try {
						recorder_ref.stop();

						// execute listener
						if (mListener != null) {
							mListener.onStopRecording();
						}
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
						AnySignLogger.e(e1, "Recorder stopped before start().");
					}
					occupied = false;
					break;
					
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					try {
						if (!obj.isShowAudioUI()) {
							recorder_ref.stop();
							
							if (mListener != null) {
								mListener.onStopRecording();
								saveRecording();
							}
						}
					} catch (IllegalStateException e1) {
						// something went wrong, so just free the lock
						e1.printStackTrace();
						AnySignLogger.e(e1, "Recorder stopped before start().");
					}
					occupied = false;
					break;
				}
		
			}
		});

		recorder_ref.setOutputFile(FileManager.getAppCacheDir(ctx) + audioFileName);
		// Same conversion and 2 MB cap as the built-in path, so both recorder kinds stop under the
		// same limits.
		recorder_ref.setMaxDuration(obj.getMaxDuration() * 1000);
		recorder_ref.setMaxFileSize(AnySignMediaRecorder.MAX_MEDIA_SIZE_BYTES);
		
		if (obj.isShowAudioUI()) {
			showAudioUI(ctx, obj, mListener);

		} else {
			if (!startRecording()) {
				return false;
			}
		}
		
		occupied = true;

		return true;
	}
}
