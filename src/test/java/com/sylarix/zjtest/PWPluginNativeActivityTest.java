package com.sylarix.zjtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sylarix.zjtest.xincheng.plugin.SignaPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PWPluginNativeActivityTest {

    @Test
    public void aRecognizedCardIsConfirmedBackToTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        List<String> answers = new ArrayList<>();
        SignaPlugin.mCallbackContext = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result.getMessage());
            }
        };

        // MainActivity's recognizer callback (handler 108) with what the card reader gave.
        JSONObject card = new JSONObject().put("Name", "王五").put("GrpName", "某公司").put("tel", "01012345678");
        main.handler.obtainMessage(108, card).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        PWPluginNativeActivity screen = Robolectric.buildActivity(PWPluginNativeActivity.class, started).setup().get();
        assertEquals("王五", ((EditText) screen.findViewById(R.id.show_buscard_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.show_buscard_tel)).setText("01087654321");
        screen.findViewById(R.id.show_buscard_define).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("false", answer.getString("exit"));
        assertTrue(answer.getBoolean("ok"));
        assertEquals("某公司", answer.getString("GrpName"));
        assertEquals("01087654321", answer.getString("tel"));
    }
}
