/*
 * Loads expense items from the server each time the screen resumes. Only the items the current
 * user's power codes allow them to act on are kept and shown in a list. The worker thread builds
 * the kept rows into a new list and sends it in msg.obj with a resultCode. On the main thread,
 * mHandler copies those rows into myCheckItemCollection, sets a new adapter and hides the progress
 * bar. Tapping a row opens FinanceExpApprovalActivity with that row's fields as extras. Coming
 * back to this screen triggers a new query.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinanceExpCheckListActivity extends Activity implements
		View.OnClickListener {
	private ListView lv_expcheck;
	private ArrayList<checkitem> myCheckItemCollection = new ArrayList<checkitem>();
	private Activity mActivity;
	private ProgressBar pb;
	private String function_code;
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * "00" fills the list, "-1" (set on any exception) shows the query-failure toast, and any
	 * other code shows the no-records toast. The progress bar is hidden in every case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultCode = msg.getData().getString("resultCode");
			if (resultCode.equals("00")) {
				// A new adapter is built for each result and reads myCheckItemCollection, which
				// takes the worker's rows here, on the main thread.
				myCheckItemCollection.clear();
				// msg.obj is always set when the code is "00", because the worker assigns it
				// before it checks the code. If no row passes the filter, the list is left empty
				// and no toast is shown.
				myCheckItemCollection.addAll((ArrayList<checkitem>) msg.obj);
				myViewAdapter adapter = new myViewAdapter();
				lv_expcheck.setAdapter(adapter);
				lv_expcheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bundle bl = new Bundle();
						// arg2 is the row's position in myCheckItemCollection, which is the same
						// list the adapter draws from, so each tap reads the row that was shown.
						bl.putString("id", myCheckItemCollection.get(arg2).id);
						bl.putString("reason",
								myCheckItemCollection.get(arg2).mapply_reason);
						bl.putString("cost",
								myCheckItemCollection.get(arg2).mapply_sum);
						bl.putString("need_time",
								myCheckItemCollection.get(arg2).mneed_time);
						bl.putString("status",
								myCheckItemCollection.get(arg2).status);
						bl.putString("people",
								myCheckItemCollection.get(arg2).mauthor);
						bl.putString("date",
								myCheckItemCollection.get(arg2).moper_time);
						startActivity(new Intent(FinanceExpCheckListActivity.this,
								FinanceExpApprovalActivity.class)
								.putExtras(bl));
					}
				});
			} else if (resultCode.equals("-1")) {
				Toast.makeText(FinanceExpCheckListActivity.this, "查询失败！",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FinanceExpCheckListActivity.this,
						"查询不到符合您查询条件的记录！", Toast.LENGTH_LONG).show();
			}
			pb.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_expcheck_list);
		mActivity = this;
		initview();
		// Read in onCreate, which completes before onResume, the first place that uses it.
		function_code = getIntent().getExtras().getString(
				"function_code");
	}

	@Override
	protected void onResume() {
		// Running the query on every resume refreshes the list after the approval screen finishes.
		financeQuery();
		super.onResume();
	}

	private void initview() {
		lv_expcheck = (ListView) findViewById(R.id.lv_expapply_list);
		findViewById(R.id.btn_back).setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
	}

	private void financeQuery() {
		pb.setVisibility(View.VISIBLE);
		// Cleared before each query so rows from the previous load are not added twice; the old
		// adapter is let go first, as the handler builds a new one for the result.
		lv_expcheck.setAdapter(null);
		myCheckItemCollection.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_query");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					// Only function_code carries a value, as Base64 of its GB2312 bytes. The other
					// filters are sent empty, and status is the Base64 of zero bytes.
					paras.put("function_code", JavaBase64.encode(
							function_code.getBytes("gb2312"), 0,
							function_code.getBytes("gb2312").length));
					paras.put("id", "");
					paras.put("start_time", "");
					paras.put("end_time", "");
					paras.put("employee_name", "");
					String power_code = ((pubApplication) getApplication())
							.getPowerCode();
					String powerflag_ghgl = ((pubApplication) getApplication())
							.getPowerflagGhgl();
					paras.put("status",
							JavaBase64.encode("".getBytes("gb2312"), 0,
									"".getBytes("gb2312").length));
					String strRet = new HttpCommunication().communication(
							"ServerServlet", paras, 10 * 1000);
					JSONObject json = new JSONObject(strRet);
					// Unlike the approval response, resultCode here sits at the top level, and the
					// rows sit under "lnwq_finance_query".
					String resultCode = json.getString("resultCode");
					ArrayList<checkitem> rows = new ArrayList<checkitem>();
					msg.obj = rows;
					if (resultCode.equals("00")) {
						JSONArray jArray = json
								.getJSONArray("lnwq_finance_query");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							// The constructor does not take status, so every field is filled from
							// the JSON below.
							checkitem item = new checkitem("", "", "", "", "",
									"");
							try {
								item.id = obj.getString("id");
								item.mapply_reason = obj
										.getString("apply_reason");
								item.mapply_sum = obj.getString("apply_sum");
								item.mneed_time = obj.getString("need_time");
								item.mauthor = obj.getString("employee_name");
								item.moper_time = obj.getString("oper_date");
								item.status = obj.getString("status_name");
								// Keeps a row only for these pairs: status "a1" with power_code
								// "500"; "b1" with power_code "800" and powerflag_ghgl "500"; "c1"
								// with both codes "800". Other rows are dropped.
								if ((obj.getString("status").equals("a1") && power_code
										.equals("500"))
										|| (obj.getString("status").equals("b1")
												&& power_code.equals("800") && powerflag_ghgl
													.equals("500"))
										|| (obj.getString("status").equals("c1")
												&& power_code.equals("800") && powerflag_ghgl
													.equals("800"))) {
									rows.add(item);
								}
							} finally {
								// Runs after every row, and also when a getString call throws for
								// a missing key. That exception then reaches the outer catch, so
								// one bad row turns the whole query into "-1".
								System.gc();
							}
						}
					}
					bl.putString("resultCode", resultCode);
				} catch (Exception e) {
					e.printStackTrace();
					bl.putString("resultCode", "-1");
				}
				msg.setData(bl);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Inserts separators only into 14-character values, for example "12345678901234" becomes
	 * "1234-56-78 90:12:34". Values of any other length, including "null", come back unchanged.
	 */
	private String stringtodate(String time) {
		if (time.length() == 14) {
			StringBuffer buf = new StringBuffer();
			buf.append(time.substring(0, 4)).append("-")
					.append(time.substring(4, 6)).append("-")
					.append(time.substring(6, 8)).append(" ")
					.append(time.substring(8, 10)).append(":")
					.append(time.substring(10, 12)).append(":")
					.append(time.substring(12, 14));
			time = buf.toString();
		}
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}

	}

	static class ViewHolder {
		TextView apply_reason;
		TextView apply_sum;
		TextView oper_time;
		TextView need_time;
		TextView author;
	}

	class checkitem {
		String id;
		String mapply_reason;
		String mapply_sum;
		String mneed_time;
		String mauthor;
		String moper_time;
		String status;

		checkitem(String id, String apply_reason, String apply_sum,
				String need_time, String author, String oper_time) {
			this.id = id;
			this.mapply_reason = apply_reason;
			this.mapply_sum = apply_sum;
			this.mneed_time = need_time;
			this.mauthor = author;
			this.moper_time = oper_time;
		}

	}

	/**
	 * getItem and getItemId return placeholders. Both getView and the click listener index
	 * myCheckItemCollection by position directly.
	 */
	class myViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return myCheckItemCollection.size();
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each new row view gets a ViewHolder stored in its tag, so recycled views skip
			// findViewById. The inflater is fetched from mActivity on first use and then reused.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) mActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(
						R.layout.finance_expcheck_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.apply_reason = (TextView) convertView
						.findViewById(R.id.txt_apply_reason);
				viewHolder.apply_sum = (TextView) convertView
						.findViewById(R.id.apply_sum);
				viewHolder.need_time = (TextView) convertView
						.findViewById(R.id.need_time);
				viewHolder.author = (TextView) convertView
						.findViewById(R.id.apply_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.apply_reason
					.setText(myCheckItemCollection.get(position).mapply_reason);
			viewHolder.apply_sum.setText(myCheckItemCollection.get(position).mapply_sum);
			// A need time of "null" makes its view INVISIBLE, which still keeps the row's layout
			// space.
			if (stringtodate(
					myCheckItemCollection.get(position).mneed_time).equals(
					"null")) {
				viewHolder.need_time.setVisibility(View.INVISIBLE);
			} else {
				// recycled rows may have been hidden for an earlier item
				viewHolder.need_time.setVisibility(View.VISIBLE);
				viewHolder.need_time.setText("需要时间："
						+ stringtodate(myCheckItemCollection
								.get(position).mneed_time));
			}
			viewHolder.author.setText(myCheckItemCollection.get(position).mauthor);
			return convertView;
		}

	}

}
