/*
 * Builds a screen for choosing visit-plan query filters (department, employee, visit status,
 * customer and a date range) and opens VisitPlanListActivity with the chosen values. Server data
 * arrives in a fixed chain. onCreate shows a loading dialog and fetches departments. Each
 * department selection then fetches employees, and the employee result always triggers a customer
 * fetch. Each fetch runs on its own worker thread, fills one of the list fields, and posts a
 * Message to mHandler, which binds that list to its spinner on the main thread. Workers and
 * handler also share a Bundle holding "resultCode" and "resultMsg".
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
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

public class VisitPlanActivity extends Activity{
	/**
	 * Name of the preferences file holding the logged-in "username". Every request sends it as
	 * session_username, and an empty string when no name is stored.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	
	/**
	 * Each worker sets msg.what to one of these codes so that mHandler can tell which request
	 * finished. LOAD_SUBMIT is the code set by query().
	 */
	private final static int GET_DEPARTMENT_ID = 0;
	private final static int GET_USER_ID = 1;
	private final static int GET_CUST_ID = 2;
	private final static int LOAD_SUBMIT = 3;
	
	private TextView title_name;
	private ImageButton btn_back;
	private Button btn_query,btn_begin_date,btn_end_date;
	
	private EditText et_begin_date,et_end_date;
	private DatePickWheelDialog datePickWheelDialog;
	
	private Spinner spinner_department_id,spinner_user_id,spinner_status_type,spinner_cust_name;
	/**
	 * These lists are filled by worker threads and read by mHandler only after the worker's
	 * message arrives. Each entry pairs a value (the server id) with the text shown in the
	 * spinner.
	 */
	List<SpinnerData> lst_department_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_user_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_cust_id = new ArrayList<SpinnerData>();
	
	/**自定义进度条*/
	private Dialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_plan);
		initWidget();
		
		// The dialog cannot be cancelled by the user. It stays up until mHandler dismisses it
		// after the department result, whatever that result is.
		myDialog = MyProgressDialog.createLoadingDialog(VisitPlanActivity.this, "查询中,请稍候...");
		myDialog.setCancelable(false);
		myDialog.show();
		getDepartmentId();
	}
	
	private void initWidget(){
		spinner_department_id = (Spinner)findViewById(R.id.spinner_department_id);
		spinner_user_id = (Spinner)findViewById(R.id.spinner_user_id);
		spinner_status_type = (Spinner)findViewById(R.id.spinner_status_type);
		spinner_cust_name = (Spinner)findViewById(R.id.spinner_cust_name);
		
		et_begin_date = (EditText)findViewById(R.id.et_begin_date);
		et_end_date = (EditText)findViewById(R.id.et_end_date);
		btn_begin_date = (Button)findViewById(R.id.begin_date_button);
		btn_end_date = (Button)findViewById(R.id.end_date_button);
		
		btn_query = (Button)findViewById(R.id.btn_query);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		title_name = (TextView)findViewById(R.id.title_name);
		
		// 标题设置
		title_name.setText("拜访计划查询");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VisitPlanActivity.this.finish();
			}
		});
		
		// 状态列表
		List<SpinnerData> lst_status_type = new ArrayList<SpinnerData>();
		// The value ("N" or "Y") is what gets sent, and the text is what is shown. "N" is added
		// first, so it is the spinner's initial selection.
		SpinnerData c1 = new SpinnerData("N", "未拜访");
		SpinnerData c2 = new SpinnerData("Y", "已拜访");
		lst_status_type.add(c1);
		lst_status_type.add(c2);
		SpinnerAdapter myAdapter = new SpinnerAdapter(this, lst_status_type);
		spinner_status_type.setPrompt("拜访类型");
		spinner_status_type.setAdapter(myAdapter);
		
		btn_begin_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new dialog is built on every click. The positive-button listener reads the
				// field rather than a local, and by then the field holds this same dialog.
				datePickWheelDialog = new DatePickWheelDialog.Builder(VisitPlanActivity.this)
						.setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								Calendar c = datePickWheelDialog.getSetCalendar();
								// getFormatTime returns "year-MM-dd HH:mm". With a four-digit
								// year, the first 10 characters are the date part only.
								et_begin_date.setText((getFormatTime(c)).substring(0, 10));
								datePickWheelDialog.dismiss();
							}
						}).setTitle("请选择日期").setNegativeButton("取消", null).create();
						datePickWheelDialog.show();
						
				
					}
			});
		
		btn_end_date.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
								// Same flow as the begin-date button, except that the result goes
								// to the end-date field.
								datePickWheelDialog = new DatePickWheelDialog.Builder(VisitPlanActivity.this).setPositiveButton("确定", new View.OnClickListener() {
										public void onClick(View v) {
													Calendar c = datePickWheelDialog.getSetCalendar();
													et_end_date.setText((getFormatTime(c)).substring(0, 10));
													datePickWheelDialog.dismiss();
										}
										}).setTitle("请选择日期").setNegativeButton("取消", null).create();
								datePickWheelDialog.show();
								
						
							}
			});
		
		btn_query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each spinner read below must have a selected item; a list that failed to load
				// leaves its spinner without one, and then only a toast is shown.
				if((spinner_department_id.getSelectedItem() != null) && (spinner_user_id.getSelectedItem() != null)
						&& (spinner_cust_name.getSelectedItem() != null)){
					Intent intent=new Intent(VisitPlanActivity.this,VisitPlanListActivity.class);
					Bundle bl=new Bundle();
					// The status spinner needs no null check here because its two-item list is
					// built locally. Note that cust_name carries the customer's display text,
					// while the other spinners pass their ids.
					bl.putString("status_type",((SpinnerData)spinner_status_type.getSelectedItem()).getValue());
					bl.putString("cust_name",((SpinnerData)spinner_cust_name.getSelectedItem()).getText());
					bl.putString("user_id",((SpinnerData)spinner_user_id.getSelectedItem()).getValue());
					bl.putString("department_id",((SpinnerData)spinner_department_id.getSelectedItem()).getValue());
					bl.putString("begin_date",et_begin_date.getText().toString());
					bl.putString("end_date",et_end_date.getText().toString());
					intent.putExtras(bl);
					startActivity(intent);
				}else Toast.makeText(VisitPlanActivity.this,"无法查询",Toast.LENGTH_SHORT).show();
			}
			});
		
		// Both date fields start at today's date. DecimalFormat("00") pads to two digits, so month
		// index 2 and day 5 give "-03-05".
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		Calendar calendar = Calendar.getInstance();//创建一个日期对象
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		et_begin_date.setText(year+"-"+decimal.format(month+1)+"-"+decimal.format(day));
		et_end_date.setText(year+"-"+decimal.format(month+1)+"-"+decimal.format(day));
		//month+1是因为默认的0对应为一月份，所以要加1才对应实际的月份，而日只要生成实际的日即可
	}
	
	
	/**
	 * Fetches the department list on a worker thread and reports back through mHandler with
	 * GET_DEPARTMENT_ID. The spinner itself is only touched later, in the handler.
	 */
	protected void getDepartmentId() {
		Thread mThread = new Thread( new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {			
					msg.what = GET_DEPARTMENT_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "department_query");

					// 获取存储
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					
					
					String strRet = new HttpCommunication().communication("ServerServlet",paras, 90000);				
					JSONObject json = new JSONObject(strRet);			
					// getJSONArray throws if the key is missing. Any such parse or network failure
					// ends in the catch block below, which produces resultCode "-1".
					JSONArray department_query = json.getJSONArray("department_query");
					
					for(int i=0;i<department_query.length();i++)
			      	{
			      		JSONObject object= department_query.getJSONObject(i);
			      		String id = object.getString("id");
			        	String department_name = object.getString("department_name");
			        	
			        	SpinnerData c = new SpinnerData(id, department_name);
			        	// Entries are appended to the list already held in the field; this method
			        	// does not create a new list first.
			        	lst_department_id.add(c);
			      	}
							
					// A missing resultCode or resultMsg key also throws, so a successful message
					// always carries both values.
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					
					msg.setData(bl);
				}catch (Exception e) {
					// "-1" matches neither "00" nor "01", so the handler shows its generic
					// network-failure toast. resultMsg may be null if the exception has no
					// message.
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					
					msg.setData(bl);
				}
				// mHandler was created on the main thread, so handleMessage runs there, where the
				// spinners can be updated.
				mHandler.sendMessage(msg);
			}
			
		} );
		
		// Thread priorities range from 1 to 10, so 9 sits just below the maximum.
		mThread.setPriority(9);
		
		mThread.start();
	}
	
	/**
	 * A new list is made on the calling thread before the worker starts filling it, so employees of
	 * the previous department don't remain, and the spinner keeps its old list until the handler sets the new one.
	 */
	protected void getUserId_2() {
		lst_user_id = new ArrayList<SpinnerData>();
		Thread mThread = new Thread( new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {			
					msg.what = GET_USER_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "getemployee2");
					
					// 获取存储
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					
					// The department id is read from the spinner at the moment the worker runs.
					// Like every parameter here except functiontype and session_username, it is
					// sent as Base64 of its GB2312 bytes.
					paras.put("department_id", JavaBase64.encode(((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("is_powerflag",JavaBase64.encode("1".getBytes("gb2312"),0,"1".getBytes("gb2312").length));
					paras.put("is_location", JavaBase64.encode("Y".getBytes("gb2312"),0,"Y".getBytes("gb2312").length));
					String strRet = new HttpCommunication().communication("ServerServlet",paras, 90000);				
					JSONObject json = new JSONObject(strRet);			
					JSONArray getemployee2 = json.getJSONArray("getemployee2");
					
					for(int i=0;i<getemployee2.length();i++)
			      	{
						JSONObject object= getemployee2.getJSONObject(i);					      		
			      		String id = object.getString("id");	
			        	String employee_name = object.getString("employee_name");
			        	
			        	SpinnerData c = new SpinnerData(id, employee_name);
			        	// The list filled here is the one assigned to lst_user_id in getUserId_2
			        	// before this thread started.
			        	lst_user_id.add(c);
			      	}
							
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					
					msg.setData(bl);
				}catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
			
		} );
		
		mThread.setPriority(9);
		
		mThread.start();
	}
	
	/**
	 * A new list for each fetch, as in getUserId_2, so the customer spinner keeps its old list until
	 * the handler sets the new one.
	 */
	protected void getCustId() {
		lst_cust_id = new ArrayList<SpinnerData>();
		Thread mThread = new Thread( new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {			
					msg.what = GET_CUST_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryCust");
					
					// 获取存储
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					
					
					// This request goes to LnwqServlet and carries only the session user name, not
					// the selected department or employee.
					String strRet = new HttpCommunication().communication("LnwqServlet",paras, 90000);				
					JSONObject json = new JSONObject(strRet);			
					JSONArray queryCust = json.getJSONArray("queryCust");
					
					for(int i=0;i<queryCust.length();i++)
			      	{
			      		JSONObject object= queryCust.getJSONObject(i);
			      		String id = object.getString("id");
			        	String item_name = object.getString("item_name");
			        	
			        	SpinnerData c = new SpinnerData(id, item_name);
			        	lst_cust_id.add(c);
			      	}
							
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					
					msg.setData(bl);
				}catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
			
		} );
		
		mThread.setPriority(9);
		
		mThread.start();
	}
	
	/**
	 * Sends the status, department, employee and date filters, Base64-encoded, asking for page 1
	 * with a page size of 10. The handler only shows a toast with the result.
	 */
	protected void query() {
		Thread mThread = new Thread( new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {			
					msg.what = LOAD_SUBMIT;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryOrdermsgs");
					// 获取存储
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					
					paras.put("order_type", JavaBase64.encode(((SpinnerData)spinner_status_type.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData)spinner_status_type.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("department_id", JavaBase64.encode(((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData)spinner_department_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("user_id", JavaBase64.encode(((SpinnerData)spinner_user_id.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData)spinner_user_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("function_code", JavaBase64.encode("3118".getBytes("gb2312"),0,"3118".getBytes("gb2312").length));
					// The dates are sent exactly as they appear in the text fields, i.e. in
					// "year-MM-dd" form from the date dialog or the default.
					paras.put("begin_date", JavaBase64.encode(et_begin_date.getText().toString().getBytes("gb2312"),0,et_begin_date.getText().toString().getBytes("gb2312").length));
					paras.put("end_date", JavaBase64.encode(et_end_date.getText().toString().getBytes("gb2312"),0,et_end_date.getText().toString().getBytes("gb2312").length));
					paras.put("pageInt", JavaBase64.encode("1".getBytes("gb2312"),0,"1".getBytes("gb2312").length));
					paras.put("pageSize", JavaBase64.encode("10".getBytes("gb2312"),0,"10".getBytes("gb2312").length));
					String strRet = new HttpCommunication().communication("LnwqServlet",paras, 90000);				
					JSONObject json = new JSONObject(strRet);			
					JSONArray queryOrdermsgs = json.getJSONArray("queryOrdermsgs");
					
					for(int i=0;i<queryOrdermsgs.length();i++)
			      	{
			      		queryOrdermsgs.getJSONObject(i);
			      	}
							
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					
					msg.setData(bl);
				}catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
			
		} );
		
		mThread.setPriority(9);
		
		mThread.start();
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread creating it. Because
	 * this field is initialised when the activity is constructed on the main thread, every result
	 * is handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){   

    	public void handleMessage(Message msg) {   

    		Bundle bl = msg.getData();
    		String resultCode = bl.getString("resultCode");
    		String resultMsg = bl.getString("resultMsg");
    		switch (msg.what) {
    		 // 部门返回
    		case GET_DEPARTMENT_ID:
    			// Every case follows the same convention: "00" means success, "01" means a failure
    			// reported by the server, whose message is shown, and anything else, including
    			// "-1", gets a generic toast.
    			if(resultCode!=null && "00".equals(resultCode)){
    				SpinnerAdapter myAdapter_department_id = new SpinnerAdapter(VisitPlanActivity.this, lst_department_id);
    				spinner_department_id.setPrompt("选择部门");
    				spinner_department_id.setAdapter(myAdapter_department_id);
    				
    				// This listener is installed only when the departments loaded. Every selection
    				// it receives shows a new loading dialog and refetches employees for that
    				// department, which in turn refetches customers.
    				spinner_department_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    					@Override
    					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
    						myDialog = MyProgressDialog.createLoadingDialog(VisitPlanActivity.this, "查询中,请稍候...");
    		        		myDialog.setCancelable(false);
    		        		myDialog.show();
    						getUserId_2();
    					}
    					
    					@Override
    					public void onNothingSelected(AdapterView<?> parent) {
    					}
    				});
    				
    			}else if(resultCode!=null && "01".equals(resultCode)){
    				Toast.makeText(VisitPlanActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(VisitPlanActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
    			}
    			
    			// Dismisses the dialog shown in onCreate. This happens whether the department
    			// fetch succeeded or not, so the screen never stays blocked.
    			if (myDialog != null)
					myDialog.dismiss();
    			break;
    		 // 用户返回
    		case GET_USER_ID:
    			if(resultCode!=null && "00".equals(resultCode)){
    				SpinnerAdapter myAdapter_user_id = new SpinnerAdapter(VisitPlanActivity.this, lst_user_id);
    				spinner_user_id.setPrompt("选择员工");
    				spinner_user_id.setAdapter(myAdapter_user_id);
    			}else if(resultCode!=null && "01".equals(resultCode)){
    				Toast.makeText(VisitPlanActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(VisitPlanActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
    			}
    			
    			// Customers are requested whatever the employee result was. The dialog opened by
    			// the department listener therefore stays up until the GET_CUST_ID case dismisses
    			// it.
    			getCustId();
    			break;
    			
    		// 客户返回
    		case GET_CUST_ID:
    			if(resultCode!=null && "00".equals(resultCode)){
    				// Binding the new list replaces the spinner's previous customers only on
    				// success. On failure the spinner keeps whatever it showed before.
    				SpinnerAdapter myAdapter_cust_id = new SpinnerAdapter(VisitPlanActivity.this, lst_cust_id);
    				spinner_cust_name.setPrompt("选择客户");
    				spinner_cust_name.setAdapter(myAdapter_cust_id);
    			}else if(resultCode!=null && "01".equals(resultCode)){
    				Toast.makeText(VisitPlanActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(VisitPlanActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
    			}
    			
    			// Closes the dialog opened by the department selection listener, ending the
    			// employee-then-customer chain.
    			if (myDialog != null)
					myDialog.dismiss();
    			break;
    		 // 提交返回
    		case LOAD_SUBMIT:
    			if(resultCode!=null && "00".equals(resultCode)){
    				// Both "00" and "01" show the server's own message. Only other codes fall
    				// through to the generic text.
    				Toast.makeText(VisitPlanActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
    			}else if(resultCode!=null && "01".equals(resultCode)){
    				Toast.makeText(VisitPlanActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(VisitPlanActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
    			}
    			break;
    		}
    }
};
	
	//返回格式化日期字符串
	public static String getFormatTime(Calendar c){
		// Builds "year-MM-dd HH:mm" using a 24-hour clock with two-digit padding. For example,
		// hour 9 and minute 5 give "09:05", and month index 11 gives "12".
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return  year+"-"+decimal.format(month+1)+"-"+decimal.format(day)+" " +
				decimal.format(hour)+":" + decimal.format(minute);
		//month+1是因为默认的0对应为一月份，所以要加1才对应实际的月份，而日只要生成实际的日即可
	}
}
