/*
 * Runs on IntentService's worker thread, so intents are handled one at a time and the blocking
 * query and HTTP calls stay off the main thread. It reads pending Upfile rows through the
 * application's DaoSession and posts each as a multipart form. On success it writes UporNot back
 * through the same DAO, so a later run picks up only what is still pending.
 */
package com.sylarix.zjtest.xincheng.net;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.xincheng.db.Upfile;
import com.sylarix.zjtest.xincheng.db.UpfileDao;
import com.sylarix.zjtest.xincheng.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads, one by one, the pictures of a policy (extra "prtNum") not sent yet (UporNot "false")
 * to Constants.UP_FILE_URL, and marks each one sent when the server answers "true". Reports to
 * the ResultReceiver of extra "receiver", with "total" files and "last" = the number of the file
 * the report is about: RESULT_OK after each file sent, RESULT_ERROR (with "error") for a file that
 * failed, RESULT_OK_NO when there is nothing to send, RESULT_BREAK (with "error") when it cannot
 * go on.
 */
public class UpfileService extends IntentService {

    /**
     * RESULT_BREAK ends the run; RESULT_ERROR covers one file, and the loop goes on.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_BREAK = 3;
    public static final int RESULT_OK_NO = 4;

    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    public UpfileService() {
        super("UpfileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String prtNum = intent.getStringExtra("prtNum");
        // Without a policy number nothing can be queried, so the run ends with total and last both
        // 0.
        if (prtNum == null) {
            receiver.send(RESULT_BREAK, result(0, 0, "没有投保单号，无法上传"));
            return;
        }
        UpfileDao upfileDao = MyApplication.getInstance().getDaoSession().getUpfileDao();
        List<Upfile> upfiles = upfileDao.queryBuilder()
                .where(UpfileDao.Properties.PrtNum.eq(prtNum), UpfileDao.Properties.UporNot.eq("false")).list();
        if (upfiles.isEmpty()) {
            // The empty bundle has no total or last keys, so a reader's getInt gets 0.
            receiver.send(RESULT_OK_NO, new Bundle());
            return;
        }
        // One client serves the whole run: 10 s to connect, 30 s to write the file and 20 s to
        // wait for the answer.
        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS));
        // last counts from 1: with 3 pending files, the reports carry last 1, 2 and 3 with total
        // 3.
        int total = upfiles.size();
        for (int i = 0; i < total; i++) {
            Upfile upfile = upfiles.get(i);
            File file = new File(upfile.getPicPath());
            // A missing file is reported and skipped; its row stays "false", so the next run
            // queries it again.
            if (!file.isFile()) {
                receiver.send(RESULT_ERROR, result(total, i + 1, "图片文件不存在"));
                continue;
            }
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("prtNum", prtNum)
                    .addFormDataPart("picNo", String.valueOf(upfile.getPicNo()))
                    .addFormDataPart("picType", String.valueOf(upfile.getPicType()))
                    .addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file))
                    .build();
            Request request = new Request.Builder().url(Constants.UP_FILE_URL).post(body).build();
            // execute() blocks this worker thread; try-with-resources closes the response on every
            // path.
            try (Response response = client.newCall(request).execute()) {
                // Only a 2xx reply whose body is exactly "true" counts; any other body, such as
                // "false" or "true\n", is reported as an error and the row stays pending.
                if (response.isSuccessful() && "true".equals(response.body().string())) {
                    upfile.setUporNot("true");
                    upfileDao.update(upfile);
                    receiver.send(RESULT_OK, result(total, i + 1, null));
                } else {
                    receiver.send(RESULT_ERROR, result(total, i + 1, "服务器未接收图片"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure stops the run: files after i are not tried, and those already
                // sent keep their "true".
                receiver.send(RESULT_BREAK, result(total, i + 1, "网络连接失败，上传中断"));
                return;
            }
        }
    }

    /**
     * error is null for a success, so the "error" key is present but holds null.
     */
    private static Bundle result(int total, int last, String error) {
        Bundle bundle = new Bundle();
        bundle.putInt("total", total);
        bundle.putInt("last", last);
        bundle.putString("error", error);
        return bundle;
    }
}
