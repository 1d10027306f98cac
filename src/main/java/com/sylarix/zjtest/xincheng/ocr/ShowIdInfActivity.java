/*
 * Shows the fields read from an ID card so they can be checked and edited, then hands them back to
 * the caller as JSON. onCreate reads the "json" extra, which is a JSON array whose first element
 * is itself a JSON object string. getIdInfo fills the edit fields and image from it and converts
 * both dates to dash form. backOrFront then picks the visible and editable rows from isFront and
 * the shared Constants.CAN_MODIFY_ID_INFO flag. Confirm, reset and the Back key each build a JSON
 * object from the current field text, return it under "rejson" with code 1001, clear that flag and
 * finish. A ResultHandler given to the gesture-lock check in onStart can also end the page, with
 * code 200.
 */
package com.sylarix.zjtest.xincheng.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowIdInfActivity extends Activity {
	public static final String TAG = "ShowIdInfoActivity";
	private static Logger mLogger = Logger.getLogger(TAG);
	private EditText et_idName;
	private EditText et_idAddress;
	private EditText et_idNumber;
	private EditText et_idSex;
	private EditText et_idValidity;
	private EditText et_idBirthday;
	private Button bt_define;
	private Button bt_reset;
	private ImageView imageView;
	/**
	 * Read from "isFront" and left false if that key is absent, so a missing key picks the
	 * back-side layout when modification is allowed.
	 */
	private boolean isfront;
	/**
	 * The parsed values below stay null for any missing key. getIdInfo overwrites idBirthday and
	 * idValidity with their converted forms, so "OldValidity" returns the converted validity while
	 * "OldId" returns the raw Id.
	 */
	private String idName = null;
	private String idNumber = null;
	private String idSex = null;
	private String idBirthday = null;
	private String idAddress = null;
	private String idValidity = null;
	private String imagepath = null;
	/**
	 * json is the incoming extra; result keeps the last JSON string sent back.
	 */
	String json = null;
	String result = null;
	private LinearLayout llName;
	private LinearLayout llGender;
	private LinearLayout llBirthday;
	private LinearLayout llIdNum;
	private LinearLayout llIdAddress;
	private LinearLayout llIdValidity;
	private TextView tvTip;

	// 收到锁屏消息时结束本页面
	private Handler mHandler = new ResultHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		NBSAppInstrumentation.activityCreateBeginIns(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_id_inf);
		json = getIntent().getStringExtra("json");
		// initView must run first because getIdInfo writes into the views it looks up.
		initView();
		getIdInfo(json);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public void initView() {
		et_idName =(EditText) findViewById(R.id.show_id_name);
		et_idAddress = (EditText) findViewById(R.id.show_id_address);
		et_idNumber =(EditText) findViewById(R.id.show_id_number);
		et_idSex =(EditText) findViewById(R.id.show_id_sex);
		et_idValidity = (EditText) findViewById(R.id.show_id_validity);
		et_idBirthday =(EditText) findViewById(R.id.show_id_birthday);
		bt_define = (Button) findViewById(R.id.show_id_define);
		bt_reset = (Button) findViewById(R.id.show_id_reset);
		imageView = (ImageView) findViewById(R.id.show_id_image);

		llName = (LinearLayout)findViewById(R.id.ll_name);
		llGender = (LinearLayout)findViewById(R.id.ll_gender);
		llBirthday = (LinearLayout)findViewById(R.id.ll_birthday);
		llIdNum = (LinearLayout)findViewById(R.id.ll_idcard_number);
		llIdAddress = (LinearLayout)findViewById(R.id.ll_idcard_address);
		llIdValidity = (LinearLayout)findViewById(R.id.ll_idcard_validity);
		tvTip = (TextView)findViewById(R.id.tv_tip);

	}

	/**
	 * Unwraps the input in three steps: parse the array, take element 0 as a string, then parse
	 * that string as an object. Each key is read in its own try block, so a missing or wrongly
	 * typed key only logs an error and leaves that field as it was, while the other keys are still
	 * read.
	 */
	public void getIdInfo(String jsonarrayString) {
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		String jsonobjectstring = null;
		try {
			jsonArray = new JSONArray(jsonarrayString);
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
		try {
			isfront = jsonObject.getBoolean("isFront");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： isFront！");
		}
		try {
			idName = jsonObject.getString("Name");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Name！");
		}
		try {
			idSex = jsonObject.getString("Sex");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Sex！");
		}
		try {
			idBirthday = jsonObject.getString("Birthday");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Birthday！");
		}
		try {
			idNumber = jsonObject.getString("Id");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Id！");
		}
		try {
			idAddress = jsonObject.getString("Address");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Address！");
		}
		try {
			idValidity = jsonObject.getString("Validity");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： Validity！");
		}
		try {
			imagepath = jsonObject.getString("TrimImagePath");
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.error(" 获取身份证信息 ： TrimImagePath！");
		}
		// A view is written only for a field that was found, so a missing key leaves the layout's
		// own text.
		if (idName != null) {
			et_idName.setText(idName);
		}
		if (idSex != null) {
			et_idSex.setText(idSex);
		}
		if (idBirthday != null) {
			// 对日期格式进行转化
			idBirthday = getDateString(idBirthday);
			et_idBirthday.setText(idBirthday);
		}
		if (idNumber != null) {
			et_idNumber.setText(idNumber);
		}
		if (idAddress != null) {
			et_idAddress.setText(idAddress);
		}
		if (idValidity != null) {
			// 对日期格式进行转化
			idValidity = getIdValidityString(idValidity);
			et_idValidity.setText(idValidity);
		}
		if (imagepath != null) {
			File file = new File(imagepath);
			// The bitmap is decoded only when the file exists; otherwise the image view keeps what
			// the layout gives it.
			if (file.exists()) {
				Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(imagepath);
				imageView.setImageBitmap(bm);
			}
		}

		// Runs after the text is set and depends on isfront, so the layout reflects which side was
		// recognized.
		backOrFront(isfront);
	}

	/**
	 * 根据身份证正反面来设置可编辑属性
	 * */
	private void backOrFront(boolean isfront) {
		// Front side with modification allowed: the validity row is hidden and the other rows are
		// shown. Number, sex and birthday are disabled, so only name and address can be edited.
		if (isfront && Constants.CAN_MODIFY_ID_INFO) {
			llIdValidity.setVisibility(View.GONE);
			llName.setVisibility(View.VISIBLE);
			llGender.setVisibility(View.VISIBLE);
			llBirthday.setVisibility(View.VISIBLE);
			llIdNum.setVisibility(View.VISIBLE);
			llIdAddress.setVisibility(View.VISIBLE);
			et_idNumber.setEnabled(false);
			et_idSex.setEnabled(false);
			et_idBirthday.setEnabled(false);
		} else if (!isfront && Constants.CAN_MODIFY_ID_INFO) {
			llIdValidity.setVisibility(View.VISIBLE);
			et_idValidity.setEnabled(false);
			llName.setVisibility(View.GONE);
			llGender.setVisibility(View.GONE);
			llBirthday.setVisibility(View.GONE);
			llIdNum.setVisibility(View.GONE);
			llIdAddress.setVisibility(View.GONE);
		} else {
			llIdValidity.setVisibility(View.VISIBLE);
			llName.setVisibility(View.VISIBLE);
			llGender.setVisibility(View.VISIBLE);
			llBirthday.setVisibility(View.VISIBLE);
			llIdNum.setVisibility(View.VISIBLE);
			llIdAddress.setVisibility(View.VISIBLE);
			et_idNumber.setEnabled(true);
			et_idValidity.setEnabled(true);
			tvTip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Confirm path, which sends exit false and ok true. It adds OldId and OldValidity as parsed
	 * next to the edited Id and Validity, so the caller can compare them. It reads all six views,
	 * including hidden rows.
	 */
	public void definite(View view) {
		// 整合更改后的字段,并将其用JSON数据回传给调用方
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("exit", false);
			jsonObject.put("ok", true);
			jsonObject.put("OldId", idNumber);
			jsonObject.put("OldValidity", idValidity);
			jsonObject.put("isFront", isfront);
			jsonObject.put("Name", et_idName.getText().toString());
			jsonObject.put("Sex", et_idSex.getText().toString());
			jsonObject.put("Birthday", et_idBirthday.getText().toString());
			jsonObject.put("Id", et_idNumber.getText().toString());
			jsonObject.put("Address", et_idAddress.getText().toString());
			jsonObject.put("Validity", et_idValidity.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = jsonObject.toString();
		Intent intent = new Intent();
		intent.putExtra("rejson", result);
		setResult(1001, intent);
		mLogger.info(result);
		// Every exit clears the shared flag, so backOrFront takes its last branch for later pages
		// until something sets the flag true again.
		Constants.CAN_MODIFY_ID_INFO = false;
		finish();
	}

	/**
	 * Reset path, which sends exit false and ok false. It has the same fields as definite but no
	 * OldId or OldValidity.
	 */
	public void idreset(View view) {
		// 整合更改后的字段,并将其用JSON数据回传给调用方
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("exit", false);
			jsonObject.put("ok", false);
			jsonObject.put("isFront", isfront);
			jsonObject.put("Name", et_idName.getText().toString());
			jsonObject.put("Sex", et_idSex.getText().toString());
			jsonObject.put("Birthday", et_idBirthday.getText().toString());
			jsonObject.put("Id", et_idNumber.getText().toString());
			jsonObject.put("Address", et_idAddress.getText().toString());
			jsonObject.put("Validity", et_idValidity.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = jsonObject.toString();
		Intent intent = new Intent();
		intent.putExtra("rejson", result);
		setResult(1001, intent);
		mLogger.info(result);
		Constants.CAN_MODIFY_ID_INFO = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("exit", true);
				jsonObject.put("ok", false);
				jsonObject.put("isFront", isfront);
				jsonObject.put("Name", et_idName.getText().toString());
				jsonObject.put("Sex", et_idSex.getText().toString());
				jsonObject.put("Birthday", et_idBirthday.getText().toString());
				jsonObject.put("Id", et_idNumber.getText().toString());
				jsonObject.put("Address", et_idAddress.getText().toString());
				jsonObject.put("OldId", idNumber);
				jsonObject.put("OldValidity", idValidity);
				jsonObject.put("Validity", et_idValidity.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = jsonObject.toString();
			Intent intent = new Intent();
			intent.putExtra("rejson", result);
			setResult(1001, intent);
			mLogger.info(result);
			Constants.CAN_MODIFY_ID_INFO = false;
			finish();
		}
		return false;
	}

	// 将中文的年月日进行处理 转化问-的形式
	public String getDateString(String date) {
		String year, month, day;
		try {
			if (date.indexOf("年") == -1) {
				return null;
			}
			year = date.substring(0, date.indexOf("年"));
			month = date.substring(date.indexOf("年") + 1,
					date.indexOf("月"));
			day = date.substring(date.indexOf("月") + 1,
					date.indexOf("日"));
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return year + "-" + month + "-" + day;

	}

	// 将 证件有效期的日期进行处理 转化为-的形式。
	public String getIdValidityString(String idValidity) {
		if (idValidity.indexOf("-") == -1) {
			return null;
		}
		return idValidity.substring(idValidity.indexOf("-") + 1).replace(".",
				"-");
	}

	@Override
	protected void onStart() {
		NBSAppInstrumentation.activityStartBeginIns(this);
		super.onStart();
		// Gives mHandler to the gesture-lock code each time the page starts, so that code can
		// message ResultHandler.
		CommonUtils.showGestureLock(ShowIdInfActivity.this, false, mHandler);
		NBSAppInstrumentation.activityStartEndIns();
	}

	public boolean dispatchTouchEvent (MotionEvent ev){
		// Touch events go to the instrumentation first, then are dispatched as usual.
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);

    }

    /**
     * This override and the ones below only wrap the super call in instrumentation hooks.
     */
    public void onRestart(){
		NBSAppInstrumentation.activityRestartBeginIns(this);
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onResume(){
		NBSAppInstrumentation.activityResumeBeginIns(this);
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
    }

    public void onStop(){
		NBSAppInstrumentation.activityStop(this);
		super.onStop();
    }

}
