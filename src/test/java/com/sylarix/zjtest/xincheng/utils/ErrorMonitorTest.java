/*
 * Runs ErrorMonitor inside MyApplication, so the app's own setup applies. It writes one error log
 * dated in the past and one for the current time, then expects a sync to upload and delete only
 * the past file. deleteMonitorFiles must then remove the rest and leave no JSON.
 */
package com.sylarix.zjtest.xincheng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sylarix.zjtest.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ErrorMonitorTest {

    /**
     * The log file may appear only after recordErrMsg returns, so the helper polls up to 100 times
     * at 50 ms, about five seconds. It returns the file even if it never appeared, and the later
     * asserts then fail.
     */
    private static File record(String message, String date) throws InterruptedException {
        ErrorMonitor.getErrorMonitor().recordErrMsg(new ErrorMessage(message), date);
        File file = new File(Environment.getExternalStorageDirectory(), "xclog/U1_Android_" + date + ".log");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        return file;
    }

    @Test
    public void recordsErrorsAndUploadsTheFilesOfEarlierDays() throws Exception {
        // The helper's expected file name starts with "U1", so the user code must be set before
        // anything is recorded.
        Constants.USER_CODE = "U1";
        File yesterday = record("connection lost", "2024-01-01 00:00:00");
        String now = DateUtil.getTimeString();
        File today = record("still open", now);

        assertTrue(ErrorMonitor.getErrorMonitor().getJsonString().contains("connection lost"));
        assertFalse(ErrorMonitor.getErrorMonitor().isEmpty(now));

        ErrorMonitor.getErrorMonitor().SynErrorMonitor(now);

        // The test server stores each upload under the folder named by the appserver.received
        // property, in errorlog, keyed by the log file's name. The stored text must end with a
        // space, the message and a newline.
        String sent = Files.readString(Path.of(System.getProperty("appserver.received"), "errorlog", yesterday.getName()));
        assertTrue(sent.endsWith(" connection lost\n"));
        assertFalse(yesterday.exists());
        assertTrue(today.exists());

        ErrorMonitor.getErrorMonitor().deleteMonitorFiles();
        assertFalse(today.exists());
        assertNull(ErrorMonitor.getErrorMonitor().getJsonString());
    }
}
