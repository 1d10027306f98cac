/*
 * Drives the customer plugin actions through an IndexPage and checks two things: the answer each
 * call gets, and the rows left in the Customer and User tables. Action 2002 is followed through
 * the CustomerMainActivity it starts. That screen's result goes back to the host activity under
 * request code 100. Actions 2004 and 2011 are checked against the rows they change. The 2012 tests
 * replace the "customers" list in the served data map and read the requests.log file written under
 * the appserver.received directory. Constants.USER_CODE and the served map are shared static
 * state, so they are reset around each test.
 */
package com.sylarix.zjtest.xincheng.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;

import com.sylarix.zjtest.IndexPage;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.StandInServer;
import com.sylarix.zjtest.host.CordovaPage;
import com.sylarix.zjtest.xincheng.customer.ui.CustomerMainActivity;
import com.sylarix.zjtest.xincheng.db.Customer;
import com.sylarix.zjtest.xincheng.db.CustomerDao;
import com.sylarix.zjtest.xincheng.db.User;
import com.sylarix.zjtest.xincheng.db.UserDao;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** Actions 2002, 2004, 2011 and 2012: the customer list, the customers stored on the device and their sync. */
@RunWith(RobolectricTestRunner.class)
public class CustomerActionsTest {

    /**
     * JUnit builds a new instance for each test, so this captures the shared map's "customers"
     * entry before the test runs. restoreServedData puts it back; without that, the list installed
     * by a sync test would reach later tests.
     */
    private final Map<String, Object> served = StandInServer.data();
    private final Object servedCustomers = served.get("customers");
    private IndexPage app;
    private CustomerDao customers;
    private UserDao users;

    @Before
    public void start() {
        // USER_CODE is static and 2012 changes it, so each test starts from U001; 2002 reports
        // this value as userCode.
        Constants.USER_CODE = "U001";
        app = new IndexPage();
        // Both DAOs come from the application's DaoSession, so queries here read what the plugin
        // wrote.
        customers = MyApplication.getInstance().getDaoSession().getCustomerDao();
        users = MyApplication.getInstance().getDaoSession().getUserDao();
    }

    @After
    public void restoreServedData() {
        served.put("customers", servedCustomers);
    }

    /**
     * Inserts a row with flag "0"; the 2004 test relies on that value to show the save changed the
     * flag to "1".
     */
    private void add(String no, String name, String operator) {
        Customer customer = new Customer();
        customer.setCustomerNo(no);
        customer.setName(name);
        customer.setNamePinYin("x");
        customer.setCustomeFlag("0");
        customer.setOperator(operator);
        customers.insert(customer);
    }

    private Customer customer(String no) {
        // Returns only the first match, or null, so a duplicate row would pass unseen; the 2004
        // test counts rows separately for that reason.
        List<Customer> found = customers.queryBuilder().where(CustomerDao.Properties.CustomerNo.eq(no)).list();
        return found.isEmpty() ? null : found.get(0);
    }

