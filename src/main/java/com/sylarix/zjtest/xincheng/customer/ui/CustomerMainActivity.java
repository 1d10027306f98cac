/*
 * Shows the current operator's customers from local SQLite, lets the user filter and search them,
 * and returns a JSON string to the calling activity as its result. onCreate copies the incoming
 * transfData extra into the shared jsonObject, queries the customer table limited to the operator
 * (mainSection), and binds a MyCursorAdapter. The three filter buttons and the search watcher run
 * new queries and swap the adapter's cursor. Most exits (bottom bar, back, add, row click, handler
 * message 100001) write an operator code into that same jsonObject, put it in reintent under
 * "jsonstring", set a numeric result code and finish. MainHandler can also request a customer
 * portrait from a remote service before choosing that customer.
 */
package com.sylarix.zjtest.xincheng.customer.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.sylarix.zjtest.MyApplication;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.customer.adapter.MyCursorAdapter;
import com.sylarix.zjtest.xincheng.db.CustomerDao;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;
import com.sylarix.zjtest.xincheng.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户列表界面
 */
@NBSInstrumented
public class CustomerMainActivity extends Activity implements OnClickListener{
	private ImageView iv_goback,iv_add;//返回按钮
	private LinearLayout iv_home,iv_customers,iv_insurance,iv_suggestbook,iv_myself;//底部按钮
	private EditText et_search;
	private TextView tv_no_data;
	private Button btn_pre,btn_sure,btn_all;
	private ListView lv_customerList;
	private SideBar msidebar;
	
