/*
 * Shows an order search form and, when asked, opens OrderListActivity with the chosen criteria. At
 * creation a worker thread fetches the department list from the server. It then posts the outcome
 * to mHandler, which runs on the main thread, binds the department spinner and attaches a
 * selection listener. Each department selection starts another worker that fetches that
 * department's employees, which the handler then binds to the employee spinner. Worker threads
 * fill lst_department_id and lst_user_id before sending their message, so the handler only binds a
 * list after it has been filled. The date buttons open a wheel picker that writes the chosen day
 * into the date fields, which start out holding today's date.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.DatePickWheelDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderQueryActivity extends Activity {

	/**
	 * Message what codes that tell mHandler which request a worker result came from; each worker
	 * sets one before doing any work.
	 */
	private static final int GET_DEPARTMENT_ID = 0;
	private static final int GET_USER_ID = 1;
	/**
	 * SharedPreferences file from which every request reads the session username; a missing entry
	 * is sent as an empty string.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private static final int LOAD_SUBMIT = 3;
	
	private Spinner spinner_department_id ;
	private Spinner spinner_user_id ;
	private Spinner spinner_order_type ;
	private EditText et_begin_date;
	private EditText et_end_date;
	private Button btn_begin_date;
	private Button btn_end_date;
	private Button btn_query;
	private ImageButton btn_back; 
	private TextView title_name;
	private Dialog myDialog;
	private DatePickWheelDialog datePickWheelDialog;
	
	/**
	 * Appended to by getDepartmentId's worker thread and handed to a spinner adapter only once the
	 * success message reaches the handler.
	 */
	List<SpinnerData> lst_department_id = new ArrayList<SpinnerData>();
	/**
	 * Replaced by a new list on each getUserId_2 call; the handler binds whichever list is current
	 * when GET_USER_ID arrives.
	 */
	List<SpinnerData> lst_user_id = new ArrayList<SpinnerData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_query);
		
		initWidget();
		// The loading dialog cannot be cancelled with Back, so the GET_DEPARTMENT_ID branch of the
		// handler has to dismiss it on success and failure alike.
		myDialog = MyProgressDialog.createLoadingDialog(this,"查询中,请稍候...");
		myDialog.setCancelable(false);
		myDialog.show();
		getDepartmentId();
		
	}

	
	@SuppressLint("NewApi")
	private void initWidget() {
		spinner_department_id = (Spinner) findViewById(R.id.spinner_department_id);
		spinner_user_id = (Spinner) findViewById(R.id.spinner_user_id);
		spinner_order_type = (Spinner) findViewById(R.id.spinner_order_type);
		et_begin_date = (EditText) findViewById(R.id.et_begin_date);
		et_end_date = (EditText) findViewById(R.id.et_end_date);
		btn_begin_date = (Button) findViewById(R.id.begin_date_button);
		btn_end_date = (Button) findViewById(R.id.end_date_button);
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("订单查询");
		
		//返回上一层按钮
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                OrderQueryActivity.this.finish();
			}
		});
		
		// The order types are built locally rather than fetched, and the letter value of the
		// chosen entry is what goes to OrderListActivity as order_type.
		List<SpinnerData> lst_order_type = new ArrayList<SpinnerData>();
		SpinnerData c1 = new SpinnerData("A","普通客户订单");
		SpinnerData c2 = new SpinnerData("B","终端客户订单");
		SpinnerData c3 = new SpinnerData("C","经销商客户订单");
		lst_order_type.add(c1);
		lst_order_type.add(c2);
		lst_order_type.add(c3);

		//初始化订单类型
		SpinnerAdapter myAdapter = new SpinnerAdapter(this,lst_order_type);
		spinner_order_type.setPrompt("订单类型");// 设置标题  
		spinner_order_type.setAdapter(myAdapter);
		
		btn_begin_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new picker is built on each click and stored in the shared field, so the
				// positive-button callback reads the calendar of the dialog that is currently
				// shown.
				datePickWheelDialog = new DatePickWheelDialog.Builder(OrderQueryActivity.this)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						// getFormatTime returns year-month-day followed by hour and minute; the
						// first ten characters keep a four-digit year, a two-digit month and a
						// two-digit day, with their dashes, and drop the time.
						et_begin_date.setText(getFormatTime(c).substring(0, 10));
						datePickWheelDialog.dismiss();						
					}
				})
				.setTitle("请选择日期")
				.setNegativeButton("取消", null)
				.create();
				datePickWheelDialog.show();		
			}
		});

		btn_end_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// Same flow as the begin-date picker, but the result is written to the end-date
				// field.
				datePickWheelDialog = new DatePickWheelDialog.Builder(OrderQueryActivity.this)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						et_end_date.setText(getFormatTime(c).substring(0, 10));
						datePickWheelDialog.dismiss();						
					}
				})
				.setTitle("请选择日期")
				.setNegativeButton("取消", null)
				.create();
				datePickWheelDialog.show();								
			}
		});
		
		btn_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
		
                // Both spinners must have a selected item before they are read. A list that failed
                // to load leaves its spinner without one, so the casts and getValue() calls below would fail.
                if(spinner_department_id.getSelectedItem() != null
                		&& spinner_user_id.getSelectedItem() != null){
    				// The bundle keys order_type, user_id, department_id, begin_date and end_date
    				// are the names OrderListActivity receives; the dates are passed as the raw
    				// field text.
    				Intent intent = new Intent(OrderQueryActivity.this,OrderListActivity.class);            				
    			    Bundle bl = new Bundle();
    			    // The order-type spinner is filled locally in initWidget, which is why only
    			    // the two server-filled spinners are checked above.
    			    bl.putString("order_type",((SpinnerData)spinner_order_type.getSelectedItem()).getValue());
    			    bl.putString("user_id",((SpinnerData)spinner_user_id.getSelectedItem()).getValue());
    			    bl.putString("department_id",((SpinnerData)spinner_department_id.getSelectedItem()).getValue());
    			    bl.putString("begin_date",et_begin_date.getText().toString());
    			    bl.putString("end_date",et_end_date.getText().toString());
    			    intent.putExtras(bl);
    			    startActivity(intent);                  	
                }
                else{
   				    Toast.makeText(OrderQueryActivity.this, "无法查询", Toast.LENGTH_SHORT).show();                	
                }
                		
			}
		});
		
		
		// Prefills both date fields in the same form the picker writes. The "00" pattern pads to
		// two digits, and Calendar.MONTH counts from zero, so a month index of 2 is written as
		// "03".
		String parten = "00";  
        DecimalFormat decimal = new DecimalFormat(parten);
		Calendar calendar = Calendar.getInstance();
		
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        et_begin_date.setText(year + "-" + decimal.format(month + 1) + "-" + decimal.format(day));
        et_end_date.setText(year + "-" + decimal.format(month + 1) + "-" + decimal.format(day));
	}
	
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views. Each worker message carries resultCode and resultMsg in its data
	 * bundle.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
		    String resultCode = bundle.getString("resultCode");
		    String resultMsg = bundle.getString("resultMsg");
			switch(msg.what){
			case GET_DEPARTMENT_ID:
				// A code of "00" binds the list. "01" shows the server's own message. Anything
				// else, including the "-1" a worker sets when it catches an exception, shows the
				// generic network-failure text.
				if(null != resultCode && "00".equals(resultCode)){
					//将部门数组与spinner绑定
   				    SpinnerAdapter myAdapter_department_id = new SpinnerAdapter(OrderQueryActivity.this,lst_department_id);   					
					spinner_department_id.setPrompt("选择部门");// 设置标题  
					spinner_department_id.setAdapter(myAdapter_department_id);
					//为部门选择添加监听
					spinner_department_id.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				            // Each selection opens a fresh non-cancelable dialog, and the
				            // GET_USER_ID branch dismisses it.
				            myDialog = MyProgressDialog.createLoadingDialog(OrderQueryActivity.this,"查询中,请稍候...");
				            myDialog.setCancelable(false);
				            myDialog.show();
							getUserId_2();
							
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {	
							
						}
		
					});
					
				}else{
					if(null != resultCode && "01".equals(resultCode)){
						Toast.makeText(OrderQueryActivity.this, resultMsg, Toast.LENGTH_SHORT).show();	
					}else{
					    Toast.makeText(OrderQueryActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();						
					}

				}
				// Dismissed in every outcome; otherwise the non-cancelable dialog would stay over
				// the screen.
				if(myDialog != null){
					myDialog.dismiss();
				}
				break;
				
			case GET_USER_ID:
				if(null != resultCode && "00".equals(resultCode)){
					//将员工数组与spinner绑定
   				    SpinnerAdapter myAdapter_user_id = new SpinnerAdapter(OrderQueryActivity.this,lst_user_id);   					
					spinner_user_id.setPrompt("选择员工");// 设置标题  
					spinner_user_id.setAdapter(myAdapter_user_id);
				}else{
					if(null != resultCode && "01".equals(resultCode)){
						Toast.makeText(OrderQueryActivity.this, resultMsg, Toast.LENGTH_SHORT).show();	
					}else{
					    Toast.makeText(OrderQueryActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();						
					}

				}
				if(myDialog != null){
					myDialog.dismiss();
				}
				break;
				
			// For a LOAD_SUBMIT result the handler only shows a toast, using the same three-way
			// split on resultCode; it does not touch any dialog.
			case LOAD_SUBMIT:
				if(null != resultCode && "00".equals(resultCode)){
					Toast.makeText(OrderQueryActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				}else{
					if(null != resultCode && "01".equals(resultCode)){
						Toast.makeText(OrderQueryActivity.this, resultMsg, Toast.LENGTH_SHORT).show();	
					}else{
					    Toast.makeText(OrderQueryActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();						
					}
				}
				break;
			}
		}
		
	};

	
	/**
	 * Runs the request and the JSON parsing on a new thread, away from the main thread, and
	 * reports back only through mHandler.
	 */
	protected void getDepartmentId() {
		Thread mThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try{
					// what is set before anything can throw, so the catch path's message is still
					// routed to the department branch.
					msg.what = GET_DEPARTMENT_ID;						
					Hashtable<String,String> paras = new Hashtable<String,String>();
					paras.put("functiontype", "department_query");
					// getSharedPreferences is called on the worker thread through the enclosing
					// activity.
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					HttpCommunication communication = new HttpCommunication();
					String strRet = communication.communication("ServerServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray department_query= json.getJSONArray("department_query");
					// Each element needs both id and department_name. A missing key throws into
					// the catch below, and the entries added before it stay in the list.
					for(int i=0;i<department_query.length();i++){
						JSONObject object = department_query.getJSONObject(i);
						String id = object.getString("id");
						String department_name = object.getString("department_name");
						SpinnerData c = new SpinnerData(id, department_name);
						lst_department_id.add(c);
					}
					// resultCode is read only after the array has been parsed, so a response
					// without a department_query array ends up as "-1" even if it carries a result
					// code.
					bl.putString("resultCode",json.getString("resultCode"));
					bl.putString("resultMsg",json.getString("resultMsg"));
					msg.setData(bl);
				}catch(Exception e){
					// Every failure is reported as code "-1" with the exception text, and the
					// handler answers it with the generic failure toast.
					bl.putString("resultCode","-1");
				    bl.putString("resultMsg",e.getMessage());
			     	msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		// 9 is just below Thread.MAX_PRIORITY, which is 10.
		mThread.setPriority(9);
		mThread.start();
		
	}

	/**
	 * Fetches the employees of the currently selected department and posts the outcome as
	 * GET_USER_ID.
	 */
	protected void getUserId_2() {
		// A new list for each fetch, so that choosing another department replaces the employee list
		// instead of appending to it, while the spinner keeps showing the old list until the handler sets the new one.
		lst_user_id = new ArrayList<SpinnerData>();
		Thread mThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try{
					msg.what = GET_USER_ID;						
					Hashtable<String,String> paras = new Hashtable<String,String>();
					paras.put("functiontype", "getemployee2");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					// Reads the spinner selection from the worker thread. Each parameter value
					// other than functiontype and session_username is sent as its gb2312 bytes,
					// Base64-encoded by JavaBase64 from offset 0 over the full byte length.
					paras.put("department_id", JavaBase64.encode(((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312"), 0,((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("is_powerflag", JavaBase64.encode("1".getBytes("gb2312"), 0,"1".getBytes("gb2312").length));
					paras.put("is_location", JavaBase64.encode("Y".getBytes("gb2312"), 0,"Y".getBytes("gb2312").length));
					HttpCommunication communication = new HttpCommunication();
					String strRet = communication.communication("ServerServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray getemployee2= json.getJSONArray("getemployee2");
					// Each element needs both id and employee_name, which are read into the list
					// the handler binds.
					for(int i=0;i<getemployee2.length();i++){
						JSONObject object = getemployee2.getJSONObject(i);
						String id = object.getString("id");
						String employee_name = object.getString("employee_name");
						SpinnerData c = new SpinnerData(id, employee_name);
						lst_user_id.add(c);
					}
					bl.putString("resultCode",json.getString("resultCode"));
					bl.putString("resultMsg",json.getString("resultMsg"));
					msg.setData(bl);
				}catch(Exception e){
					bl.putString("resultCode","-1");
				    bl.putString("resultMsg",e.getMessage());
			     	msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(9);
		mThread.start();		
	}
	

	
	/**
	 * Sends the form's order type, department, employee and date range as one paged request,
	 * asking for page "1" with a page size of "10". The reply goes to mHandler as LOAD_SUBMIT.
	 */
	protected void query() {
		Thread mThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try{
					msg.what = LOAD_SUBMIT;						
					Hashtable<String,String> paras = new Hashtable<String,String>();
					paras.put("functiontype", "queryOrdermsgs");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");//用户名
					paras.put("session_username", session_username);
					paras.put("order_type", JavaBase64.encode(((SpinnerData)spinner_order_type.getSelectedItem()).getValue().getBytes("gb2312"), 0,((SpinnerData)spinner_order_type.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("department_id", JavaBase64.encode(((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312"), 0,((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("user_id", JavaBase64.encode(((SpinnerData)spinner_user_id.getSelectedItem()).getValue().getBytes("gb2312"), 0,((SpinnerData)spinner_user_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("function_code", JavaBase64.encode("3118".getBytes("gb2312"), 0,"3118".getBytes("gb2312").length));
					// The date fields are sent exactly as typed or picked, with no check of their
					// format.
					paras.put("begin_date", JavaBase64.encode(et_begin_date.getText().toString().getBytes("gb2312"), 0,et_begin_date.getText().toString().getBytes("gb2312").length));
					paras.put("end_date",   JavaBase64.encode(et_end_date.getText().toString().getBytes("gb2312"), 0,et_end_date.getText().toString().getBytes("gb2312").length));
					paras.put("pageInt",    JavaBase64.encode("1".getBytes("gb2312"), 0,"1".getBytes("gb2312").length));
					paras.put("pageSize",   JavaBase64.encode("10".getBytes("gb2312"), 0,"10".getBytes("gb2312").length));
					HttpCommunication communication = new HttpCommunication();
					// The only request here that goes to LnwqServlet; the department and employee
					// lists come from ServerServlet.
					String strRet = communication.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray queryOrdermsgs= json.getJSONArray("queryOrdermsgs");
					for(int i=0;i<queryOrdermsgs.length();i++){
						queryOrdermsgs.getJSONObject(i);
					}
					bl.putString("resultCode",json.getString("resultCode"));
					bl.putString("resultMsg",json.getString("resultMsg"));
					msg.setData(bl);
				}catch(Exception e){
					bl.putString("resultCode","-1");
				    bl.putString("resultMsg",e.getMessage());
			     	msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(9);
		mThread.start();
	}

	/**
	 * Builds year-month-day hour:minute with a 24-hour clock and two-digit padding for everything
	 * but the year. For example, hour 7 and minute 5 become "07:05", and Calendar's zero-based
	 * month index 0 becomes "01".
	 */
	public static String getFormatTime(Calendar c) {
		String parten = "00";  
		DecimalFormat decimal = new DecimalFormat(parten);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		return year + "-" + decimal.format(month + 1) + "-" + decimal.format(day)
				+ " " + decimal.format(hour) + ":" + decimal.format(minute);
	}

}