    private User user(String code) {
        List<User> found = users.queryBuilder().where(UserDao.Properties.UserCode.eq(code)).list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Opens the customer list the plugin started, as Android would. */
    private CustomerMainActivity openList() {
        // This fails unless the plugin started the list for a result with request code 100 and the
        // CustomerMainActivity component. The activity is then built from that exact intent, so
        // the page's transfData reaches it.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(CustomerMainActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerMainActivity.class, started.intent).setup().get();
    }

    private void answer(Activity screen) {
        // Hands the list's result code and intent back to the host activity under code 100, which
        // is what answers the pending call.
        shadowOf(app.activity).callOnActivityResult(100, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void customerListAnswersThePickedCustomer() throws Exception {
        add("C0003", "王五", "U001");
        // send returns the callback id at once; result(id) later reads the answer delivered for
        // it.
        String id = app.send("2002", "{\"transfData\":{\"page\":\"plan\"}}");
        CustomerMainActivity screen = openList();
        ListView list = screen.findViewById(R.id.customer_main_listview);
        // Clicking the adapter_mark view of the first row picks that customer and finishes the
        // list with a result.
        list.getChildAt(0).findViewById(R.id.adapter_mark).performClick();
        IndexPage.idle();
        answer(screen);

        // The answer carries the picked customer number and the current user code, and echoes the
        // page's transfData unchanged.
        CordovaPage.Result result = app.result(id);
        assertTrue(result.success);
        JSONObject json = new JSONObject(result.message);
        assertEquals("C0003", json.getString("customerNo"));
        assertEquals("U001", json.getString("userCode"));
        assertEquals("plan", json.getJSONObject("transfData").getString("page"));

        // A tap on the row picks the customer too, with operator "0".
        id = app.send("2002", "{\"transfData\":{}}");
        screen = openList();
        list = screen.findViewById(R.id.customer_main_listview);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        answer(screen);
        json = new JSONObject(app.result(id).message);
        assertEquals("C0003", json.getString("customerNo"));
        assertEquals("0", json.getString("operator"));
        assertEquals("0", json.getString("customFlag"));
    }

    @Test
    public void customerListClosedByReset() throws Exception {
        // 200 (the lock was reset there): the index page is loaded again and the call gets no answer.
        app.send("2002", "{\"transfData\":{}}");
        openList();
        // The WebView has id 100. Loading about:blank first means the assertion below can only
        // pass if the reset reloaded HTMLFILE.
        WebView webView = app.activity.findViewById(100);
        webView.loadUrl("about:blank");
        shadowOf(app.activity).callOnActivityResult(100, 200, null);
        assertEquals(Constants.HTMLFILE, shadowOf(webView).getLastLoadedUrl());
        IndexPage.idle();
        // An empty results() shows that no answer was delivered for the 2002 call.
        assertTrue(app.page.results().isEmpty());
    }

    @Test
    public void saveCustomerReplacesTheUsersCopy() throws Exception {
        add("C0005", "旧名", "U001");
        // CustomInfo is a JSON string inside the request JSON, hence the double escaping. The save
        // must replace C0005 rather than add a second row: the count stays 1, the name changes,
        // and the flag goes from "0" to "1".
        CordovaPage.Result result = app.call("2004",
                "{\"CustomInfo\":\"{\\\"CustomerNo\\\":\\\"C0005\\\",\\\"Name\\\":\\\"新名\\\",\\\"Operator\\\":\\\"U001\\\"}\"}");
        assertTrue(result.success);
        assertEquals(1, customers.queryBuilder().where(CustomerDao.Properties.CustomerNo.eq("C0005")).count());
        assertEquals("新名", customer("C0005").getName());
        assertEquals("1", customer("C0005").getCustomeFlag());

        // Without CustomInfo the call fails, and its message is the plugin's text as a quoted JSON
        // string.
        result = app.call("2004", "{\"Name\":\"新名\"}");
        assertFalse(result.success);
        assertEquals("\"同步数据失败！\"", result.message);
    }

    @Test
    public void deleteCustomer() throws Exception {
        add("C0006", "赵六", "U002");
        add("C0007", "钱七", "U001");
        // The row is removed by customerNo even though its operator is U002, not the current user;
        // a request without customerNo fails and leaves the other row.
        assertTrue(app.call("2011", "{\"customerNo\":\"C0006\"}").success);
        assertNull(customer("C0006"));
        assertEquals(1, customers.count());
        assertFalse(app.call("2011", "{}").success);
        assertEquals(1, customers.count());
    }

    @Test
    public void newUserIsStoredAndItsCustomersSynced() throws Exception {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences();
        // The preference is set to 5 so the test can see the 2012 call reset it to 0.
        prefs.edit().putInt("huizhi", 5).commit();
        add("C0011", "孙八", "U077");
        // C0011 is stored locally beforehand. After sync, the served row with DeleteFlag "0" has
        // removed it, the row with "1" is stored with flag "1", and the row for operator U088 is
        // not stored.
        served.put("customers", List.of(
                Map.of("CustomerNo", "C0011", "Name", "孙八", "Operator", "U077", "DeleteFlag", "0",
                        "ModifyDate", "2024-02-01", "ModifyTime", "08:00:00"),
                Map.of("CustomerNo", "C0012", "Name", "王小明", "Operator", "U077", "DeleteFlag", "1",
                        "ModifyDate", "2024-02-02", "ModifyTime", "09:00:00"),
                Map.of("CustomerNo", "C0013", "Name", "周九", "Operator", "U088",
                        "ModifyDate", "2024-02-02", "ModifyTime", "09:00:00")));

        assertTrue(app.call("2012", "{\"UserCode\":\"U077\",\"Password\":\"pw\"}").success);
        assertEquals("U077", Constants.USER_CODE);
        assertEquals(0, prefs.getInt("huizhi", -1));
        // The sync runs in the background, so the test polls until the user's sync time equals the
        // newest ModifyDate and ModifyTime in the served list, joined by a space.
        IndexPage.waitUntil(() -> "2024-02-02 09:00:00".equals(user("U077").getSynCusTime()));
        assertEquals("2024-02-02 09:00:00", user("U077").getSynCusTime());
        assertNull(customer("C0011"));
        assertEquals("wxm", customer("C0012").getNamePinYin());
        assertEquals("1", customer("C0012").getCustomeFlag());
        assertNull(customer("C0013"));
        // Two sync requests are logged: the first with an empty SynTime, because the new user had
        // none, and the second with the stored stamp, URL-encoded (space as %20, colons as %3A).
        String log = Files.readString(Path.of(System.getProperty("appserver.received"), "requests.log"));
        assertTrue(log.contains("userCode=U077&operator=SynCustomNew&SynTime=&device="));
        assertTrue(log.contains("userCode=U077&operator=SynCustomNew&SynTime=2024-02-02%2009%3A00%3A00&device="));
    }

    @Test
    public void knownUserKeepsItsSyncTimeAndAUserWithoutCodeIsRefused() throws Exception {
        User known = new User();
        known.setUserCode("U078");
        known.setPassword("old");
        known.setSynCusTime("2024-03-01 10:00:00");
        // The id is kept so the test can show that 2012 updates this row in place rather than
        // inserting another.
        long id = users.insert(known);

        assertTrue(app.call("2012", "{\"UserCode\":\"U078\",\"Password\":\"new\"}").success);
        // clear() empties the session's object cache, so the queries below reload the row from the
        // database instead of returning the object inserted above.
        MyApplication.getInstance().getDaoSession().clear();
        assertEquals(id, (long) user("U078").getId());
        assertEquals("new", user("U078").getPassword());
        assertEquals("2024-03-01 10:00:00", user("U078").getSynCusTime());
        Path log = Path.of(System.getProperty("appserver.received"), "requests.log");
        // For a known user the stored sync time is kept and sent as SynTime; read yields "" until
        // the log exists, so polling can start before the server writes it.
        IndexPage.waitUntil(() -> read(log).contains("userCode=U078&operator=SynCustomNew&SynTime=2024-03-01%2010%3A00%3A00"));
        assertTrue(read(log).contains("userCode=U078&operator=SynCustomNew&SynTime=2024-03-01%2010%3A00%3A00"));

        // A request without UserCode is refused with the plugin's quoted message.
        CordovaPage.Result refused = app.call("2012", "{\"Password\":\"new\"}");
        assertFalse(refused.success);
        assertEquals("\"用户同步失败！\"", refused.message);
    }

    /**
     * Turns any read failure into an empty string, so a missing log counts as "not yet" while
     * polling.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            return "";
        }
    }
}
