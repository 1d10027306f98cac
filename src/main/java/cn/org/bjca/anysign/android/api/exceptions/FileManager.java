/*
 * Static helpers that copy a file, read a file from the app cache directory into memory, and share
 * one stream-copy loop. Failures are logged through AnySignLogger and become a false or null
 * return instead of an exception, so callers must check the result.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK的文件读写工具
 */
public class FileManager {

    /**
     * @return 应用缓存目录，以路径分隔符结尾
     */
    public static String getAppCacheDir(Context context) {
        // The trailing separator lets callers build a path by plain concatenation, as
        // readBytesFromAppCache does with the file name.
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 复制文件，目标文件已存在时覆盖
     *
     * @return 是否复制成功
     */
    public static boolean copyRes(String srcPath, String dstPath) {
        // Each stream is closed in its own finally, so the input is still closed when opening the
        // output fails. Any exception, including one from a close, yields false.
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream out = new FileOutputStream(dstPath);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            AnySignLogger.e(e, "copy " + srcPath + " to " + dstPath + " failed");
            return false;
        }
    }

    /**
     * 读取应用缓存目录下的文件
     *
     * @param deleteAfterRead 读取后删除该文件（临时文件）
     * @return 文件内容，读取失败时为null
     */
    public static byte[] readBytesFromAppCache(Context context, String name, boolean deleteAfterRead) {
        File file = new File(getAppCacheDir(context) + name);
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            if (deleteAfterRead) {
                // The delete happens only after a complete read; when the read fails the file
                // stays in the cache. The result of delete is ignored.
                file.delete();
            }
            return out.toByteArray();
        } catch (IOException e) {
            AnySignLogger.e(e, "read " + file + " failed");
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies up to 8192 bytes per read until read returns -1. Neither stream is closed here;
        // the callers close them.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
