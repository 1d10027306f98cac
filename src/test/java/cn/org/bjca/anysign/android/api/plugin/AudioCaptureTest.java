/*
 * Drives PluginCore's audio recording under Robolectric and checks what reaches the
 * OnRecordStatusListener. setUp records every listener call into events and keeps the delivered
 * bytes in audio. It also replaces the microphone with a slow source of fixed samples, so wav
 * recordings grow at a pace the tests can wait on. For 3gp recordings the test writes the file
 * itself, since the shadow recorder writes none; wav recordings are checked as whole wave files by
 * assertWave. The dialog tests click views by id and read the order of listener events.
 */
package cn.org.bjca.anysign.android.api.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCaptureTest {

    /**
     * Listener calls in call order. Tests compare its text form, such as "[start, stop,
     * MEDIA_TYPE_AUDIO]".
     */
    private final List<String> events = new ArrayList<>();
    private byte[] audio;
    private Activity host;
    private PluginCore core;
    /**
     * The path the plugin records to, in the host's cache folder. Tests write to it, put a folder
     * in its way, or watch its length.
     */
    private File recording;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        recording = new File(host.getCacheDir(), "audioRecord");
        core = new PluginCore(host);
        core.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onPermissionDenied() { events.add("denied"); }
            public void onDataSaved(MediaType mediaType, Object data) {
                events.add(mediaType.name());
                audio = (byte[]) data;
            }
        });
        // Robolectric's microphone: samples of 0x2010, at a pace a test can follow.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i % 2 == 0 ? 0x10 : 0x20);
                }
                try {
                    // The pause keeps the recording thread from filling the file at once, so
                    // awaitSamples has something to wait for and the finalize test can watch the
                    // length stand still.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private void awaitSamples() throws InterruptedException {
        // 44 bytes is the wave header, so this waits for the first samples. It gives up after
        // about 2 s (200 × 10 ms) and leaves the assertions to fail.
        for (int i = 0; i < 200 && recording.length() <= 44; i++) {
            Thread.sleep(10);
        }
    }

    private void assertWave(byte[] wav) {
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        // These are offsets in the 44-byte wave header, read little-endian: the sample rate at 24
        // and the data chunk size at 40.
        assertEquals(44100, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length > 44);
        // The last two bytes, 0x10 then 0x20, read little-endian as 0x2010. This shows the
        // source's samples reached the end of the file unchanged.
        assertEquals(0x2010, header.getShort(wav.length - 2));
    }

    @Test
    public void threeGpRecordingReachesTheListenerWhenStopped() throws Exception {
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("3gp", false, 60)));
        // A second start while one recording is running is refused with a nonzero code.
        assertEquals(31050302, core.startPluginAudioRecording(new AudioObj("3gp", false, 60)));
        // Robolectric's MediaRecorder writes no file: the test writes what the encoder would have.
        byte[] encoded = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        // Written between start and stop, so stop finds these bytes at the recording path and
        // delivers them as they are.
        FileOutputStream out = new FileOutputStream(recording);
        out.write(encoded);
        out.close();

        assertEquals(0, core.stopPluginAudioRecording());

        assertEquals("[start, stop, MEDIA_TYPE_AUDIO]", events.toString());
        assertArrayEquals(encoded, audio);
        // After delivery the recording file is deleted. A second stop, with nothing recording,
        // gets its own nonzero code.
        assertFalse(recording.exists());
        assertEquals(31050306, core.stopPluginAudioRecording());
    }

    @Test
    public void wavRecordingIsWrittenAsAWaveFile() throws Exception {
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("wav", false, 60)));
        awaitSamples();

        assertEquals(0, core.stopPluginAudioRecording());

        assertEquals("[start, stop, MEDIA_TYPE_AUDIO]", events.toString());
        assertWave(audio);
    }

    @Test
    public void wavRecorderThatCannotStartIsReportedAndLeavesThePluginFree() {
        // A folder at the recording path keeps the wav recorder from opening its file.
        assertTrue(recording.mkdirs());

        assertEquals(31050305, core.startPluginAudioRecording(new AudioObj("wav", false, 60)));

        // The failure reaches the listener as a permission denial, with no start event.
        assertEquals("[denied]", events.toString());
        assertTrue(recording.delete());
        // Once the path is free again a new start succeeds, so the failed start left no recording
        // marked as running.
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("wav", false, 60)));
        assertEquals(0, core.stopPluginAudioRecording());
    }

    @Test
    public void audioDialogRecordsPlaysAndSaves() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the dialog makes, so the test can inspect the first one's
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers a 1000 ms media entry for the recording path, so the shadow player has
        // something to play from it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("wav", true, 60)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first click on this view starts recording and the second stops it, as the events
        // asserted below show; nothing is delivered yet.
        dialog.findViewById(0x1f010000).performClick();
        awaitSamples();
        dialog.findViewById(0x1f010000).performClick();
        assertEquals("[start, stop]", events.toString());

        dialog.findViewById(0x1f010002).performClick();
        // Clicking this view started playback of the recording on the first player made.
        assertTrue(shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);

        dialog.findViewById(0x1f010001).performClick();
        // Idling the main looper runs any work the click queued on the main thread, before the
        // delivered data and the closed dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("start", "stop", "MEDIA_TYPE_AUDIO"), events);
        assertWave(audio);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void audioDialogCompletedAfterStopSavesOnce() throws Exception {
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("wav", true, 60)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(0x1f010000).performClick();
        awaitSamples();
        dialog.findViewById(0x1f010000).performClick();

        // A save click after stopping delivers the data exactly once: the events show a single
        // MEDIA_TYPE_AUDIO.
        dialog.findViewById(0x1f010001).performClick();

        assertEquals("[start, stop, MEDIA_TYPE_AUDIO]", events.toString());
    }

    @Test
    public void finalizingWhileRecordingStopsTheMicrophone() throws Exception {
        assertEquals(0, core.startPluginAudioRecording(new AudioObj("wav", false, 60)));
        awaitSamples();

        // Finalizing during a wav recording. The length read right after must stay the same over
        // the next 100 ms (about five reads of the source), so no more samples are written.
        core.finalizePluginAPI();
        long length = recording.length();
        Thread.sleep(100);

        assertEquals(length, recording.length());
    }
}
