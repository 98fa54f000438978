/*
 * Loads one finance expense record on a background thread, using the id and function code from the
 * launching intent's extras, and shows it as header fields plus a list of flow rows. financeQuery
 * sends the request to "ServerServlet" and parses the JSON reply. The first array element fills
 * the detail header and each later element becomes a finance row. It then posts only a result code
 * to mHandler. On the main thread the handler calls assignWidgets for "00", which fills the text
 * views and, when rows exist, attaches DetailAdapter to show them.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinanceExpStateDetails extends Activity{
	/**
	 * Written by the worker thread in financeQuery and read on the main thread only after the "00"
	 * message arrives, by assignWidgets and DetailAdapter.
	 */
	private detail details = new detail();
	private ListView lv;
	private LinearLayout layout_flow;
	private TextView tv_reason,tv_cost,tv_need_date,tv_status,tv_reporter,tv_report_date;
	private ProgressBar pb;
	
	private static final String PREFS_NAME = "MyUserInfo";	
	
	/**
	 * One flow row, built from each element of the reply array after the first.
	 */
	private class finance {
		String content;
		String status;
		String dep;
		String people;
		String date;
	}
	/**
	 * Holds the header fields from the first array element and the flow rows from the rest; list
	 * stays null until a "00" reply has been parsed.
	 */
	private class detail {
		String reason;
		String cost;
		String need_date;
		String status;
		String reportor;
		String report_date;
		ArrayList<finance> list;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_finance_details);
		
		initWidgets();
		financeQuery();
	}
	
	private void initWidgets() {
		layout_flow = (LinearLayout) findViewById(R.id.layout_flow);
		layout_flow.setVisibility(View.GONE);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_need_date = (TextView) findViewById(R.id.tv_need_date);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_reporter = (TextView) findViewById(R.id.tv_reportor);
		tv_report_date = (TextView) findViewById(R.id.tv_report_date);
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
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views. "00" fills the widgets, "-1" (any exception in the worker) shows a
	 * query-failed toast, and any other code shows a no-matching-records toast; the progress bar
	 * is hidden in every case.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg)
        {
			String resultCode = msg.getData().getString("resultCode");
			if (resultCode.equals("00")) {
				assignWidgets();
			} else if (resultCode.equals("-1")) {
				Toast.makeText(FinanceExpStateDetails.this, "查询失败！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FinanceExpStateDetails.this, "查询不到符合您查询条件的记录！", Toast.LENGTH_LONG).show();
			}
			pb.setVisibility(View.GONE);
        }	
	};
	
	private void financeQuery() {
		pb.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// The extras bundle supplies function_code and id, then is reused as the reply
				// payload to the handler.
				Bundle bl = getIntent().getExtras();
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_query");
					SharedPreferences shared = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					String session_username = shared.getString("username", "");
					paras.put("session_username", session_username);
					// Each value is turned into gb2312 bytes and Base64-encoded over its full
					// length; this request is keyed by id, with the dates, employee name and
					// status sent empty.
					paras.put("function_code", JavaBase64.encode(bl.getString("function_code").getBytes("gb2312"),0, bl.getString("function_code").getBytes("gb2312").length));
					paras.put("id", JavaBase64.encode(bl.getString("id").getBytes("gb2312"),0, bl.getString("id").getBytes("gb2312").length));
					paras.put("start_time", "");
					paras.put("end_time", "");
					paras.put("employee_name", "");
					paras.put("status", "");

					String strRet = new HttpCommunication().communication(
							"ServerServlet", paras, 10 * 1000);
					// An unparsable reply or a missing resultCode throws into the catch below,
					// which reports "-1".
					JSONObject json = new JSONObject(strRet);
					String resultCode = json.getString("resultCode");
					// Only a "00" reply fills details; on other codes the handler never calls
					// assignWidgets, so the null fields are not shown.
					if (resultCode.equals("00")) {
						JSONArray jArray = json
								.getJSONArray("lnwq_finance_query");
						
						details.reason = jArray.getJSONObject(0).getString("apply_reason");
						details.cost = jArray.getJSONObject(0).getString("apply_sum");
						details.need_date = jArray.getJSONObject(0).getString("need_time");
						details.status = jArray.getJSONObject(0).getString("status_name");
						details.reportor = jArray.getJSONObject(0).getString("employee_name");
						details.report_date = jArray.getJSONObject(0).getString("oper_date");
						details.list = new ArrayList<finance>();
						
						// Index 0 already filled the header, so rows start at 1: a three-element
						// array gives two flow rows, and a one-element array gives an empty list.
						for (int i = 1; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							finance item = new finance();
							
							// A missing key throws before add, so the partly built item is dropped
							// and the whole query reports "-1"; the finally block runs on both
							// paths.
							try {
								item.content = obj
										.getString("cl_content");
								item.date = obj.getString("oper_date");
								item.dep = obj.getString("department_name");
								item.people = obj
										.getString("employee_name");
								item.status = obj.getString("status_name");
								details.list.add(item);
							} finally {
								System.gc();
							}
						}
					}
					// Clearing drops function_code and id so the handler finds only resultCode in
					// the message data.
					bl.clear();
					bl.putString("resultCode", resultCode);
				} catch (Exception e) {
					e.printStackTrace();
					bl.clear();
					bl.putString("resultCode", "-1");
				}
				msg.setData(bl);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void assignWidgets() {
		tv_reason.setText(details.reason);
		tv_cost.setText(details.cost);
		tv_need_date.setText(details.need_date);
		tv_status.setText(details.status);
		tv_reporter.setText(details.reportor);
		tv_report_date.setText(details.report_date);
		// An empty or never-set list hides the flow section, so the adapter is only built when it
		// has rows to show.
		if (details.list == null || details.list.size() == 0) {
			layout_flow.setVisibility(View.GONE);
		} else {
			layout_flow.setVisibility(View.VISIBLE);
			DetailAdapter adapter = new DetailAdapter();
			lv.setAdapter(adapter);
		}
	}


	/**
	 * Reads details.list directly on every call rather than keeping its own copy; getItemId is
	 * just the position.
	 */
	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return details.list.size();
		}

		@Override
		public Object getItem(int position) {
			return details.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates the row and looks up its five text views only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.listitem_finance_details, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tablenametext01_finance_details);
				viewHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tablenametext02_finance_details);
				viewHolder.tv_dep = (TextView) convertView
						.findViewById(R.id.tablenametext03_finance_details);
				viewHolder.tv_people = (TextView) convertView
						.findViewById(R.id.tablenametext04_finance_details);
				viewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tablenametext05_finance_details);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			finance item = details.list.get(position);
			viewHolder.tv_content.setText(item.content);
			viewHolder.tv_status.setText(item.status);
			viewHolder.tv_dep.setText(item.dep);
			viewHolder.tv_people.setText(item.people);
			viewHolder.tv_date.setText(item.date);
			return convertView;

		}

		private class ViewHolder {
			TextView tv_content;
			TextView tv_status;
			TextView tv_dep;
			TextView tv_people;
			TextView tv_date;
		}
	}
}
