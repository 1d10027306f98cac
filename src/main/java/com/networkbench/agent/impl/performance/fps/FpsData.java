/*
 * Holds one activity's frame-span histogram and its duration, and turns the histogram into a frame
 * rate and a drop-frame rate. computeFps and computeDropFrame must run before getFps and
 * getDropFrame, which otherwise return the field default of 0. Each compute method rounds its
 * result to two decimals before storing it.
 */
package com.networkbench.agent.impl.performance.fps;

import com.networkbench.agent.impl.format.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FpsData {

    String activityName;
    /**
     * Keys are frame spans in whole 60 Hz intervals and values are how many frames had that span.
     * The constructor stores the caller's map reference as it is.
     */
    HashMap<Integer, Integer> frameCounts;
    long duration;

    double fps;
    double dropFrame;

    public FpsData(String activityName, HashMap<Integer, Integer> frameCounts, long duration) {
        this.activityName = activityName;
        this.frameCounts = frameCounts;
        this.duration = duration;
    }

    public double getFps() {
        return fps;
    }

    public double getDropFrame() {
        return dropFrame;
    }

    public void computeFps() {
        try {
            // Missing or empty data counts as a full 60 fps.
            double fps = 60.0;
            if (frameCounts == null || frameCounts.isEmpty()) {
                this.fps = fps;
                return;
            }
            int totalFrames = 0; // 总帧数
            int totalTime = 0; // 总时间
            for (Map.Entry<Integer, Integer> entry : frameCounts.entrySet()) {
                totalFrames += entry.getValue();//总帧数
                // A frame of span k occupies k+1 intervals, so each entry adds count*(k+1), and
                // the zero-key branch gives the same value. For example, {0:50, 2:5} gives 55
                // frames over 65 intervals, so fps = 60*55/65 ≈ 50.77.
                totalTime += entry.getKey() == 0 ? entry.getValue() : entry.getValue() + entry.getKey() * entry.getValue();
            }
            if (totalTime != 0) {
                fps *= (totalFrames / (double) totalTime);
            }
            // US symbols keep '.' as the decimal separator, so parseDouble can read the formatted
            // text back in any default locale.
            DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            this.fps = Double.parseDouble(decimalFormat.format(fps));
            LogUtil.log(FpsModule.TAG, "FpsData getFpsData fps:" + this.fps);
        } catch (Throwable tr) {
            LogUtil.log(FpsModule.TAG, "FpsData getFpsData error:" + tr.getMessage(), tr);
        }

    }

    public void computeDropFrame() {
        // calculateDropFrame is only reached with data here, and with no data the rate is 0.
        if (frameCounts != null && !frameCounts.isEmpty()) {
            double rawDropFrame = calculateDropFrame(frameCounts);
            DecimalFormat myFormatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            this.dropFrame = Double.parseDouble(myFormatter.format(rawDropFrame));
            LogUtil.log(FpsModule.TAG, "FpsData getFpsData dropFrame:" + dropFrame);
        } else {
            this.dropFrame = 0;
        }
    }

    /**
     * 计算主线程掉帧率
     *
     * @param frames [1,3]
     *               [2,10]
     *               [20, 5]
     */

    public double calculateDropFrame(Map<Integer, Integer> frames) {
        // The denominator count+time equals the interval total from computeFps, and each entry is
        // weighted level*2^level*span*count, so long stalls dominate. For the example {1:3, 2:10,
        // 20:5}: sum = 18+123 = 141, weights = 6+40+6400 = 6446, result ≈ 45.72. A null map throws
        // here, which is why computeDropFrame checks first.
        if (frames.isEmpty()) {
            return 0d;
        }
        int count = 0;
        int time = 0;
        List<FrameLevelItem> transFrames = new ArrayList<FrameLevelItem>();
        for (Map.Entry<Integer, Integer> frame : frames.entrySet()) {
            int frameSpan = frame.getKey();
            int frameCount = frame.getValue();
            count += frameCount;
            time += frameSpan * frameCount;
            int level = toFrameLevel(frameSpan);
            transFrames.add(new FrameLevelItem(level, frameSpan, frameCount));
        }
        double sum = count + time;
        if (sum == 0d) {
            return 0d;
        }
        double frameRate = 0d;
        for (FrameLevelItem f : transFrames) {
            frameRate += f.level * (Math.pow(2d, f.level) * f.frameSpan * f.count);
        }
        return frameRate / sum;
    }

    private int toFrameLevel(int frameSpan) {
        // Spans of 0 or below stay at level 0 and add nothing to the drop rate.
        int level = 0;
        if (frameSpan == 1 || frameSpan == 2) {
            level = 1;
        } else if (frameSpan >= 3 && frameSpan <= 6) {
            level = 2;
        } else if (frameSpan >= 7 && frameSpan <= 13) {
            level = 3;
        } else if (frameSpan >= 14 && frameSpan <= 24) {
            level = 4;
        } else if (frameSpan >= 25) {
            level = 5;
        }
        return level;
    }
}
