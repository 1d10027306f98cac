/*
 * Common surface of the WAV recorder and the 3gp recorder, so callers can stop, replay, poll
 * duration and amplitude, and free either one the same way.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.media;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音器：录制、试听、释放
 */
public interface IMediaRecorder {

    /**
     * 到达最长时间或最大文件大小时通知，传null取消
     */
    void setOnInfoListener(MediaRecorder.OnInfoListener listener);

    void stop();

    /** 播放录好的文件 */
    void play() throws IOException;

    void stopPlay();

    /** @return 录音时长（毫秒） */
    int getAudioDuration();

    /** @return 上次调用以来的最大振幅 */
    int getMaxAmplitude();

    void reset();

    void release();
}
