/*
 * Immutable recording settings, stored as given at construction without checks and read back
 * through getters.
 */
package cn.org.bjca.anysign.android.api.plugin;

/**
 * 录音参数对象：音频格式、是否显示录音界面、最长录音时间
 */
public class AudioObj {

    private final String audioFormat;
    private final boolean showAudioUI;
    private final int maxDuration;

    /**
     * @param audioFormat "3gp"使用系统录音器，其他值录制为WAV
     * @param showAudioUI 是否显示录音对话框（录音、试听、保存）
     * @param maxDuration 最长录音时间（秒）
     */
    public AudioObj(String audioFormat, boolean showAudioUI, int maxDuration) {
        this.audioFormat = audioFormat;
        this.showAudioUI = showAudioUI;
        this.maxDuration = maxDuration;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public boolean isShowAudioUI() {
        return showAudioUI;
    }

    public int getMaxDuration() {
        return maxDuration;
    }
}
