/*
 * Gathers the app's shared helpers around one HTTP client and one settings table loaded on first
 * use. Server addresses and the OCR key all come through setting(). getBytes, getBitmapFromUrl and
 * upDatafile block on the shared client, while postJSON queues on it and answers on a worker
 * thread. Pictures move between Bitmap, PNG bytes, Base64 and files, with sampling and scaling
 * helpers to keep them small. The www bundle is versioned through preferences and an asset, then
 * downloaded as a zip and unpacked over the files folder, with copy() doing all the
 * stream-to-stream work.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.xincheng.LockPattern.views.LockDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's helpers: server addresses, pictures, files and the www resource bundle, versions,
 * preferences and small HTTP calls.
 */
public class CommonUtils {

    /**
     * One client serves every call here, so connections and threads are shared. A connect or write
     * that stalls past 10 s, or a read past 20 s, ends in an IOException. The builder passes
     * through an instrumentation wrapper before it is built.
     */
    private static final OkHttpClient HTTP = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS));

    private static Properties settings;

    /**
     * A value of the asset server.properties, the app's server settings. A Java system property of
     * the same name takes its place (so a run on a host can point the app at its own server).
     */
    private static synchronized String setting(String key) {
        // A failed load still leaves an empty table here, so the asset is not read again and every
        // key then yields the system property or the empty string.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = MyApplication.getInstance().getAssets().open("server.properties")) {
                settings.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The system property wins, then the asset, then the empty string. With ipA set only in
        // the asset, setting("ipA") returns the asset's value, but a -DipA=... on the host
        // replaces it.
        return System.getProperty(key, settings.getProperty(key, ""));
    }

    /** Resource bundle check. */
    public static String ipA() {
        return setting("ipA");
    }

    /** App version check and customer sync. */
    public static String ipB() {
        return setting("ipB");
    }

    /** Picture upload. */
    public static String ipC() {
        return setting("ipC");
    }

    /** Customer file download (the file name is appended). */
    public static String ipD() {
        return setting("ipD");
    }

    /** Tells the server a downloaded customer file was stored. */
    public static String ipE() {
        return setting("ipE");
    }

    /** Error log upload. */
    public static String ipF() {
        return setting("ipF");
    }

    /** Developer key of the OCR SDK: empty until a user fills it in. */
    public static String getOCRappKey() {
        return setting("OCRappKey");
    }

    public static Bitmap scale(Bitmap bitmap, double width, double height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /** The picture made at most 800 pixels on its longer side. */
    public static Bitmap compressScale(Bitmap bitmap) {
        // Example: 1600x1200 gives ratio 0.5 and an 800x600 copy. 600x400 gives a ratio above 1,
        // so the same Bitmap object comes back unscaled.
        double ratio = 800d / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return ratio < 1 ? scale(bitmap, bitmap.getWidth() * ratio, bitmap.getHeight() * ratio) : bitmap;
    }

    /** PNG, so that signatures keep their transparent background. */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmapFromBytes(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getBase64String(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Sets inSampleSize to the largest power of two that keeps the picture at least
     * reqWidth x reqHeight, and readies the options to decode the picture itself.
     */
    public static BitmapFactory.Options calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Precondition: outWidth and outHeight were filled by a bounds-only decode. Example: a
        // 4000x3000 picture with a 1000x700 request doubles to 2 (2000x1500), then to 4
        // (1000x750), and stops before 8 because 500 < 1000. So inSampleSize is 4 and the decode
        // comes out 1000x750.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // Turned off so that the next decodeFile with these options returns pixels instead of only
        // sizes.
        options.inJustDecodeBounds = false;
        return options;
    }

    /** Writes the picture as dirPath + fileName (PNG). */
    public static void saveBitmap(Bitmap bitmap, String fileName, String dirPath) {
        new File(dirPath).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The picture of the file, decoded at no less than (and near) width x height. */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the header: it returns no bitmap but fills outWidth and
        // outHeight, which calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return BitmapFactory.decodeFile(path, calculateInSampleSize(options, width, height));
    }

    /** Stores the picture given in Base64 as dirPath + fileName, as it is. */
    public static void getBitmapFromBase64(String base64, String dirPath, String fileName) throws IOException {
        new File(dirPath).mkdirs();
        // The decoded bytes go to disk unchanged, so the file is in whatever format the Base64
        // held. A malformed string throws IllegalArgumentException from Base64.decode before the
        // file is opened.
        writeFile(new File(dirPath, fileName), Base64.decode(base64, Base64.DEFAULT));
    }

    static void writeFile(File file, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Stores a value in the app's "setting" preferences. */
    public static void saveSpString(String key, String value) {
        MyApplication.getInstance().getSharedPreferences().edit().putString(key, value).apply();
    }

    /** This device's id, as a UUID made from its Android id. */
    public static String getDeviceUUID() {
        String androidId = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null id into "null", so a UUID is always returned.
        // nameUUIDFromBytes is deterministic, so the same Android id gives the same UUID on every
        // call. The bytes use the platform's default charset.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }

    /** The body of a GET of url, or null when it fails. */
    static byte[] getBytes(String url) {
        // This is a blocking call and must run off the main thread. Closing the response in the
        // try releases the connection even when the body is not read.
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picture at url, or null when it cannot be had. */
    public static Bitmap getBitmapFromUrl(String url) {
        byte[] bytes = getBytes(url);
        return bytes == null ? null : getBitmapFromBytes(bytes);
    }

    public interface PostCallback {
        /** response is the body of a 2xx answer; otherwise error says what went wrong. */
        void onResult(String response, String error);
    }

    /** POSTs params as a JSON object; the callback runs on a worker thread. */
    public static void postJSON(String url, Map<String, Object> params, final PostCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(params).toString());
        // enqueue returns at once. Exactly one of onFailure or onResponse runs later on an OkHttp
        // thread, so a caller that updates views must post back to the main thread itself.
        HTTP.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection, timeout and cancellation errors arrive here. response is null, and
                // error is a fixed prefix followed by the exception's message.
                callback.onResult(null, "网络请求失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx codes count as success. Any other code gives a null response and the
                // fixed prefix followed by the status code, such as 404.
                if (response.isSuccessful()) {
                    callback.onResult(response.body().string(), null);
                } else {
                    callback.onResult(null, "请求失败：" + response.code());
                }
            }
        });
    }

    /**
     * Shows the gesture lock over context when a lock is set and the app has come back from the
     * background; activityTag and handler tell LockDialog how to announce a reset.
     */
    public static void showGestureLock(Context context, boolean activityTag, Handler handler) {
        // "null" is the default for a missing key, so an unset lock and a lock stored as the text
        // "null" both count as no lock.
        String lock = MyApplication.getInstance().getSharedPreferences().getString(Constants.APP_LOCK, "null");
        // wasInBackground is cleared before the dialog shows, so a second call before the app
        // leaves again shows nothing. When no lock is set, the flag is left as it is.
        if (MyApplication.wasInBackground && !"null".equals(lock)) {
            MyApplication.wasInBackground = false;
            new LockDialog(context, activityTag, handler).show();
        }
    }

    /** Whether dotted version version1 is newer than version2 ("1.10" is newer than "1.9"). */
    public static boolean CompareStringVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Parts are compared as numbers from left to right, and a missing part counts as 0. "1.10"
        // vs "1.9" is equal at 1, then 10 > 9 gives true. "1.0" vs "1" is equal throughout and
        // gives false. Non-digits are stripped, so "2a" reads as 2.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int number1 = versionPart(parts1, i);
            int number2 = versionPart(parts2, i);
            if (number1 != number2) {
                return number1 > number2;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Version of the www resources in use; "000" before any was unpacked. */
    public static String getVersion() {
        return MyApplication.getInstance().getSharedPreferences().getString(Constants.APP_RESOURCE_VERSION_NAME, "000");
    }

    /**
     * Downloads the zip at url and unpacks it into the files folder (over the www there). On a
     * failure it sends Constants.ERROR to the handler and returns false.
     */
    public static boolean upDatafile(String url, Handler handler, Context context) {
        byte[] bytes = getBytes(url);
        File zip = new File(context.getFilesDir(), "update.zip");
        try {
            if (bytes != null) {
                writeFile(zip, bytes);
                // isReWrite is true, so every file in the archive replaces its copy in the files
                // folder; files not in the archive stay.
                if (Unzip(zip.getPath(), context.getFilesDir() + File.separator, true)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached for a failed download, a failed write and a failed unpack alike, so the handler
        // cannot tell them apart.
        handler.sendEmptyMessage(Constants.ERROR);
        return false;
    }

    /** Copies the asset into the files folder under the same name. */
    public static void copyFile(String assetName, Context context) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), assetName))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks the zip into destDir. Files already there are replaced when isReWrite, kept
     * otherwise. Returns whether it succeeded.
     */
    public static boolean Unzip(String zipPath, String destDir, boolean isReWrite) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // getNextEntry skips whatever of the previous entry was not read, so a file kept
            // because it already exists costs no extra work.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (isReWrite || !file.exists()) {
                    // Parent folders are made for every file, since an archive may list a file
                    // before its folder entry, or without one.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // copy reads the zip stream up to the end of the current entry, not of the
                        // archive. The inner try closes only the file, so the zip stream stays
                        // open for the next entry.
                        copy(zip, out);
                    }
                }
            }
            // When an IOException stops the unpack midway, the files already written stay and
            // false is returned.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    /** Version of the www resources shipped with the app (asset www_version.txt). */
    public static String getWWWRVersion(Context context) {
        try (InputStream in = context.getAssets().open("www_version.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