	/**
	 * Most recent cursor queried. The adapter closes the old cursor when changeCursor swaps it,
	 * except on the no-match search path, which closes its own cursor directly.
	 */
	private Cursor cursor;
	private MyCursorAdapter myCursorAdapter;
	private MyApplication myApplication;
	private Handler mHandler;
	private Logger mLogger = Logger.getLogger("CustomerMainActivity");
	String transfData = null;
	/**
	 * Gets a short note appended each time a JSONException is caught in this class.
	 */
	private StringBuilder errormsg=new StringBuilder();
	/**
	 * reintent and jsonObject are shared by every exit path, so keys written earlier (transfData,
	 * customFlag, customerNo) are still present when a later action sends the result.
	 */
	Intent reintent = new Intent();
	JSONObject jsonObject =new JSONObject();
	SQLiteDatabase db;
	CustomerDao customerDao;
	/**
	 * Set by a row click or a handler message just before the result is sent.
	 */
	String customerNo;
	/**
	 * Built once, when the field is initialised, from Constants.USER_CODE. Every query starts from
	 * this clause, so each list only shows rows whose operator column equals that code.
	 */
	String mainSection = CustomerDao.Properties.Operator.columnName + "= '" + Constants.USER_CODE + "'";
	/**
	 * LOCALIZED collation sorts the pinyin column in locale-aware order rather than by raw byte
	 * order.
	 */
	final String orderBy = CustomerDao.Properties.NamePinYin.columnName + " COLLATE LOCALIZED ASC";
	public static final String TAG = "CustomerMainActivity";
	/**
	 * Every query uses this projection, so the adapter sees the same columns whichever filter
	 * produced the cursor.
	 */
	final String[] projection = {CustomerDao.Properties.CustomerNo.columnName,CustomerDao.Properties.NamePinYin.columnName,
			CustomerDao.Properties.Name.columnName,CustomerDao.Properties.CustomeFlag.columnName,CustomerDao.Properties.Id.columnName};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The begin and end instrumentation calls bracket the whole of onCreate.
		NBSAppInstrumentation.activityCreateBeginIns(this);
		super.onCreate(savedInstanceState);
		// Runs before the views exist so jsonObject already holds transfData before any exit path
		// can serialise it.
		getIntentInfo();
		myApplication = (MyApplication) getApplication();
		setContentView(R.layout.activity_customer_main);
		// The handler is created on the main thread here, so its messages run there, and it must
		// exist before the adapter that receives it.
		mHandler = new MainHandler();
		initView();
		db = myApplication.getSQLiteDatabase();
		customerDao = myApplication.getDaoSession().getCustomerDao();
		// The first query has no extra filter, matching the "all" button's selected style set at
		// the end of initView.
		cursor = NBSSQLiteInstrumentation.query(db, customerDao.getTablename(), projection,
					mainSection, null, null, null, orderBy);
		myCursorAdapter = new MyCursorAdapter(this,cursor,mHandler);
		lv_customerList.setAdapter(myCursorAdapter);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * Finds the views and wires their listeners. The listeners read btn_pre, btn_sure and
	 * myCursorAdapter only when clicked, so those can still be assigned after the listeners are
	 * created.
	 */
	private void initView() {
		tv_no_data = (TextView) findViewById(R.id.customer_no_data);
		iv_goback = (ImageView) findViewById(R.id.customer_main_back);
		iv_add = (ImageView) findViewById(R.id.customer_main_addcustomer);//添加客户按钮
		iv_add.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.customer_main_searchedit);
		btn_all = (Button) findViewById(R.id.customer_main_allcustomer);
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Re-runs the base query; changeCursor closes the previous cursor.
				cursor = NBSSQLiteInstrumentation.query(db, customerDao.getTablename(),projection,
						mainSection,null,null,null,orderBy);
				myCursorAdapter.changeCursor(cursor);
				// The selected button gets the unonclik background and main_color text, and the
				// other two get the click background and black text. The same pattern repeats in
				// each filter and in the search watcher.
				btn_pre.setBackgroundResource(R.drawable.customer_button_click);
				btn_pre.setTextColor(getResources().getColor(R.color.black));
				btn_sure.setTextColor(getResources().getColor(R.color.black));
				btn_sure.setBackgroundResource(R.drawable.customer_button_click);
				btn_all.setBackgroundResource(R.drawable.customer_button_unonclik);
				btn_all.setTextColor(getResources().getColor(R.color.main_color));
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		btn_pre = (Button) findViewById(R.id.customer_main_precustomer);
		btn_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Keeps rows with flag '1' and an ID number that is not the empty string. In
				// SQLite a NULL IDNo makes the != test NULL rather than true, so such rows are
				// left out as well.
				String subsection = mainSection + " and " + CustomerDao.Properties.CustomeFlag.columnName + "='1' and "
				+ CustomerDao.Properties.IDNo.columnName + "!= ''";
				cursor = NBSSQLiteInstrumentation.query(db, customerDao.getTablename(),projection,
						subsection,null,null,null,orderBy);
				System.out.print("未投保条数+="+cursor.getCount());
				myCursorAdapter.changeCursor(cursor);
				btn_all.setTextColor(getResources().getColor(R.color.black));
				btn_sure.setTextColor(getResources().getColor(R.color.black));
				btn_pre.setBackgroundResource(R.drawable.customer_button_unonclik);
				btn_sure.setBackgroundResource(R.drawable.customer_button_click);
				btn_all.setBackgroundResource(R.drawable.customer_button_click);
				btn_pre.setTextColor(getResources().getColor(R.color.main_color));
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		btn_sure = (Button) findViewById(R.id.customer_main_insurecustomer);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Keeps only rows whose flag column is '0'.
				String subsection = mainSection + " and " + CustomerDao.Properties.CustomeFlag.columnName + "='0'";
				cursor = NBSSQLiteInstrumentation.query(db, customerDao.getTablename(),projection,
						subsection,null,null,null,orderBy);
				System.out.print("投保条数+="+cursor.getCount());
				myCursorAdapter.changeCursor(cursor);
				btn_pre.setTextColor(getResources().getColor(R.color.black));
				btn_all.setTextColor(getResources().getColor(R.color.black));
				btn_pre.setBackgroundResource(R.drawable.customer_button_click);
				btn_sure.setBackgroundResource(R.drawable.customer_button_unonclik);
				btn_all.setBackgroundResource(R.drawable.customer_button_click);
				btn_sure.setTextColor(getResources().getColor(R.color.main_color));
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		lv_customerList = (ListView) findViewById(R.id.customer_main_listview);
		lv_customerList.setOnItemClickListener(new MyListItemOnclick());
		msidebar = (SideBar) findViewById(R.id.customer_main_sidebar);
		msidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()  {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Finds the index i of the touched letter in SideBar.abc and scrolls to the
				// adapter's position for section i. A letter not in the array leaves the list
				// where it is.
				for (int i=0;i< SideBar.abc.length;i++){
					//该字母首次出现的位置
					if(s.equals(SideBar.abc[i])){
						//setSelection是在ListView中跳转的方法，具体的item位置可以用getPositionForSection（）的返回值
						lv_customerList.setSelection(myCursorAdapter.getPositionForSection(i));
					}
				}
			}
		});
		et_search.addTextChangedListener(new MyTextWatcher());
		addImageSpan();
		// Shows "all" as the selected filter at start, to match the unfiltered cursor from
		// onCreate.
		btn_all.setBackgroundResource(R.drawable.customer_button_unonclik);
		btn_all.setTextColor(getResources().getColor(R.color.main_color));
		iv_goback.setOnClickListener(this);
		iv_home = (LinearLayout) findViewById(R.id.customer_main_gohome);
		iv_home.setOnClickListener(this);
		iv_customers = (LinearLayout) findViewById(R.id.customer_main_gocustomer);
		iv_insurance = (LinearLayout) findViewById(R.id.customer_main_goinsure);
		iv_insurance.setOnClickListener(this);
		iv_suggestbook = (LinearLayout) findViewById(R.id.customer_main_gosuggest);
		iv_suggestbook.setOnClickListener(this);
		iv_myself = (LinearLayout) findViewById(R.id.customer_main_gomy);
		iv_myself.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Each case stores its operator code and finishes with its own result code: add 5 gives
		// 101, back 7 gives 100, customers 2 gives 102, home 1 gives 103, insurance 3 gives 104,
		// mine 4 gives 105, suggestion 6 gives 106.
		switch(v.getId()){
		case R.id.customer_main_addcustomer:
			try {
				jsonObject.put("operator","5");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 5");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(101,reintent);
			finish();
			break;
		case R.id.customer_main_back:
			try {
				jsonObject.put("operator","7");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 7");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(100,reintent);
			finish();
			break;
		case R.id.customer_main_gocustomer:
			try {
				jsonObject.put("operator","2");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 2");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(102,reintent);
			finish();
			break;
		case R.id.customer_main_gohome:
			try {
				jsonObject.put("operator","1");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 1");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(103,reintent);
			finish();
			break;
		case R.id.customer_main_goinsure:
			try {
				jsonObject.put("operator","3");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 3");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(104,reintent);
			finish();
			break;
		case R.id.customer_main_gomy:
			try {
				jsonObject.put("operator","4");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 4");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(105,reintent);
			finish();
			break;
		case R.id.customer_main_gosuggest:
			try {
				jsonObject.put("operator","6");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error 6");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(106,reintent);
			finish();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	public void getIntentInfo(){
		// Null when the starting intent has no such extra.
		transfData = getIntent().getStringExtra("transfData");
		try {
			// With a null extra, String.valueOf yields the text "null". The JSONObject constructor
			// rejects that text, so the catch records "transfData error" and jsonObject gets no
			// transfData key.
			JSONObject t = new JSONObject(String.valueOf(transfData));
			jsonObject.put("transfData",t);
			mLogger.info(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			errormsg.append("transfData error");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key ends the screen exactly like the back icon: operator "7" and
		// result code 100.
		NBSActionInstrumentation.onKeyDownAction(keyCode);
		/**
		 * 返回事件被点击
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				jsonObject.put("operator","7");
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("operator error");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(100,reintent);
			finish();
		}
		// Returns false for every key, and super.onKeyDown is not called.
		return false;
	}
	//图片在搜索框中设置的方法
	private void addImageSpan(){
		//提示文字前需要加两个空格，空格是图片显示出来需要一些空间
		SpannableString spanString=new SpannableString("  搜索");
		Drawable d = getResources().getDrawable(R.drawable.customer_search);
		// ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size;
		// without bounds it would draw nothing visible.
		d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BOTTOM);
		// The span covers only index 0, replacing the first leading space with the search icon.
		spanString.setSpan(span,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_search.setHint(spanString);
	}
	
	@Override
	protected void onStart() {
		NBSAppInstrumentation.activityStartBeginIns(this);
		super.onStart();
		// Passes mHandler so the gesture-lock helper can reach this screen through its message
		// codes.
		CommonUtils.showGestureLock(this, false, mHandler);
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	/**
	 * onRestart, onResume and onStop only add instrumentation calls around the framework's own
	 * behaviour.
	 */
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this);
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this);
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	public void onStop() {
		NBSAppInstrumentation.activityStop(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// changeCursor closes the cursor the list still holds
		myCursorAdapter.changeCursor(null);
		super.onDestroy();
	}
	@NBSInstrumented
	private class MainHandler extends Handler {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
        	NBSRunnableInstrumentation.preRunMethod(this);
        	super.handleMessage(msg);
        	// The empty intent carries no "jsonstring", so the caller receives result 200 without
        	// the shared JSON.
        	if(msg.what == 100000){
        		Intent intent = new Intent();
				setResult(200,intent);
				finish();
        	}else if(msg.what== 100001){
        		// arg1 is the list position and arg2 is the operator code that tells the caller
        		// which screen to open.
        		int position = msg.arg1;
    			String customFlag;
    			if (msg.obj != null) {
    				// A portrait reply brings the row it asked about; the list may show other rows by now.
    				String[] row = (String[]) msg.obj;
    				customerNo = row[0];
    				customFlag = row[1];
    			} else {
    				Cursor cursor = (Cursor) myCursorAdapter.getItem(position);
    				// Columns are looked up by literal name, so the projection must keep these
    				// columns or getColumnIndex yields -1.
    				customerNo = cursor.getString(cursor.getColumnIndex("CUSTOMER_NO"));
    				customFlag = cursor.getString(cursor.getColumnIndex("CUSTOME_FLAG"));
    			}
    			try {
    				jsonObject.put("customFlag",customFlag);
    				// The operator is arg2 as text; a 100001 sent after a successful portrait
    				// reply carries 10, giving "10".
    				jsonObject.put("operator",""+msg.arg2);
    				// Only this path adds userCode; a row click sends customerNo and customFlag
    				// without it.
    				jsonObject.put("userCode",Constants.USER_CODE);
    				jsonObject.put("customerNo",customerNo);
    			} catch (JSONException e) {
    				e.printStackTrace();
    				errormsg.append("customerNo error");
    			}
    			reintent.putExtra("jsonstring", jsonObject.toString());
    			setResult(107,reintent);
    			finish();
        	}else if(msg.what == 100002){
            	// The request runs asynchronously, so the row is read here. The follow-up 100001
            	// carries it, whatever cursor the adapter holds by then.
            	int position = msg.arg1;
    			// getItem returns the adapter's cursor moved to that row, so the values must be
    			// read before the next query replaces it.
    			Cursor cursor = (Cursor) myCursorAdapter.getItem(position);
    			customerNo = cursor.getString(cursor.getColumnIndex("CUSTOMER_NO"));
    			final String[] row = {customerNo, cursor.getString(cursor.getColumnIndex("CUSTOME_FLAG"))};
                Map<String, Object> params = new HashMap<>();
                // The server receives the customer number as customerId together with the current
                // user code.
                params.put("customerId", customerNo);
                params.put("servAgentCode", Constants.USER_CODE);
                // Toasts are posted through runOnUiThread and the success path goes through
                // mHandler, so both reach the main thread whichever thread runs the callback.
                CommonUtils.postJSON("http://service.example/sccapi/customer/customer/portrayInfomation", params, (response, error) -> {
                    if (error != null) {
                        runOnUiThread(() -> {
                            Toast.makeText(CustomerMainActivity.this, error, Toast.LENGTH_SHORT).show();
                        });
                    } else {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing or non-boolean "success" counts as failure, which shows
                            // the server's message or the default text.
                            if (obj.optBoolean("success", false)) {
                                Message msg1 = new Message();
                                msg1.what = 100001;
                                msg1.arg1 = position;
                                msg1.obj = row;
                                msg1.arg2 = 10;//第二个参数代表执行哪个界面
                                mHandler.sendMessage(msg1);
                            } else {
                                String message = obj.optString("message", "请求客户画像数据失败，请重试");
                                runOnUiThread(() -> {
                                    Toast.makeText(CustomerMainActivity.this, message, Toast.LENGTH_SHORT).show();
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                Toast.makeText(CustomerMainActivity.this, "服务端返回数据错误", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });
        	}
        	NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
	@NBSInstrumented
	public class MyListItemOnclick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position);
			// Uses the row under the tap from the adapter's current cursor, whichever filter or
			// search produced it.
			Cursor cursor = (Cursor) myCursorAdapter.getItem(position);
			customerNo = cursor.getString(cursor.getColumnIndex("CUSTOMER_NO"));
			String customFlag = cursor.getString(cursor.getColumnIndex("CUSTOME_FLAG"));
			try {
				jsonObject.put("customFlag",customFlag);
				// Operator "0" with result 107. This is the same result code as the handler path,
				// but the operator differs, so the caller can tell a plain selection from a
				// portrait request.
				jsonObject.put("operator","0");
				jsonObject.put("customerNo",customerNo);
			} catch (JSONException e) {
				e.printStackTrace();
				errormsg.append("customerNo error");
			}
			reintent.putExtra("jsonstring", jsonObject.toString());
			setResult(107,reintent);
			finish();
			NBSActionInstrumentation.onItemClickExit();
		}
		
	}
	
	@NBSInstrumented
	public class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.equals("") || s == null){
				return;
			}else{
				// Any non-empty change runs a fresh query, so each keystroke replaces the list
				// with the matches for the whole current text.
				String search = s.toString();
				//在搜索框中输入后，全部按钮恢复默认状态
				btn_pre.setBackgroundResource(R.drawable.customer_button_click);
				btn_pre.setTextColor(getResources().getColor(R.color.black));
				btn_sure.setTextColor(getResources().getColor(R.color.black));
				btn_sure.setBackgroundResource(R.drawable.customer_button_click);
				btn_all.setBackgroundResource(R.drawable.customer_button_unonclik);
				btn_all.setTextColor(getResources().getColor(R.color.main_color));
				//去掉搜索内容里的单引号
				if( search.indexOf("'") !=-1){
					// Removes every single quote because the text is inserted between the quotes
					// of the LIKE literal; for example O'Neil becomes ONeil.
					search = search.replace("'", "");
				}
				// A substring match on the name within the operator's rows; typing "Li" adds the
				// condition Name LIKE '%Li%'.
				String subsection = mainSection + " and " + CustomerDao.Properties.Name.columnName + " LIKE  " + "'%" + search + "%'";
				cursor = NBSSQLiteInstrumentation.query(db, customerDao.getTablename(),projection,subsection,null,null,null,orderBy);
				// With no matches, the new cursor is closed, not handed to the adapter. The list keeps
				// its previous rows but is hidden behind the no-data text.
				if(cursor.getCount() == 0 ){
					cursor.close();
					tv_no_data.setVisibility(View.VISIBLE);
					lv_customerList.setVisibility(View.GONE);
				}else{
					tv_no_data.setVisibility(View.GONE);
					lv_customerList.setVisibility(View.VISIBLE);
					System.out.print("投保条数+="+cursor.getCount());
					// changeCursor closes the cursor the adapter held before, including one from a
					// filter button.
					myCursorAdapter.changeCursor(cursor);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
