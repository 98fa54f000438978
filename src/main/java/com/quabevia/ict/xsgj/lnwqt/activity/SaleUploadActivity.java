/*
 * Android screen for reporting a sales opportunity. On creation it shows a loading dialog and
 * fetches the user's customer list on a worker thread. The upload button checks two text fields,
 * then posts the chosen customer, remark and estimated value on a second worker thread. Both
 * threads report to one Handler, keyed by message code, which shows toasts, fills the spinner or
 * closes the screen, and dismisses whatever dialog `myDialog` holds at that moment. The worker
 * thread fills `lst_cust_id` and the Handler reads it.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售机会上报页面
 */
public class SaleUploadActivity extends Activity {
	/**
	 * Preferences file from which the customer query reads the stored username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Message codes set in `msg.what` by the two worker threads and matched in the Handler's
	 * switch.
	 */
	private static final int GET_CUST_ID = 0;
	private static final int LOAD_SUBMIT = 3;
	private Button btn_upload;
	private ImageButton btn_back;
	private TextView title_name;
	private EditText et_estimated_value;	
	private EditText et_business_discribe;
	private Spinner spinner_customer_name;
	/**
	 * Each request replaces this with a new loading dialog, and the Handler dismisses only the one
	 * stored here.
	 */
	private Dialog myDialog;
	/**
	 * Appended to by the query thread and never cleared, then wrapped in an adapter by the Handler
	 * after a "00" reply.
	 */
	List<SpinnerData> lst_cust_id = new ArrayList<SpinnerData>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_upload);
		initWidget();
		// Shown before the query starts and dismissed by the Handler when the reply message
		// arrives.
		myDialog = MyProgressDialog.createLoadingDialog(SaleUploadActivity.this, "正在查询..");
		myDialog.setCancelable(true);
		myDialog.show();
		getCustId();
		
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("销售机会上报");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		spinner_customer_name = (Spinner)findViewById(R.id.spinner_customer_name);
		et_business_discribe = (EditText)findViewById(R.id.et_business_discribe);
		et_estimated_value = (EditText)findViewById(R.id.et_estimated_value);
		btn_upload = (Button)findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only empty length is rejected, so text made only of spaces passes, and the
				// customer selection is not checked here.
				if(et_business_discribe.getText().toString().length()==0||
						et_estimated_value.getText().toString().length()==0){
					Toast.makeText(SaleUploadActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
					
				}else{
					myDialog = MyProgressDialog.createLoadingDialog(SaleUploadActivity.this, "正在上传..");
					myDialog.setCancelable(true);
					myDialog.show();
					submit();
				}
				
			}
		});
	}
	
	/**
	 * Created during field initialisation on the main thread, so `handleMessage` runs on the UI
	 * thread, where the spinner and toasts may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {
			case GET_CUST_ID:
				// "00" means success, "01" shows the server's message, and anything else falls to
				// a generic retry toast. That includes null or the "-1" set when a worker catches
				// an exception.
				if (resultCode != null && "00".equals(resultCode)) {
					SpinnerAdapter myAdapter_cust_id = new SpinnerAdapter(SaleUploadActivity.this, lst_cust_id);
					spinner_customer_name.setPrompt("选择客户");
	            	spinner_customer_name.setAdapter(myAdapter_cust_id);
				}else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(SaleUploadActivity.this,resultMsg,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SaleUploadActivity.this,"可能是网络连接问题提交失败,请重试",Toast.LENGTH_SHORT).show();
				}
				break;
		case LOAD_SUBMIT:
			
				if (resultCode != null && "00".equals(resultCode)) {
					Toast.makeText(SaleUploadActivity.this,resultMsg,Toast.LENGTH_SHORT).show();
					// A successful upload toasts the server message and closes the screen.
					finish();
				}else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(SaleUploadActivity.this,resultMsg,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SaleUploadActivity.this,"可能是网络连接问题提交失败,请重试",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;

			}
			// Runs after every message, including unknown codes, so the current dialog is always
			// closed.
			if (myDialog != null) {
				myDialog.dismiss();
			}
		}
	};


	/**
	 * 获取客户名称列表
	 */
	protected void getCustId() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = GET_CUST_ID;
					// 要POST的数据
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryCust");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							MODE_PRIVATE);
					// Defaults to an empty string when no username was stored.
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					String strRet = new HttpCommunication().communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);

					// Items are added before the result code is read. If the array key is missing,
					// the exception path reports "-1", and any items already added stay in the
					// list.
					JSONArray queryCust = json.getJSONArray("queryCust");
					for (int i = 0; i < queryCust.length(); i++) {
						JSONObject object = queryCust.getJSONObject(i);

						String id = object.getString("id");
						String item_name = object.getString("item_name");
						SpinnerData c = new SpinnerData(id, item_name);
						lst_cust_id.add(c);
					}
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					// The exception message may be null; the Handler ignores it anyway, because
					// "-1" leads to the generic toast.
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		// 9 is one below `Thread.MAX_PRIORITY`.
		mThread.setPriority(9);
		mThread.start();
	}
	
	/**
	 * 提交数据至后台
	 */
	protected void submit() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = LOAD_SUBMIT;
					// 要POST的数据
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "xsjh_add");
					// The username comes from the application object here, not from the
					// preferences file used by the query.
					paras.put("session_username", ((pubApplication)SaleUploadActivity.this.getApplication()).getUserName());
					// Each value is turned into GB2312 bytes and Base64-encoded over its full
					// length. With nothing selected, `getSelectedItem` returns null, and the
					// resulting exception goes to the catch as "-1".
					paras.put("cust_id", JavaBase64.encode(((SpinnerData)spinner_customer_name.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData)spinner_customer_name.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("function_code", JavaBase64.encode("3122".getBytes("gb2312"),0,"3122".getBytes("gb2312").length));
					paras.put("sales_remark", JavaBase64.encode(et_business_discribe.getText().toString().getBytes("gb2312"),0,et_business_discribe.getText().toString().getBytes("gb2312").length));
					paras.put("plancost", JavaBase64.encode(et_estimated_value.getText().toString().getBytes("gb2312"),0,et_estimated_value.getText().toString().getBytes("gb2312").length));
					String strRet = new HttpCommunication().communication("LnwqServlet", paras, 90000);

					JSONObject json = new JSONObject(strRet);
					// The reply nests the result code and message inside an "xsjh_add" object,
					// while the customer query reads them from the top level.
					JSONObject xsjh_add = json.getJSONObject("xsjh_add");
					bl.putString("resultCode", xsjh_add.getString("resultCode"));
					bl.putString("resultMsg", xsjh_add.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(9);
		mThread.start();
	}
}
