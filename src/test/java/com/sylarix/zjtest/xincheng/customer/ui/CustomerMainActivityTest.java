/*
 * Tests the customer list screen over customers inserted straight into the database. It covers
 * filtering by type, searching by name, jumping by letter on the side bar, the result code and
 * operator each exit answers, and the portrait button that asks the server before leaving. Each
 * screen is started as the page would start it. Answers are read back from its result intent and
 * its "jsonstring" extra.
 */
package com.sylarix.zjtest.xincheng.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.db.Customer;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class CustomerMainActivityTest {

    @Before
    public void customers() {
        // The counts below are four, not five, because 钱七 belongs to operator U002 rather than
        // this code.
        Constants.USER_CODE = "U001";
        // Rows by pinyin: 李四 ls, 王五 ww, 赵六 zl, 张三 zs. Flag 1 = prospect, 0 = insured.
        add("C0001", "张三", "zs", "1", "110101199001011234", "U001");
        add("C0002", "李四", "ls", "0", "110101198502023456", "U001");
        add("C0003", "王五", "ww", "1", "", "U001");
        add("C0009", "赵六", "zl", "0", "", "U001");
        add("C0100", "钱七", "qq", "1", "110101197001011111", "U002");
    }

    private static void add(String no, String name, String pinyin, String flag, String idNo, String operator) {
        Customer customer = new Customer();
        customer.setCustomerNo(no);
        customer.setName(name);
        customer.setNamePinYin(pinyin);
        customer.setCustomeFlag(flag);
        customer.setIDNo(idNo);
        customer.setOperator(operator);
        MyApplication.getInstance().getDaoSession().getCustomerDao().insert(customer);
    }

    /** As SignaPlugin starts it (action 2002), for result 100. */
    private static CustomerMainActivity start() {
        // The "page" value sent in transfData must come back unchanged in every answer, which
        // answer checks.
        Intent intent = new Intent("com.intent.start.test.Customeractivity").putExtra("transfData", "{\"page\":\"plan\"}");
        return Robolectric.buildActivity(CustomerMainActivity.class, intent).setup().get();
    }

    private static JSONObject answer(CustomerMainActivity screen, int code) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(code, shadowOf(screen).getResultCode());
        JSONObject json = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("jsonstring"));
        assertEquals("plan", json.getJSONObject("transfData").getString("page"));
        return json;
    }

    private static void waitFor(CustomerMainActivity screen) throws InterruptedException {
        // Polls for at most 100 rounds of 50 ms, about five seconds, stopping as soon as the
        // screen finishes or any toast appears. Idling the main looper each round lets results
        // posted from the worker thread run.
        for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void filtersSearchAndLetterJump() {
        CustomerMainActivity screen = start();
        ListView list = screen.findViewById(R.id.customer_main_listview);
        assertEquals(4, list.getCount());
        screen.findViewById(R.id.customer_main_precustomer).performClick();
        assertEquals(1, list.getCount());
        screen.findViewById(R.id.customer_main_insurecustomer).performClick();
        assertEquals(2, list.getCount());
        screen.findViewById(R.id.customer_main_allcustomer).performClick();
        assertEquals(4, list.getCount());

        EditText search = screen.findViewById(R.id.customer_main_searchedit);
        search.setText("王");
        assertEquals(1, list.getCount());
        search.setText("孙");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customer_no_data).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        screen.findViewById(R.id.customer_main_allcustomer).performClick();
        View sideBar = screen.findViewById(R.id.customer_main_sidebar);
        long t = SystemClock.uptimeMillis();
        // A touch at 25.5/26 of the height lands in the middle of the last of 26 equal bands,
        // which the check below expects to be Z.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 25.5f / 26, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // In pinyin order ls, ww, zl, zs, the first Z entry, zl, is at position 2.
        assertEquals(2, list.getSelectedItemPosition()); // Z: 赵六 zl
    }

    @Test
    public void eachWayOutAnswersItsCode() throws Exception {
        // Each row holds the button, the expected result code and the expected "operator" value. A
        // fresh screen is started per row because every exit finishes the screen.
        int[][] exits = {{R.id.customer_main_addcustomer, 101, 5}, {R.id.customer_main_back, 100, 7},
                {R.id.customer_main_gohome, 103, 1}, {R.id.customer_main_goinsure, 104, 3},
                {R.id.customer_main_gomy, 105, 4}, {R.id.customer_main_gosuggest, 106, 6}};
        for (int[] exit : exits) {
            CustomerMainActivity screen = start();
            screen.findViewById(exit[0]).performClick();
            assertEquals(String.valueOf(exit[2]), answer(screen, exit[1]).getString("operator"));
        }
        CustomerMainActivity screen = start();
        // The hardware BACK key answers the same as the back button: 100 with operator 7.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("7", answer(screen, 100).getString("operator"));
    }

    @Test
    public void thePortraitAsksTheServerFirst() throws Exception {
        // The portrait URL's host reaches the server stand-in through it as HTTP proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // ipB comes from the settings StandInServer copied, so its port is the local server's.
        System.setProperty("http.proxyPort", String.valueOf(URI.create(System.getProperty("ipB")).getPort()));
        try {
            CustomerMainActivity screen = start();
            ListView list = screen.findViewById(R.id.customer_main_listview);
            // Children follow the pinyin order, so child 1 is 王五 and child 0 is 李四.
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.adapter_customer_profile).getVisibility());
            list.getChildAt(2).findViewById(R.id.adapter_customer_profile).performClick(); // 赵六: unknown there
            waitFor(screen);
            assertEquals("没有该客户的画像数据", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // Clears the toast so the next waitFor does not stop at once on the old one.
            ShadowToast.reset();

            list.getChildAt(0).findViewById(R.id.adapter_customer_profile).performClick(); // 李四
            waitFor(screen);
            JSONObject json = answer(screen, 107);
            assertEquals("C0002", json.getString("customerNo"));
            assertEquals("10", json.getString("operator"));
        } finally {
            // Clearing the proxy keeps later tests in the same JVM from sending HTTP through it.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
