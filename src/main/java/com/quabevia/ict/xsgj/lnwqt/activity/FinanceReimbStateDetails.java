/*
 * Loads one reimbursement application and its approval steps from the server and shows them.
 * onCreate binds the widgets and then calls financeQuery. Its worker thread sends the
 * function_code and id received as intent extras, parses the reply into the shared details object
 * and posts a result code to mHandler. The handler runs on the main thread; for code "00" it fills
 * the widgets through assignWidgets, and otherwise it shows one of two error toasts. DetailAdapter
 * binds the approval list from the same details.list, which the worker finishes filling before it
 * posts the message.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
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

public class FinanceReimbStateDetails extends Activity {

	/**
	 * The worker thread writes this object, and the main thread reads it only after the handler
	 * receives the result.
	 */
	private detail details = new detail();
	private LinearLayout layout_flow;
	private TextView tv_reason;
	private TextView tv_cost;
	private TextView tv_status;
	private TextView tv_reporter;
	private TextView tv_report_date;
	private ProgressBar pb;
	private ListView lv;
	private static final String PREFS_NAME = "MyUserInfo";// 喜好设置名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimbstate_details);

		initWidgets();
		financeQuery();

	}

	/** 初始化控件 **/
	private void initWidgets() {
		
		layout_flow = (LinearLayout) findViewById(R.id.layout_flow);
		// Stays hidden until a reply with at least one approval step arrives.
		layout_flow.setVisibility(View.GONE);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_reporter = (TextView) findViewById(R.id.tv_reportor);
		tv_report_date = (TextView) findViewById(R.id.tv_report_date);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		lv = (ListView) findViewById(R.id.lv_list);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinanceReimbStateDetails.this.finish();
			}
		});

	}

	/** 查询详细审批流程 **/
	private void financeQuery() {
		pb.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				// The intent extras must include "function_code" and "id"; this same bundle is
				// later cleared and reused to carry the result code.
				Bundle bl = getIntent().getExtras();
				HttpCommunication httpCommunication;
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_query");
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);

					// Only function_code and id are sent as Base64-encoded gb2312 bytes; the date,
					// name and status filters are sent empty because the record is chosen by id.
					paras.put("function_code", JavaBase64.encode(bl.getString("function_code").getBytes("gb2312"), 0, bl.getString("function_code").getBytes("gb2312").length ) );
					paras.put("id",  JavaBase64.encode (bl.getString("id").getBytes("gb2312"), 0, bl.getString("id").getBytes("gb2312").length) );

					paras.put("start_time", "");
					paras.put("end_time", "");
					paras.put("employee_name", "");
					paras.put("status", "");
					httpCommunication = new HttpCommunication();
					String strRet = httpCommunication.communication(
							"ServerServlet", paras, 10000);
					JSONObject json = new JSONObject(strRet);
					// Here the result code sits at the top level of the reply, not inside a named
					// object as in the apply request.
					String resultCode = json.getString("resultCode");
					if (resultCode.equals("00")) {
						JSONArray jArray = json.getJSONArray("lnwq_finance_query");
						// Element 0 of the array is the application itself. For example, an array
						// of length 3 yields this header plus two approval steps taken from
						// elements 1 and 2.
						details.reason = jArray.getJSONObject(0).getString("apply_reason");
						details.cost = jArray.getJSONObject(0).getString("apply_sum");
						details.status = jArray.getJSONObject(0).getString("status_name");
						details.reportor = jArray.getJSONObject(0).getString("employee_name");
						details.report_date = jArray.getJSONObject(0).getString("oper_date");
						// A new list is created on every "00" reply, so a header with no steps
						// leaves the list empty and the flow section stays hidden.
						details.list = new ArrayList<finance>();
						for (int i = 1; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							finance item = new finance();
							// A missing key throws out of this loop into the outer catch, so the
							// whole query is reported as failed and the item is not just skipped.
							// The finally block requests garbage collection after every item,
							// whether or not it parsed.
							try {
								item.content = obj.getString("cl_content");
								item.date = obj.getString("oper_date");
								item.dep = obj.getString("department_name");
								item.people = obj.getString("employee_name");
								item.status = obj.getString("status_name");
								details.list.add(item);
							} finally {
								System.gc();
							}
						}
					}
					// Any code other than "00" passes through unchanged, and the handler treats it
					// as no matching records.
					bl.clear();
					bl.putString("resultCode", resultCode);

				} catch (Exception e) {
					e.printStackTrace();
					// "-1" marks an exception and differs from the server's codes, so the handler
					// can show the query-failed message.
					bl.clear();
					bl.putString("resultCode", "-1");
				}
				msg.setData(bl);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/** 数据加载后 **/
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bl = msg.getData();
			String resultCode = bl.getString("resultCode");

			if (resultCode.equals("00")) {
				assignWidgets();
			} else if (resultCode.equals("-1")) {
				Toast.makeText(FinanceReimbStateDetails.this,
						"查询失败！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FinanceReimbStateDetails.this,
						"查询不到符合您查询条件的记录！", Toast.LENGTH_LONG).show();
			}

			// The progress bar is hidden in every branch.
			pb.setVisibility(View.GONE);
		}
	};

	/** 配置显示上面的报销申请的信息 **/
	private void assignWidgets() {
		tv_reason.setText(details.reason);
		tv_cost.setText(details.cost);
		tv_status.setText(details.status);
		tv_reporter.setText(details.reportor);
		tv_report_date.setText(details.report_date);

		// An empty step list hides the flow section, so no empty table appears.
		if (details.list == null || details.list.size() == 0) { // 没有审核流程时不显示流程列表

			layout_flow.setVisibility(View.GONE);
		} else

		{

			layout_flow.setVisibility(View.VISIBLE);
			DetailAdapter adapter = new DetailAdapter();
			lv.setAdapter(adapter);

		}
	}

	/** 列表数据填充 **/
	private class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only approval steps; the header from element 0 is shown in the text views
			// above, not in this list.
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
			ViewHolder viewHolder;
			// A new row inflates its layout and looks up its five TextViews once, then keeps them
			// in the tag, so a recycled row skips the lookups.
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listitem_finance_details, null);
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

				convertView.setTag(viewHolder); // 重用
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			finance item = details.list.get(position);// 从实体获取数据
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

	/**
	 * The header fields come from element 0 of the reply; list holds the approval steps from the
	 * later elements.
	 */
	private class detail {
		String reason;
		String cost;
		String status;
		String reportor;
		String report_date;
		ArrayList<finance> list;
	}

	/**
	 * One approval step, filled from cl_content, status_name, department_name, employee_name and
	 * oper_date.
	 */
	private class finance {
		String content;
		String status;
		String dep;
		String people;
		String date;
	}

}
