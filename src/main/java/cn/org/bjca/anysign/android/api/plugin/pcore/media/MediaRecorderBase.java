/*
 * Platform MediaRecorder set up for microphone 3GPP with AMR-NB, adding a timed duration, replay
 * of the output file, and a reset that leaves the recorder configured again. The limit listener
 * and getMaxAmplitude that IMediaRecorder asks for come straight from MediaRecorder.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import cn.org.bjca.anysign.android.api.plugin.AudioObj;

import java.io.IOException;

/**
 * 系统录音器，录制3gp（AMR-NB）
 */
public class MediaRecorderBase extends MediaRecorder implements IMediaRecorder {

    private String outputFile;
    private long startTime;
    private int duration;
    private final RecordingPlayer player = new RecordingPlayer();

    @SuppressWarnings("deprecation")
    public MediaRecorderBase(Context context, AudioObj audioObj) {
        super();
        setUp();
    }

    // Source, format and encoder have to be set again after every reset.
    private void setUp() {
        // MediaRecorder requires this order: source before output format, and format before
        // encoder.
        setAudioSource(AudioSource.MIC);
        setOutputFormat(OutputFormat.THREE_GPP);
        setAudioEncoder(AudioEncoder.AMR_NB);
    }

    @Override
    public void setOutputFile(String path) {
        super.setOutputFile(path);
        outputFile = path;
    }

    @Override
    public void start() {
        super.start();
        // The time is taken after super.start() returns, so a start that throws leaves startTime
        // unchanged.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void stop() {
        super.stop();
        // Duration is the elapsed real time between start and stop. For example, starting at 10000
        // and stopping at 15500 gives 5500 ms. It stays 0 until the first stop.
        duration = (int) (SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void reset() {
        // Any replay player is released together with the recorder, before the recorder itself is
        // reset.
        stopPlay();
        super.reset();
        setUp();
    }

    @Override
    public void release() {
        stopPlay();
        super.release();
    }

    @Override
    public void play() throws IOException {
        player.play(outputFile);
    }

    @Override
    public void stopPlay() {
        player.stop();
    }

    @Override
    public int getAudioDuration() {
        return duration;
    }
}
