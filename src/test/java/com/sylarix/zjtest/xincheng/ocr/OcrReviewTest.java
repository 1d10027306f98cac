/*
 * Tests the three screens that show recognised card data: ID card, bank card and business card.
 * Each screen gets one card as a JSON array in the "json" extra. Every way out (confirm, reset or
 * BACK) finishes it with result 1001 and a JSON answer in "rejson". The static Constants flags set
 * before a run change which fields are shown or editable, and confirming clears them, so later
 * screens in the same test get the other layout.
 */
package com.sylarix.zjtest.xincheng.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class OcrReviewTest {

    private static <T extends Activity> T start(Class<T> screen, String action, String card) {
        // The action is the prefix plus the screen's name, and the card is wrapped in a
        // one-element array.
        Intent intent = new Intent("com.intent.start.ocr.test." + action).putExtra("json", "[" + card + "]");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the button (its android:onClick) or presses BACK (0), and reads the answer 1001. */
    private static JSONObject exit(Activity screen, int button) throws Exception {
        // 0 stands for the BACK key instead of a button.
        if (button == 0) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            screen.findViewById(button).performClick();
        }
        assertTrue(screen.isFinishing());
        assertEquals(1001, shadowOf(screen).getResultCode());
        return new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("rejson"));
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static final String ID_FRONT = "{\"isFront\":true,\"Name\":\"张三\",\"Sex\":\"男\",\"Birthday\":\"1990年1月2日\","
            + "\"Id\":\"110101199001021234\",\"Address\":\"北京市\",\"Validity\":\"2010.01.01-2030.01.01\"}";

    @Test
    public void idCardConfirmResetAndBack() throws Exception {
        // With this flag set, the validity row is hidden and the ID number cannot be edited, as
        // checked just below.
        Constants.CAN_MODIFY_ID_INFO = true;
        ShowIdInfActivity screen = start(ShowIdInfActivity.class, "ShowIdInfActivity", ID_FRONT);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_idcard_validity).getVisibility());
        assertFalse(screen.findViewById(R.id.show_id_number).isEnabled());
        type(screen, R.id.show_id_name, "张叁");
        JSONObject answer = exit(screen, R.id.show_id_define);
        assertTrue(answer.getBoolean("ok"));
        assertEquals("张叁", answer.getString("Name"));
        // The date 1990年1月2日 comes back as 1990-01-02, and OldValidity is the end of the range
        // 2010.01.01-2030.01.01.
        assertEquals("1990-01-02", answer.getString("Birthday"));
        assertEquals("110101199001021234", answer.getString("OldId"));
        assertEquals("2030-01-01", answer.getString("OldValidity"));
        // Confirming cleared the flag, so the next screen shows the validity row.
        assertFalse(Constants.CAN_MODIFY_ID_INFO);

        screen = start(ShowIdInfActivity.class, "ShowIdInfActivity", ID_FRONT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_idcard_validity).getVisibility());
        answer = exit(screen, R.id.show_id_reset);
        // getBoolean throws when a key is absent, so besides being false, ok and exit must both be
        // present in the reset answer.
        assertFalse(answer.getBoolean("ok") || answer.has("OldId") || answer.getBoolean("exit"));

        answer = exit(start(ShowIdInfActivity.class, "ShowIdInfActivity", ID_FRONT), 0);
        assertTrue(answer.getBoolean("exit"));
        assertEquals("张三", answer.getString("Name"));
    }

    private static final String BANK = "{\"CardNumber\":\"6222020200001234\",\"CardInsName\":\"工商银行\","
            + "\"BankCardType\":\"2\",\"kBankID\":\"0102\"}";

    @Test
    public void bankCardConfirmResetAndBack() throws Exception {
        StringWriter log = new StringWriter();
        // Captures what the screen logs under its TAG so the masking of the card number can be
        // checked.
        Logger.getLogger(ShowBCInfoActivity.TAG).addAppender(new WriterAppender(new SimpleLayout(), log));
        Constants.CAN_MODIFY_BANK_INFO = true;
        ShowBCInfoActivity screen = start(ShowBCInfoActivity.class, "ShowBCInfoActivity", BANK);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bank_name).getVisibility());
        assertFalse(screen.findViewById(R.id.show_bankcard_number).isEnabled());
        JSONObject answer = exit(screen, R.id.show_bankcard_define);
        assertTrue(answer.getBoolean("ok"));
        // Type code 2 is shown as 借记卡, while kBankCardType keeps the raw code.
        assertEquals("借记卡", answer.getString("BankCardType"));
        assertEquals("2", answer.getString("kBankCardType"));
        assertEquals("0102", answer.getString("kBankID"));
        assertEquals("6222020200001234", answer.getString("OldCardNumber"));
        // The log holds the 16-digit number only as twelve stars followed by its last four digits.
        assertTrue(log.toString().contains("************1234") && !log.toString().contains("6222020200001234"));
        assertFalse(Constants.CAN_MODIFY_BANK_INFO);

        screen = start(ShowBCInfoActivity.class, "ShowBCInfoActivity", BANK);
        // The confirm above cleared the flag, so the number field takes an edit, and confirm
        // returns it.
        type(screen, R.id.show_bankcard_number, "6222020200009999");
        assertEquals("6222020200009999", exit(screen, R.id.show_bankcard_define).getString("CardNumber"));
        answer = exit(start(ShowBCInfoActivity.class, "ShowBCInfoActivity", BANK), R.id.show_bankcard_reset);
        assertFalse(answer.getBoolean("ok") || answer.getBoolean("exit") || answer.has("CardNumber"));
        assertTrue(exit(start(ShowBCInfoActivity.class, "ShowBCInfoActivity", BANK), 0).getBoolean("exit"));
    }

    private static final String BUSINESS = "{\"Name\":\"王五\",\"GrpName\":\"某公司\",\"Positions\":\"经理\","
            + "\"Emails\":\"w@example.com\",\"GrpAddress\":\"上海\",\"tel\":\"01012345678\"}";

    @Test
    public void businessCardConfirmResetAndBack() throws Exception {
        ShowBusiCInfoActivity screen = start(ShowBusiCInfoActivity.class, "ShowBusiCInfoActivity", BUSINESS);
        type(screen, R.id.show_buscard_tel, "01087654321");
        type(screen, R.id.show_buscard_post, "总监");
        JSONObject answer = exit(screen, R.id.show_buscard_define);
        assertTrue(answer.getBoolean("ok"));
        assertEquals("01087654321", answer.getString("tel"));
        assertEquals("总监", answer.getString("Positions"));
        assertEquals("某公司", answer.getString("GrpName"));

        answer = exit(start(ShowBusiCInfoActivity.class, "ShowBusiCInfoActivity", BUSINESS), R.id.show_buscard_reset);
        // Reset drops Name but still returns tel as the card gave it.
        assertFalse(answer.getBoolean("ok") || answer.has("Name"));
        assertEquals("01012345678", answer.getString("tel"));
        assertTrue(exit(start(ShowBusiCInfoActivity.class, "ShowBusiCInfoActivity", BUSINESS), 0).getBoolean("exit"));
    }
}
