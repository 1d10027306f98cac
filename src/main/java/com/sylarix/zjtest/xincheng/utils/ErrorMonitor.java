/*
 * Keeps an error log on external storage under the xclog directory, with one file per user and
 * date, and uploads it to the UP_LOG address. recordErrMsg appends a formatted message on a new
 * thread. SynErrorMonitor scans the directory and reads each file's date back out of its name. It
 * passes every file dated earlier than the given date to upSingleFile, which deletes the file only
 * when the server answers with the body "true". getJsonString and deleteMonitorFiles read or
 * remove every file regardless of date. The isEmpty field is cleared by a successful write and set
 * again by deleteMonitorFiles, while isEmpty(String) rescans the files instead.
 */
package com.sylarix.zjtest.xincheng.utils;

import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

@NBSInstrumented
public class ErrorMonitor {
    /**
     * Filled lazily by getErrorMonitor and then returned on every later call.
     */
    private static       ErrorMonitor instance;
    /**
     * Content type of the multipart file part that upSingleFile sends.
     */
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    /**
     * 是否没有这个手机上的异常记录
     */
    private boolean isEmpty = true;

    /**
     * 上传接口的KEY
     */
    private static final String UPLOAD_CLIENT_ID = "...";



    /**
     * Private, so getErrorMonitor is the only way to obtain an instance.
     */
    private ErrorMonitor() {}

    public static ErrorMonitor getErrorMonitor() {
        if (instance == null) {
            synchronized (ErrorMonitor.class) {
                instance = new ErrorMonitor();
            }
        }
        return instance;
    }


