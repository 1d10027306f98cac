/*
 * Calls IndexPage.call with an action code and a JSON argument string, as the page would, and
 * checks the answer's success flag and message. It also checks the side effects: the broadcast for
 * 2000, the log file for 9999, the counters in shared preferences for 4000/4001, and the browser
 * intent for 4005.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.MainActivity;
import com.sylarix.zjtest.MyApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Actions 1, 1001, 2000, 9999, 4000/4001 and 4005: the answers the page gets at once. */
@RunWith(RobolectricTestRunner.class)
public class BasicActionsTest {

    private IndexPage app;

    @Before
    public void start() {
        app = new IndexPage();
    }

    @Test
    public void pingVersionsAndInit() throws Exception {
        assertTrue(app.call("1", "[]").success);
        JSONObject versions = new JSONObject(app.call("1001", "[]").message);
        assertEquals("1.37", versions.getString("AppVersion"));
        // The version of the resources unpacked when the index started.
        assertEquals(MyApplication.getInstance().getSharedPreferences().getString("RE_Version", null),
                versions.getString("ResourceVersion"));

        assertTrue(app.call("2000", "[]").success);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the newest broadcast, since others may have been sent before.
        Intent init = sent.get(sent.size() - 1);
        assertEquals(MainActivity.MESSAGE_RECEIVED_ACTION, init.getAction());
        assertEquals(2000, init.getIntExtra("action", 0));
        assertEquals("SignaPlugin", init.getStringExtra("come"));
    }

    @Test
    public void logKeepsThePagesMessage() throws Exception {
        assertTrue(app.call("9999", "[\"page: order 42 failed\"]").success);
        String log = Files.readString(new File(Environment.getExternalStorageDirectory(), "xinccheng.txt").toPath());
        // The argument string is logged exactly as the page sent it, after the plugin's tag and
        // level.
        assertTrue(log.contains("[SignaPlugin] - INFO : [\"page: order 42 failed\"]"));
    }

    @Test
    public void messageCountersAndClearingOne() throws Exception {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences();
        // Gives the four counters distinct values so each can be told apart in the 4000 answer.
        prefs.edit().putInt("zhaohui", 1).putInt("daijiaofei", 2).putInt("daibuziliao", 3).putInt("huizhi", 4).commit();
        JSONObject counters = new JSONObject(app.call("4000", "[]").message);
        assertEquals(1, counters.getInt("zhaohui"));
        assertEquals(2, counters.getInt("daijiaofei"));
        assertEquals(3, counters.getInt("daibuziliao"));
        assertEquals(4, counters.getInt("huizhi"));

        assertTrue(app.call("4001", "{\"type\":\"daijiaofei\"}").success);
        // An unknown type still answers success and leaves every other counter alone, as the sum 1
        // + 3 + 4 below checks.
        assertTrue(app.call("4001", "{\"type\":\"other\"}").success);
        counters = new JSONObject(app.call("4000", "[]").message);
        assertEquals(0, counters.getInt("daijiaofei"));
        assertEquals(1 + 3 + 4, counters.getInt("zhaohui") + counters.getInt("daibuziliao") + counters.getInt("huizhi"));
    }

    @Test
    public void browserOpensThePagesUrl() throws Exception {
        assertTrue(app.call("4005", "{\"URL\":\"https://127.0.0.1/notice\"}").success);
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1/notice", browser.getDataString());

        // Without a URL the page is answered and nothing is opened.
        assertTrue(app.call("4005", "{}").success);
        // getNextStartedActivity takes the intent off the queue, so the first call's browser
        // intent is already gone and null means the second call opened nothing.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
