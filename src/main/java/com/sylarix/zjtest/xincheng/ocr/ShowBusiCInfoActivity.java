/*
 * Shows business card fields passed in as JSON and returns the user's decision to the caller.
 * onCreate reads the "json" intent extra, and getBusiCInfo parses the array's first object into
 * fields, fills six text boxes and loads the card photo from the path it names. One of three exits
 * then finishes with code 1001 and a "rejson" extra: confirm sends the edited fields, reset sends
 * three original values with ok=false, and back sends exit=true. onStart hands mHandler to
 * CommonUtils.showGestureLock, and handler message 100000 finishes the screen with code 200
 * instead.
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

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.sylarix.zjtest.R;
import com.sylarix.zjtest.xincheng.utils.CommonUtils;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowBusiCInfoActivity extends Activity {
    private EditText et_Name;
    private EditText et_Comp;
    private EditText et_Post;
    private EditText et_tel;
    private EditText et_Email;
    private EditText et_Addre;
    private Button  btn_define;
    private Button  btn_reset;
    private  ImageView imageView;
    public final String TAG = "ShowBusiCInfoActivity";
    private Logger mLogger = Logger.getLogger("ShowBusiCInfoActivity");
    /**
     * Filled by getBusiCInfo, and each stays null if its key is missing. comp, email and tel are
     * reused unchanged by busiCreset, while path only selects the image.
     */
    private String name=null;
    private String comp=null;
    private String post=null;
    private String email=null;
    private String addre=null;
    private String tel = null;
    private String path=null;
    String json;
    protected String result;
    /**
     * Only message 100000 acts; it ends the screen with result 200. The handler is passed to
     * CommonUtils.showGestureLock in onStart.
     */
    private Handler mHandler=new Handler(){
    	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    	@Override
    	public void handleMessage(Message msg) {
    		NBSRunnableInstrumentation.preRunMethod(this);
    		super.handleMessage(msg);
    		if(msg.what==100000){
    			Intent intent = new Intent();
    			ShowBusiCInfoActivity.this.setResult(200, intent);
    			finish();
    		}
    		NBSRunnableInstrumentation.sufRunMethod(this);
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_busi_cinfo);
        // Expected shape: a JSON array whose first element is the card object, e.g.
        // [{"Name":"...","tel":"...","path":"..."}].
        json = getIntent().getStringExtra("json");
        // initView must come first, because getBusiCInfo writes into the views it binds.
        initView();
        getBusiCInfo(json);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void  initView(){
        et_Name=(EditText) findViewById(R.id.show_buscard_name);
        et_Comp=(EditText) findViewById(R.id.show_buscard_company_name);
        et_Post=(EditText) findViewById(R.id.show_buscard_post);
        et_tel =(EditText) findViewById(R.id.show_buscard_tel);
        et_Email=(EditText) findViewById(R.id.show_buscard_mail);
        et_Addre=(EditText) findViewById(R.id.show_buscard_address);
        btn_define=(Button) findViewById(R.id.show_buscard_define);
        btn_reset=(Button) findViewById(R.id.show_buscard_reset);
        imageView=(ImageView) findViewById(R.id.show_bucard_image);
    }

    /**
     * 解析josn
     * @param jsonString
     */
    public void  getBusiCInfo(String jsonString){
        // Each parse step sits in its own try, so a JSONException only logs and leaves that
        // variable null.
        JSONArray jsonArray=null;
        JSONObject jsonObject=null;
        String jsonobjectstring=null;
        try {
            jsonArray=new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("jsonarray 获取失败！");
        }
        try {
            // Element 0 is read as text and then parsed again into a JSONObject.
            jsonobjectstring=jsonArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取Jsonobject 字符串失败！");
        }

        try {
            jsonObject=new JSONObject(jsonobjectstring);
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("获取Jsonobject对象失败！");
        }

        // Each key is read separately, so a missing key leaves only its own field null. Keys are
        // case-sensitive: tel and path are lower case, unlike the others.
        try {
            this.name=jsonObject.getString("Name");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：姓名");

        }
        try {

            this.comp=jsonObject.getString("GrpName");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：单位名称");

        }
        try {
            this.post=jsonObject.getString("Positions");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：职务");

        }
        try {
            this.email=jsonObject.getString("Emails");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：电子邮件");

        }
        try {
            this.addre=jsonObject.getString("GrpAddress");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：单位地址");

        }
        try {
            // A missing tel is printed to the stack trace only, with no mLogger entry, unlike the
            // other keys.
            this.tel= jsonObject.getString("tel");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        try {
            this.path=jsonObject.getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
            mLogger.error("未获取名片内容：图片路径");

        }


        // The null checks keep the layout's own text in any box whose key was absent.
        if(name!=null)et_Name.setText(name);
        if(comp!=null)et_Comp.setText(comp);
        if(post!=null)et_Post.setText(post);
        if(email!=null)et_Email.setText(email);
        if(addre!=null)et_Addre.setText(addre);
        if(tel!=null)et_tel.setText(tel);
        if(path!=null)
        {
            // The photo is decoded only if a file exists at the given path; otherwise the
            // ImageView keeps its layout content.
            File file=new File(path);
            if (file.exists()){

                Bitmap bm= NBSBitmapFactoryInstrumentation.decodeFile(path);
                imageView.setImageBitmap(bm);
            }
        }

    }

    /**
     * 保存数据信息
     * @param view  返回json
     */
    public void busiCdefinite(View view){
        // Confirm returns ok=true and exit=false with the six boxes as currently typed, under the
        // same keys getBusiCInfo read; path is not sent back.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("exit",false);
            jsonObject.put("ok",true);
            jsonObject.put("Name",et_Name.getText().toString());
            jsonObject.put("GrpName",et_Comp.getText().toString());
            jsonObject.put("Positions",et_Post.getText().toString());
            jsonObject.put("Emails",et_Email.getText().toString());
            jsonObject.put("GrpAddress",et_Addre.getText().toString());
            jsonObject.put("tel",et_tel.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result=jsonObject.toString();
        Intent intent=new Intent();
        intent.putExtra("rejson",result);
        setResult(1001,intent);
        mLogger.info(result);
        finish();
    }

    /**
     * 重置数据信息
     * @param view
     */
    public void busiCreset(View view){

        // Reset returns ok=false and exit=false plus the originally parsed GrpName, Emails and
        // tel, not the typed text. Since put with null removes a key, originals that were missing
        // are simply absent.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("exit",false);
            jsonObject.put("ok",false);
            jsonObject.put("GrpName",comp);
            jsonObject.put("Emails",email);
            jsonObject.put("tel",tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result=jsonObject.toString();
        Intent intent=new Intent();
        intent.putExtra("rejson",result);
        // The same code 1001 is used by confirm, reset and back; only the ok and exit flags in
        // rejson differ.
        setResult(1001,intent);
        mLogger.info(result);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        //重写系统back键的点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends only exit=true, with no ok flag or card fields.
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
		// CommonUtils.showGestureLock again with mHandler.
		CommonUtils.showGestureLock(this, false,mHandler);
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch events go to the instrumentation first, then through normal dispatch.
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
