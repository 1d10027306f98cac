/*
 * Fetches pictures and files from URLs for sharing. Files are cached in the app's cache folder
 * under a name made from the URL's hash code.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Pictures fetched for sharing to WeChat.
 */
public class WechatPluginUtils {

    /** The picture at url, or null when it cannot be had. */
    public static Bitmap getURLBitmap(String url) {
        return CommonUtils.getBitmapFromUrl(url);
    }

    /**
     * The file at url, downloaded once into the cache folder (which the FileProvider shares); null
     * when it cannot be had.
     */
    public static File downloadAndCacheFile(Context context, String url) throws IOException {
        File file = new File(context.getCacheDir(), "share_" + Integer.toHexString(url.hashCode()));
        // Once cached, the file is returned without a new download, even if the content at the URL
        // has changed. A download blocks the calling thread.
        if (!file.exists()) {
            byte[] bytes = CommonUtils.getBytes(url);
            if (bytes == null) {
                // A failed download writes nothing, so a later call tries again.
                return null;
            }
            CommonUtils.writeFile(file, bytes);
        }
        return file;
    }
}
