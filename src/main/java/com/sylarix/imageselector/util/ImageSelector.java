/*
 * Gathers picker options as extras on one Intent, under the key constants that
 * ImageSelectorActivity reads, and starts that activity for a result. Options left unset fall back
 * to the activity's defaults: camera hidden, multi mode, no limit and nothing marked. The setters
 * can be called in any order, followed by start.
 */
package com.sylarix.imageselector.util;

import android.app.Activity;
import android.content.Intent;

import com.sylarix.imageselector.ImageSelectorActivity;

import java.util.ArrayList;

/**
 * Opens the image picker for a result: the chosen paths come back as the String ArrayList extra
 * SELECT_RESULT.
 */
public class ImageSelector {
    /**
     * Key of the result extra, a String ArrayList of the marked paths.
     */
    public static final String SELECT_RESULT = "select_result";
    public static final String USE_CAMERA = "use_camera";
    /**
     * When true, a tap returns one path at once and the maximum is ignored.
     */
    public static final String SINGLE = "single";
    public static final String MAX_SELECT_COUNT = "max_select_count";
    public static final String SELECTED = "selected";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * One Intent per Builder; each setter overwrites its own key, so a later call wins.
         */
        private final Intent intent = new Intent();

        public Builder useCamera(boolean useCamera) {
            intent.putExtra(USE_CAMERA, useCamera);
            return this;
        }

        public Builder setSingle(boolean single) {
            intent.putExtra(SINGLE, single);
            return this;
        }

        /** 0 or less: no limit. */
        public Builder setMaxSelectCount(int maxSelectCount) {
            intent.putExtra(MAX_SELECT_COUNT, maxSelectCount);
            return this;
        }

        /** Paths shown first and marked as chosen. */
        public Builder setSelected(ArrayList<String> selected) {
            intent.putStringArrayListExtra(SELECTED, selected);
            return this;
        }

        /**
         * The explicit target is set just before starting, so one Builder can start the picker
         * from different activities; the result arrives in that activity's onActivityResult under
         * requestCode.
         */
        public void start(Activity activity, int requestCode) {
            intent.setClass(activity, ImageSelectorActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
