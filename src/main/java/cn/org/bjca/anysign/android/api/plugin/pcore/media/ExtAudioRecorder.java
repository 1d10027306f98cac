/*
 * Records microphone audio as 16-bit mono PCM on a background thread and writes it to a WAV file,
 * offering the same listener and limit calls as the platform MediaRecorder. The order of calls is
 * getInstance, setOutputFile and the limits, prepare, start, then stop or an automatic stop at a
 * limit, with reset or release to free the AudioRecord. prepare reserves a zeroed header; the
 * thread appends samples and updates payloadSize and maxAmplitude; at the end the thread rewrites
 * the header with the final sizes. Replay of the finished file goes through a RecordingPlayer.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * WAV录音器：通过AudioRecord录制16位单声道PCM，写成WAV文件
 */
public class ExtAudioRecorder implements IMediaRecorder {

    /**
     * Rates are tried in this order, and the first one the device accepts is used for the whole
     * recorder.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
    /**
     * Size of the canonical WAV header written in front of the PCM data.
     */
    private static final int HEADER_SIZE = 44;

    private final int sampleRate;
    private final int bufferSize;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private String outputFile;
    private int maxDuration;
    private int maxFileSize;
    private MediaRecorder.OnInfoListener infoListener;
    private Thread thread;
    /**
     * These three fields are written by one thread and read by the other (the caller's thread and
     * the recording thread), hence volatile.
     */
    private volatile boolean recording;
    /**
     * Bytes of PCM written after the header, at 2 bytes per sample on one channel.
     */
    private volatile int payloadSize;
    private volatile int maxAmplitude;
    private final RecordingPlayer player = new RecordingPlayer();

    private ExtAudioRecorder(int sampleRate, int bufferSize) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    /**
     * @param compressed 压缩录音，不支持
     * @return 录音器，设备不支持时为null
     */
    public static ExtAudioRecorder getInstance(boolean compressed) {
        if (compressed) {
            return null;
        }
        for (int rate : SAMPLE_RATES) {
            // getMinBufferSize returns a negative error code for unsupported settings, so a
            // positive size marks the first usable rate. Twice that minimum becomes both the
            // AudioRecord buffer and the size of each read.
            int minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minSize > 0) {
                return new ExtAudioRecorder(rate, minSize * 2);
            }
        }
        // Null when none of the listed rates is supported.
        return null;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    /** @param maxDuration 毫秒，0为不限 */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /** @param maxFileSize 字节，0为不限 */
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        infoListener = listener;
    }

    public void prepare() throws IOException {
        // Starting with reset frees any earlier AudioRecord and file, so prepare can be called
        // again for a new take.
        reset();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // Releasing before the throw leaves the object unprepared rather than half built.
            release();
            throw new IllegalStateException("AudioRecord could not be initialized");
        }
        file = new RandomAccessFile(outputFile, "rw");
        // Truncating the file and writing 44 zero bytes reserves the header slot; record
        // overwrites it with the real sizes when the take ends.
        file.setLength(0);
        file.write(new byte[HEADER_SIZE]);
        payloadSize = 0;
        maxAmplitude = 0;
    }

    public void start() {
        // file is null until prepare succeeds and again after reset, so this catches calls made
        // out of order.
        if (file == null) {
            throw new IllegalStateException("start() called before prepare()");
        }
        audioRecord.startRecording();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("AudioRecord could not be started");
        }
        // recording must be true before the thread starts, or the loop would exit at once.
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "ExtAudioRecorder");
        thread.start();
    }

    // Runs on the recording thread: reads until stopped or a limit is reached, then finishes the file.
    private void record() {
        byte[] buffer = new byte[bufferSize];
        int what = 0;
        try {
            while (recording) {
                // This read blocks. A negative count is an AudioRecord error code and ends the
                // take.
                int count = audioRecord.read(buffer, 0, buffer.length);
                if (count < 0) {
                    break;
                }
                file.write(buffer, 0, count);
                payloadSize += count;
                for (int i = 0; i + 1 < count; i += 2) {
                    // Samples are little-endian: the low byte is masked, and the high byte is
                    // shifted with its sign. For example, bytes 0x00 0x80 form -32768, and the abs
                    // of that short widened to int is 32768. A trailing odd byte is skipped.
                    maxAmplitude = Math.max(maxAmplitude, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                }
                // The file-size limit is checked first, so when both limits are reached in one
                // read the listener gets MAX_FILESIZE_REACHED. The header counts toward the size.
                if (maxFileSize > 0 && HEADER_SIZE + payloadSize >= maxFileSize) {
                    what = MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED;
                } else if (maxDuration > 0 && getAudioDuration() >= maxDuration) {
                    what = MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;
                }
                if (what != 0) {
                    break;
                }
            }
            // Clearing recording here covers a limit stop, so a later stop() only joins the
            // finished thread and reset() skips stop().
            recording = false;
            audioRecord.stop();
            // After the seek, the final header replaces the zeros written in prepare.
            file.seek(0);
            file.write(header());
            file.close();
        } catch (IOException e) {
            AnySignLogger.e(e, "writing " + outputFile + " failed");
        }
        // The listener is read once into a local so it cannot change between the null check and
        // the call. It runs on the recording thread with a null recorder and extra 0, and only
        // after a limit stop.
        MediaRecorder.OnInfoListener listener = infoListener;
        if (what != 0 && listener != null) {
            listener.onInfo(null, what, 0);
        }
    }

    private byte[] header() {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size covers everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        header.put("RIFF".getBytes()).putInt(36 + payloadSize).put("WAVE".getBytes());
        // fmt chunk: 16 bytes long, format 1 (PCM), 1 channel, the sample rate, a byte rate of
        // rate times 2, block align 2 and 16 bits per sample. At 16000 Hz the byte rate is 32000.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(payloadSize);
        return header.array();
    }

    /**
     * 停止录音并写完文件；到达限制后录音已自行停止，再调用不做任何事
     */
    @Override
    public void stop() {
        // thread stays null until start, so this rejects stop on a recorder that was never
        // started.
        if (thread == null) {
            throw new IllegalStateException("stop() called before start()");
        }
        recording = false;
        // Joining waits for the thread to write the header and close the file. The check prevents
        // a self-join, which would never return, when stop is reached from the recording thread,
        // for example from the info listener.
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt status is restored so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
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
        // Two bytes per mono sample: at 44100 Hz, 176400 bytes give 176400*1000/88200 = 2000 ms.
        // The 1000L keeps payloadSize*1000 from overflowing int once payloads pass about 2 MB.
        return (int) (payloadSize * 1000L / (sampleRate * 2));
    }

    @Override
    public int getMaxAmplitude() {
        // Read-and-clear, as in MediaRecorder.getMaxAmplitude: the result is the peak since the
        // previous call, from 0 to 32768.
        int amplitude = maxAmplitude;
        maxAmplitude = 0;
        return amplitude;
    }

    /**
     * 停止录音和播放，回到未准备状态
     */
    @Override
    public void reset() {
        stopPlay();
        // An active take is stopped first so the thread finishes the file before the AudioRecord
        // is released.
        if (recording) {
            stop();
        }
        // With no thread, the file was opened by prepare but never handed to a recording thread,
        // so it is closed here; otherwise the thread closed it.
        if (thread == null && file != null) {
            try {
                file.close();
            } catch (IOException e) {
                AnySignLogger.e(e, "closing " + outputFile + " failed");
            }
        }
        thread = null;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        file = null;
    }

    @Override
    public void release() {
        // Nothing is held beyond what reset frees, so the object can be prepared again after
        // release.
        reset();
    }
}
