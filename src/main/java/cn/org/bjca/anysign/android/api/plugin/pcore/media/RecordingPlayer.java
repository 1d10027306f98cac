/*
 * Keeps one MediaPlayer at a time for replaying a recorded file. Each play releases the previous
 * player, and stop frees it and leaves the field null.
 */
package cn.org.bjca.anysign.android.api.plugin.pcore.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 录音器共用的试听播放
 */
class RecordingPlayer {

    private MediaPlayer player;

    void play(String file) throws IOException {
        stop();
        player = new MediaPlayer();
        player.setDataSource(file);
        // prepare is synchronous, so play blocks until the file is ready and throws IOException
        // for a file that cannot be read.
        player.prepare();
        player.start();
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
