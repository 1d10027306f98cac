/*
 * Shows bank card details passed in as JSON and hands the user's choice back to the caller.
 * onCreate reads the "json" intent extra, and getBankInfo parses the first object of that array
 * into fields, fills the form and loads the card image. Three exits (the confirm button, the reset
 * button and the back key) each finish with result code 1001 and a "rejson" extra. Confirm and
 * reset also set the shared Constants.CAN_MODIFY_BANK_INFO flag to false; when that flag is true
 * during parsing, the form is locked down. onStart passes mHandler to the gesture lock, and
 * handler message 100000 finishes the screen with code 200 instead.
 */
package com.sylarix.zjtest.xincheng.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.plugin.SignaPlugin;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowBCInfoActivity extends Activity {
    public static final String TAG = "ShowBCInfoActivity";
    private EditText et_bank_name;
    private EditText et_bankcard_number;
    private EditText et_bankcard_type;
    private Button bt_define;
    private Button bt_reset;
    private ImageView imageView;
    private TextView tvTip;

    /**
     * Filled by getBankInfo, and each stays null when its key is missing. bankcardNumber,
     * cardInsId and bankType are later sent back unchanged by bankCdefinite, alongside the edited
     * form text.
     */
    private String bankcardNumber = null;
    private String bankName = null;
    private String bankType = null;
    private String cardInsId = null;

    private Logger mLogger = Logger.getLogger("ShowBCInfoActivity");
 
    /**
     * json keeps the raw intent extra; result keeps the JSON string last placed in the result
     * intent.
     */
    String json;
    String result;
    
    /**
     * Message 100000 ends the screen with result code 200 and an empty intent; any other message
     * is ignored. This handler is passed to CommonUtils.showGestureLock in onStart.
     */
    private Handler mHandler=new Handler(){
    	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    	@Override
    	public void handleMessage(Message msg) {
    		NBSRunnableInstrumentation.preRunMethod(this);
    		super.handleMessage(msg);
    		if(msg.what==100000){
    			Intent intent = new Intent();
    			ShowBCInfoActivity.this.setResult(200, intent);
    			finish();
    		}
    		NBSRunnableInstrumentation.sufRunMethod(this);
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bcinfo);
        // The extra must be a JSON array whose first element is the card object, e.g.
        // [{"CardNumber":"...","BankCardType":"2"}].
        json = getIntent().getStringExtra("json");
        // initView must run before getBankInfo, because parsing writes straight into the views it
        // looks up.
        initView();
        getBankInfo(json);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up the widgets once; getBankInfo and the button handlers then read these fields.
     */
    public void initView() {
        et_bank_name = (EditText) findViewById(R.id.show_bankcard_bank);
        et_bankcard_number = (EditText) findViewById(R.id.show_bankcard_number);
        et_bankcard_type = (EditText) findViewById(R.id.show_bankcard_type);
        bt_define = (Button) findViewById(R.id.show_bankcard_define);
        bt_reset = (Button) findViewById(R.id.show_bankcard_reset);
        imageView = (ImageView) findViewById(R.id.show_bankcard_image);
        tvTip = (TextView) findViewById(R.id.tv_tip);

    }

    /**
     * 该方法触发事件解析josn
     * @param jsonString
     */
    public void getBankInfo(String jsonString) {
        // The regex replaces every digit that has at least four more digits right after it. So a
        // run like 6222021234567890 logs as ************7890, and digit runs shorter than five
        // stay as they are.
        mLogger.info("处理的jsonarray"+jsonString.replaceAll("\\d(?=\\d{4})", "*"));
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        String jsonobjectstring = null;
        // Each parse step has its own try, so a JSONException only logs and leaves that variable
        // null. Element 0 of the array is read as text and parsed again into an object.
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("jsonarray 获取失败！");
        }
        try {
            jsonobjectstring = jsonArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取Jsonobject 字符串失败！");
        }
        try {
            jsonObject = new JSONObject(jsonobjectstring);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取Jsonobject对象失败！");
        }
        // A missing key makes getString throw and leaves that field at its earlier value. For
        // example, a card without BankCardType keeps bankType null, which triggers the
        // CreditCardType read below.
        try {
            bankcardNumber = jsonObject.getString("CardNumber");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取银行卡信息失败 ： 卡号");
        }
        try {
            bankName = jsonObject.getString("CardInsName");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取银行卡信息失败 ： 发卡机构");
        }
        try {
            bankType = jsonObject.getString("BankCardType");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取银行卡信息失败 ： 银行卡类型");
        }
        try {
            cardInsId = jsonObject.getString("kBankID");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取银行卡信息失败 ： 发卡机构代码");
        }
        // CreditCardType is tried only when BankCardType was absent; either way the code lands in
        // bankType, which the label mapping below reads.
        if (bankType == null) {
            try {
                bankType = jsonObject.getString("CreditCardType");
            } catch (JSONException e) {
                e.printStackTrace();
                mLogger.error("获取银行卡信息失败 ： 信用卡类型");
            }
        }
        // The null checks keep the layout's own text in a field whose key was missing.
        if (bankcardNumber != null) {
            et_bankcard_number.setText(bankcardNumber);
        }
        if (bankName != null) {
            et_bank_name.setText(bankName);
        }

        et_bankcard_type.setText(bankType);
        // The card image comes from the fixed path SignaPlugin.BANKCARD_TRIM_DIR, not from the
        // JSON.
        Bitmap bigBmp = NBSBitmapFactoryInstrumentation.decodeFile(SignaPlugin.BANKCARD_TRIM_DIR);
        imageView.setImageBitmap(bigBmp);
        if ( "1".equals(bankType) ||  "2".equals(bankType)||  "3".equals(bankType)) {
            et_bankcard_type.setText("银行卡");
        }else{
            et_bankcard_type.setText("信用卡");;
        }

        tvTip.setVisibility(View.VISIBLE);
        // When the shared flag is set, the bank name and card type rows are hidden, the number
        // field is disabled, and the tip shown just above is hidden again.
        if(Constants.CAN_MODIFY_BANK_INFO){
            LinearLayout llBankName = (LinearLayout) findViewById(R.id.ll_bank_name);
            llBankName.setVisibility(View.GONE);
            LinearLayout llCardType = (LinearLayout) findViewById(R.id.ll_card_type);
            llCardType.setVisibility(View.GONE);
            et_bankcard_number.setEnabled(false);
            tvTip.setVisibility(View.GONE);
        }
        // 按卡类型代码显示卡类型名称
        if("1".equals(bankType)){
            // Final label: "1" shows 贷记卡, "2" 借记卡, "3" 准贷记卡, and any other value, including null,
            // 信用卡. For example, bankType "2" ends with 借记卡 in the field, and that text is what
            // bankCdefinite sends as the type.
            et_bankcard_type.setText("贷记卡");
        }else if("2".equals(bankType)){
            et_bankcard_type.setText("借记卡");
        }else if("3".equals(bankType)){
            et_bankcard_type.setText("准贷记卡");
        }else{
            et_bankcard_type.setText("信用卡");
        }

    }

    /**
     *
     * @param view 保存回车数据信息
     */
    public void bankCdefinite(View view) {
        // Sends back ok=true and exit=false with the fields as typed. The shown type label goes
        // under both BankCardType and CreditCardType, and the raw code goes under kBankCardType.
        // The number parsed on entry goes under OldCardNumber, next to the possibly edited
        // CardNumber.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ok", true);
            jsonObject.put("exit", false);
            jsonObject.put("CardNumber", et_bankcard_number.getText().toString());
            jsonObject.put("CardInsName", et_bank_name.getText().toString());
            jsonObject.put("BankCardType", et_bankcard_type.getText().toString());
            jsonObject.put("CreditCardType", et_bankcard_type.getText().toString());
            // JSONObject.put with a null value removes the key, so kBankID, kBankCardType or
            // OldCardNumber are simply absent when parsing did not find them.
            jsonObject.put("kBankID", cardInsId);
            jsonObject.put("kBankCardType", bankType);
            jsonObject.put("OldCardNumber", bankcardNumber);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the shared flag, so the next getBankInfo call sees false until something sets it
        // again.
        Constants.CAN_MODIFY_BANK_INFO = false;
        result = jsonObject.toString();
        Intent intent = new Intent();
        intent.putExtra("rejson", result);
        // Confirm, reset and back all use code 1001; the ok and exit flags in rejson are what
        // differ between them.
        setResult(1001, intent);
        // Masked with the same regex as the input log, so each long digit run keeps only its last
        // four digits.
        mLogger.info(result.replaceAll("\\d(?=\\d{4})", "*"));
        finish();
    }

    /**
     * 重置数据信息
     * @param view
     */
    public void bankCreset(View view) {
        // Reset reports ok=false and exit=false with no card data, and clears the shared flag
        // after building the result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ok", false);
            jsonObject.put("exit", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = jsonObject.toString();
        Intent intent = new Intent();
        intent.putExtra("rejson", result);
        setResult(1001, intent);
        mLogger.info(result);
        Constants.CAN_MODIFY_BANK_INFO = false;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        //重写系统back键的点击事件
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends only exit=true, with no ok flag and no card data, and leaves
            // CAN_MODIFY_BANK_INFO as it is.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("exit", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = jsonObject.toString();
            Intent intent = new Intent();
            intent.putExtra("rejson", result);
            setResult(1001, intent);
            mLogger.info(result);
            finish();
        }
        // false is returned for every key, including after back has finished the screen.
        return false;
    }

	@Override
	protected void onStart() {
		NBSAppInstrumentation.activityStartBeginIns(this);
		super.onStart();
		// Runs on every start, so a return from the background goes through
		// CommonUtils.showGestureLock again.
		CommonUtils.showGestureLock(this, false,mHandler);
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch events are reported to the instrumentation first, then dispatched normally.
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRestart() {
		// Each lifecycle override wraps the super call in begin and end instrumentation calls;
		// onStop makes a single call before super.
		NBSAppInstrumentation.activityRestartBeginIns(this);
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this);
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStop() {
		NBSAppInstrumentation.activityStop(this);
		super.onStop();
	}
}
