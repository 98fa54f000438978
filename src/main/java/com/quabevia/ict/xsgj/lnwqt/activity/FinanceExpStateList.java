/*
 * Searches finance expense records on a background thread and lists them. The date range, employee
 * name and function code come from the launching intent's extras. financeQuery posts the request
 * to "ServerServlet", turns each JSON array element into a HashMap row in list, and sends only a
 * result code to mHandler. On "00" the handler attaches FinanceExpQueryAdapter over list. Tapping
 * a row opens FinanceExpStateDetails with that row's id and the same function code.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.FinanceExpQueryAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinanceExpStateList extends Activity{
	/**
	 * Filled by the worker thread and never cleared; read by the adapter and the click listener
	 * after the "00" message. Each map holds id, cost, reason, date, dep, proposer, status and
	 * oper_date.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView lv;
	/**
	 * Read from the extras on the main thread before the worker starts, then sent to the server
	 * and passed on to the details screen.
	 */
	private String function_code;
	private ProgressBar pb;
	
	private static final String PREFS_NAME = "MyUserInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_expstate_query);
		initWidgets();
		financeQuery();
	}
	private void initWidgets() {
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		lv = (ListView) findViewById(R.id.lv_list);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Runs on the main thread it was created on. Only "00" installs the adapter and click
	 * listener; "-1" means an exception in the worker and any other code means no matching
	 * records. Both of those show a toast, and every path hides the progress bar.
	 */
	private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	String resultCode = msg.getData().getString("resultCode");
    		if (resultCode.equals("00")) {				
				FinanceExpQueryAdapter adapter = new FinanceExpQueryAdapter(
						FinanceExpStateList.this, list);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bundle bl = new Bundle();
						bl.putString("function_code", function_code);
						// arg2 is the tapped position, used as an index into the same list handed
						// to the adapter.
						bl.putString("id", list.get(arg2).get("id"));
						startActivity(new Intent(FinanceExpStateList.this,
								FinanceExpStateDetails.class).putExtras(bl));
					}
				});
			} else if (resultCode.equals("-1")) {
				Toast.makeText(FinanceExpStateList.this, "查询失败！",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FinanceExpStateList.this, "查询不到符合您查询条件的记录！",
						Toast.LENGTH_LONG).show();
			}
    		pb.setVisibility(View.GONE);
        }	
	};
	
	private void financeQuery() {
		pb.setVisibility(View.VISIBLE);
		final Bundle bundle = getIntent().getExtras();
		function_code = bundle.getString("function_code");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_query");
					SharedPreferences shared = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					String session_username = shared.getString("username", "");
					paras.put("session_username", session_username);
					// Each search value is gb2312-encoded and then Base64-encoded. id is sent
					// empty and the date range and employee name are filled, the opposite of the
					// details screen's request.
					paras.put("function_code", JavaBase64.encode(function_code.getBytes("gb2312"),0, function_code.getBytes("gb2312").length));
					paras.put("id", "");
					paras.put("start_time", JavaBase64.encode(bundle.getString("start_time").getBytes("gb2312"),0, bundle.getString("start_time").getBytes("gb2312").length));
					paras.put("end_time", JavaBase64.encode(bundle.getString("end_time").getBytes("gb2312"),0, bundle.getString("end_time").getBytes("gb2312").length));
					paras.put("employee_name", JavaBase64.encode(bundle.getString("employee_name").getBytes("gb2312"),0, bundle.getString("employee_name").getBytes("gb2312").length));
					paras.put("status", "");

					String strRet = new HttpCommunication().communication(
							"ServerServlet", paras, 10 * 1000);
					JSONObject json = new JSONObject(strRet);
					String resultCode = json.getString("resultCode");
					if (resultCode.equals("00")) {
						JSONArray jArray = json
								.getJSONArray("lnwq_finance_query");
						// Every element from index 0 becomes a row, since this reply has no header
						// element.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, String> item = new HashMap<String, String>();
							// A missing key leaves the item unadded and jumps to the outer catch,
							// so the query reports "-1" even though earlier rows are already in
							// list.
							try {
								item.put("id", obj.getString("id"));
								item.put("cost", obj.getString("apply_sum"));
								item.put("reason", obj.getString("apply_reason"));
								item.put("date", obj.getString("need_time"));
								item.put("dep", obj.getString("department_name"));
								item.put("proposer", obj
										.getString("employee_name"));
								item.put("status", obj.getString("status_name"));
								item.put("oper_date", obj.getString("oper_date"));
								list.add(item);
							} finally {
								System.gc();
							}
						}
					}
					data.putString("resultCode", resultCode);
				} catch (Exception e) {
					e.printStackTrace();
					data.putString("resultCode", "-1");
				}
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