    /**
     * 记录异常
     *
     * @param message 错误
     * @param date    异常的当前时间
     */
    public void recordErrMsg(final ErrorMessage message, final String date) {
        // The write runs on a fresh thread, so recordErrMsg returns before the message reaches the
        // file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = message.formatToString();
                System.out.println("开始记录：" + content);
                String filepathdir = Environment.getExternalStorageDirectory() + "/xclog";
                File filedir = new File(filepathdir);
                if (filedir.exists() == false) {
                    filedir.mkdir();
                }
                // Example: with USER_CODE "u1" and date "d7", the name is "u1_Android_d7.log". If
                // USER_CODE is still empty, the name starts with "_Android_". getFileCreateDate
                // later cuts the text after the last underscore, so the date itself must not
                // contain an underscore.
                String filepath = Constants.USER_CODE + "_Android_" + date + ".log";
                File file = new File(filedir, filepath);
                if (!file.exists()) {
                    try {
                        // If the file cannot be created, this message is dropped.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Append mode, so repeated calls with the same user and date add to one file.
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    // Encoded with the platform default charset, which matches the plain new
                    // String(bytes) decoding in getJsonString.
                    byte[] bytes = content.getBytes();
                    out.write(bytes);
                    out.flush();
                    // The flag changes only after a write has succeeded.
                    if (isEmpty) {
                        setNotEmpty();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * 获取文件夹下面的所有文件的String
     *
     * @return JSON
     */
    public String getJsonString() {
        String filepath = Environment.getExternalStorageDirectory() + "/xclog/";
        File fileDir = new File(filepath);
        if (!fileDir.exists()) {
            return null;
        }
        JSONArray jsonArray = null;
        File[] files = fileDir.listFiles();
        if (files.length > 0) {
            jsonArray = new JSONArray();
            for (File file : files) {
                if (file.isDirectory()) {

                } else {
                    try (InputStream input = new FileInputStream(file)) {
                        Long filebytes = file.length();
                        byte[] bytes = new byte[filebytes.intValue()];
                        input.read(bytes);
                        String content = new String(bytes);
                        // Each file's whole text becomes one string element of the array, in the
                        // order listFiles returns them.
                        jsonArray.put(content);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Still null when the directory exists but holds no entries.
        if (null != jsonArray) {
            return jsonArray.toString();
        }
        return null;
    }

    public void setNotEmpty() {
        isEmpty = false;
    }

    /**
     * 发送成功后删除文件
     */
    public void deleteMonitorFiles() {
        // The flag is reset before any file is touched, so it reads true even if some deletes then
        // fail.
        if (!isEmpty) {
            isEmpty = true;
        }
        String filepath = Environment.getExternalStorageDirectory() + "/xclog/";
        File fileDir = new File(filepath);
        if (!fileDir.exists()) {
            return;
        }
        File[] files = fileDir.listFiles();
        if (files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {

                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * 上传日志
     *
     * @param date 当前时间
     */
    public void SynErrorMonitor(String date) {
        String filepath = Environment.getExternalStorageDirectory() + "/xclog/";
        File fileDir = new File(filepath);
        if (!fileDir.exists()) {
            return;
        }
        File[] files = fileDir.listFiles();
        if (files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {

                } else {
                    // Only files dated before the given date are sent, so the file still being
                    // appended for that date stays local.
                    if (compareTime(date, getFileCreateDate(file))) {
                        upSingleFile(file);
                    }
                }
            }
        }
    }

    /**
     * Example: "u1_Android_d7.log" gives "d7", the text between the last underscore and the last
     * dot.
     */
    public String getFileCreateDate(File file) {
        String filename = file.getName();
        System.out.println("当前文件创建时间： " +
                filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf(".")));
        return filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf("."));
    }

    /**
     * 比较时间，当前日期，文件日期
     *
     * @param dateNow 当前日期
     * @param date2   文件日期
     * @return 当前日期晚于文件日期时为true
     */
    public boolean compareTime(String dateNow, String date2) {
        //如果dateNow大于date2,结果是>0的
        if (DateUtil.getInterval(dateNow, date2) > 0) {
            // True only for a strictly positive interval; equal dates give false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is independent of the isEmpty field. It returns false as soon as one file is older than
     * dateNow, and true otherwise.
     */
    public boolean isEmpty(String dateNow) {
        String filepath = Environment.getExternalStorageDirectory() + "/xclog/";
        File fileDir = new File(filepath);
        if (!fileDir.exists()) {
            return true;
        }
        File[] files = fileDir.listFiles();
        if (files.length > 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    continue;
                } else {
                    if (compareTime(dateNow, getFileCreateDate(f))) {
                        return false;
                    }
                }
            }
        } else {
            return true;
        }
        // Reached when every entry is a directory or no file is dated earlier than dateNow.
        return true;
    }


    public void upSingleFile(File file) {
        System.out.println("当前上传文件名：" + file.getName());

        //构造OKHTTP
        OkHttpClient client;
        // Connect and write time out after 10 seconds and read after 20; on a timeout, execute
        // throws and the file is kept.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        if(builder instanceof OkHttpClient.Builder) {
            // The client is built through NBSOkHttp3Instrumentation.builderInit from the
            // configured builder.
            client = NBSOkHttp3Instrumentation.builderInit(builder);
        } else {
            client = builder.build();
        }
        //构造请求体
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//指定类型
                .addFormDataPart("ErrorLogUploadServlet", file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file))
                .build();

        //构造请求
        final Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + UPLOAD_CLIENT_ID)
                .url(Constants.UP_LOG)
                .post(requestBody)
                .build();
        Response response;
        //同步调用
        try {
            // execute is synchronous and blocks the calling thread until a reply arrives or a
            // timeout is hit. On IOException the method returns and leaves the file in place for a
            // later SynErrorMonitor pass.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            return;
        }
        if (response.isSuccessful()) {
            String s = null;
            try {
                //获取服务端返回数据
                s = response.body().string();
                System.out.println("服务器返回数据=>" + s);
            } catch (IOException e) {
            }

            //处理业务
            if ("true".equals(s)) {
                //上传成功后删除本地文件
                file.delete();
            }
        } else {
            response.close();
        }

    }


}
