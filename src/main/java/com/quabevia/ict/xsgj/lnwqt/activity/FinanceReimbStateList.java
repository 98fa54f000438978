/*
 * Shows a list of expense reimbursement records fetched from the server, with a progress bar while
 * loading. onCreate binds the widgets and then calls financeQuery. That method reads the filter
 * values from the intent extras and starts a worker thread, which sends them to "ServerServlet"
 * and parses the JSON reply into the shared list field. The thread then hands a result code to
 * mHandler. On the UI thread, the handler either binds the list to FinanceReimbQueryAdapter and
 * opens FinanceReimbStateDetails when a row is tapped, or shows a toast.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.FinanceReimbQueryAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

//费用报销-状态查询列表
public class FinanceReimbStateList extends Activity {
	private ProgressBar pb;
	private ListView lv;
	private String function_code;
	private ImageButton btn_back;
	private TextView title_name;
	/**
	 * Filled by the worker thread before it sends its message and read afterwards by the handler
	 * and the row click listener, so list positions match the adapter's rows.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();//当前功能中的数据集合
	private static final String PREFS_NAME = "MyUserInfo";//共享参数的名字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_reimbstate_query);
		initWidgets();
		// Must follow initWidgets, because financeQuery uses pb and the handler later uses lv.
		financeQuery();
	}
	private void initWidgets() {
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_reimb_statelist));
		pb = (ProgressBar)findViewById(R.id.pbListLoading);
		lv = (ListView)findViewById(R.id.lv_list);
		//给返回键监听
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void financeQuery() {
		pb.setVisibility(View.VISIBLE);//显示处理中进度条
		// The extras must carry function_code, start_time, end_time and employee_name. If there
		// are no extras, the next line throws on the UI thread; a missing filter string instead
		// throws inside the worker and is reported as "-1".
		Bundle bundle = getIntent().getExtras();
		function_code = bundle.getString("function_code");// 跳入该功能是请求用的功能编号
		// 开启请求线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();// 消息
				Bundle bl = new Bundle();// 数据包
				try {
					// 请求参数
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_query");
					SharedPreferences my = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = my.getString("username", "");
					paras.put("session_username", session_username);
					// Each filter is converted to GB2312 bytes and Base64-encoded over its full
					// length, so every non-empty value is sent encoded while id and status go as
					// empty strings.
					paras.put("function_code", JavaBase64.encode(function_code.getBytes("gb2312"), 0,function_code.getBytes("gb2312").length));
					paras.put("id", "");
					paras.put("start_time", JavaBase64.encode(bundle.getString("start_time").getBytes("gb2312"), 0,bundle.getString("start_time").getBytes("gb2312").length));
					paras.put("end_time", JavaBase64.encode(bundle.getString("end_time").getBytes("gb2312"), 0,bundle.getString("end_time").getBytes("gb2312").length));
					paras.put("employee_name", JavaBase64.encode(bundle.getString("employee_name").getBytes("gb2312"), 0,bundle.getString("employee_name").getBytes("gb2312").length));
					paras.put("status", "");
					// 消息发送对象
					HttpCommunication http = new HttpCommunication();
					// Any network, encoding or JSON parsing exception jumps to the catch below, so
					// the handler always receives some resultCode.
					String strRet = http.communication("ServerServlet", paras,10000);
					JSONObject json = new JSONObject(strRet);
					String resultCode = json.getString("resultCode");// 结果代码
					// Any code other than "00" leaves list untouched and is forwarded unchanged;
					// the handler shows the no-matching-records toast for it.
					if (resultCode.equals("00")) {// 请求成功
						JSONArray jArray = json.getJSONArray("lnwq_finance_query");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							HashMap<String, String> item = new HashMap<String, String>();
							try {
								// getString throws if a record lacks a field, and the finally
								// block does not catch it, so one bad record makes the whole query
								// report "-1".
								item.put("id", obj.getString("id"));
								item.put("cost", obj.getString("apply_sum"));
								item.put("reason", obj.getString("apply_reason"));
								item.put("dep", obj.getString("department_name"));
								item.put("proposer", obj.getString("employee_name"));
								item.put("status", obj.getString("status_name"));
								item.put("oper_date", obj.getString("oper_date"));
								list.add(item);
							} finally {
								System.gc();
							}
						}
					}
					bl.putString("resultCode", resultCode);
				} catch (Exception e) {// 异常处理
					e.printStackTrace();
					// "-1" is the value the handler maps to the query-failed toast.
					bl.putString("resultCode", "-1");
				}
				msg.setData(bl);
				// mHandler is created during field initialisation on the UI thread, so
				// handleMessage runs there and may touch views.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	//返回通讯结果
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resultCode = msg.getData().getString("resultCode");
			// Both worker paths always put resultCode, so it is never null here.
			if (resultCode.equals("00")) {
				FinanceReimbQueryAdapter adapter = new FinanceReimbQueryAdapter(FinanceReimbStateList.this, list);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Bundle bl = new Bundle();
						bl.putString("function_code", function_code);
						// The row position indexes list directly, and the record id is passed to
						// the details screen together with the same function_code.
						bl.putString("id",list.get(position).get("id"));
						startActivity(new Intent(FinanceReimbStateList.this, FinanceReimbStateDetails.class).putExtras(bl));
					}
				});
			} else if (resultCode.equals("-1")) {
				Toast.makeText(FinanceReimbStateList.this, "查询失败！",Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FinanceReimbStateList.this,"查询不到符合您查询条件的记录！", Toast.LENGTH_LONG).show();
			}
			// Runs for every outcome, so the progress bar is hidden after success or failure.
			pb.setVisibility(View.GONE);
		}
	};
}
