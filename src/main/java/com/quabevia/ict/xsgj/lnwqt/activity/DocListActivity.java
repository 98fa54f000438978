/*
 * Shows a paged list of documents that match a title and date range passed in the launching
 * intent's extras. query() runs on a worker thread and sends a "queryWdgl" request to
 * "LnwqServlet" for page cur_page with PAGE_SIZE rows. It turns each row into a map and posts the
 * rows to mHandler. The handler appends them to list, refreshes the adapter and tells
 * RefreshListView whether more pages remain. Pull-to-refresh clears list and resets cur_page to 1,
 * while load-more simply calls query() again and relies on the worker having advanced cur_page.
 * Tapping a row opens LoadUrlPageActivity with that row's id and fileurl.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.DocListAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocListActivity extends Activity implements RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {
    
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Rows asked per page, and also the end test: a page with fewer rows is the last. With 23
	 * matches the pages hold 10, 10 and 3, and the third stops load-more.
	 */
	private static final int PAGE_SIZE = 10;
	private ImageButton btn_back;
	private TextView title_name;
	private RefreshListView listView;
	private DocListAdapter adapter;
	private Dialog myDialog;
	private String item_name;
	private String begin_date;
	private String end_date;
	/**
	 * Same instance the adapter shows; it is changed only on the main thread, in the handler and
	 * in OnRefresh.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Page numbers start at 1. The worker advances it after a page parses fully, and OnRefresh
	 * resets it.
	 */
	private int cur_page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_list);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("资料列表");

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (RefreshListView) findViewById(R.id.doc_list_refreshlistview);
		adapter = new DocListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DocListActivity.this,
						LoadUrlPageActivity.class);
				// The clicked position is one more than the list index, so position 0 is treated
				// as not being a data row.
				intent.putExtra("id", list.get(position - 1).get("id"));
				intent.putExtra("url", list.get(position - 1).get("fileurl"));
                startActivity(intent);
			}
		});

		// The extras must be present, or bl is null and onCreate throws. A missing key leaves a
		// null field, which makes query() fail with code "-1".
		Bundle bl = this.getIntent().getExtras();
		item_name = bl.getString("title");
		begin_date = bl.getString("begin_date");
		end_date = bl.getString("end_date");

		// 活动初始化进度条dialog信息
		myDialog = MyProgressDialog.createLoadingDialog(DocListActivity.this,
				"查询中,请稍候...");
		// Not cancelable, so only handleMessage closes it once the first page's result arrives.
		myDialog.setCancelable(false);
		myDialog.show();
		query();
	}

	/**
	 * No dialog is shown here; the next page number comes from cur_page as the last successful
	 * load left it.
	 */
	@Override
	public void OnLoadMore() {
		query();
	}

	@Override
	public void OnRefresh() {
		// The old rows are cleared and shown as empty before page 1 is fetched again.
		list.clear();
		adapter.refresh(list);
		cur_page = 1;
		query();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Message tag for query results.
	 */
	private static final int LOAD_SUBMIT = 3;// 提交查询

	protected void query() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				Bundle bl = new Bundle();
				try {

					boolean isStop = false;
					// Set first so that an exception is still routed to the LOAD_SUBMIT case.
					msg.what = LOAD_SUBMIT;

					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryWdgl");

					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					paras.put("title", JavaBase64.encode(item_name.getBytes("gb2312"), 0,
									item_name.getBytes("gb2312").length));
					paras.put("function_code", JavaBase64.encode("3119".getBytes("gb2312"), 0, 
								"3119".getBytes("gb2312").length));
					paras.put("begin_date", JavaBase64.encode(begin_date.getBytes("gb2312"),
							            0, begin_date.getBytes("gb2312").length));
					paras.put("end_date", JavaBase64.encode(end_date.getBytes("gb2312"), 0,
								end_date.getBytes("gb2312").length));
					// cur_page is read when the request is built, so the number sent is the one
					// current at that moment.
					paras.put("pageInt", JavaBase64.encode(
							String.valueOf(cur_page).getBytes("gb2312"), 0,
							String.valueOf(cur_page).getBytes("gb2312").length));
					paras.put(
							"pageSize",
							JavaBase64.encode(String.valueOf(PAGE_SIZE)
									.getBytes("gb2312"), 0,
									String.valueOf(PAGE_SIZE).getBytes(
											"gb2312").length));
					HttpCommunication httpCommunication = new HttpCommunication();
					// Uses communication rather than communicationForJavaServlet, with a timeout
					// of 90000, which the trailing comment gives as ninety seconds.
					String strRet = httpCommunication.communication(
							"LnwqServlet", paras, 90000);// 90秒

					JSONObject json = new JSONObject(strRet);
					JSONArray queryWdgl = json.getJSONArray("queryWdgl");
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					// Attached before the loop; if parsing fails partway the list may be partial,
					// but the code is then "-1" and the handler ignores the rows.
					msg.obj = rows;

					for (int i = 0; i < queryWdgl.length(); i++) {
						JSONObject obj = queryWdgl.getJSONObject(i);
						HashMap<String, String> item = new HashMap<String, String>();
						// A missing field throws out of the loop. The whole page is dropped and
						// cur_page is not advanced, so the next load asks for it again.
						try {
							item.put("id", obj.getString("id"));
							item.put("title", obj.getString("title"));
							item.put("content", obj.getString("content"));
							item.put("fileurl", obj.getString("fileurl"));
							item.put("employee_name",
									obj.getString("employee_name"));
							item.put("department_name",
									obj.getString("department_name"));
							item.put("oper_date", obj.getString("oper_date"));

							rows.add(item);
						} finally {
							// Runs after every row, whether or not the row was added.
							System.gc();
						}
					}
					// Reached only when every row parsed, so a failed page is asked for again.
					cur_page++;
					// An empty page also counts as the last one.
					if (queryWdgl.length() < PAGE_SIZE)
						isStop = true;
					bl.putBoolean("isStop", isStop);
					// The top-level resultCode and resultMsg are read only after the rows; if
					// either is missing the whole result becomes "-1".
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				// 消息发送至Handler
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(9);// 线程优先级
		mThread.start();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");

			switch (msg.what) {
			// 提交处理
			case LOAD_SUBMIT:
				// On success the new rows are appended to what is already shown rather than
				// replacing it.
				if (resultCode != null && "00".equals(resultCode)) {
					list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					adapter.refresh(list);
					// true tells the list that no further pages exist; false keeps load-more
					// available.
					boolean isStop = msg.getData().getBoolean("isStop");
					if (isStop) {
						listView.onLoadMoreComplete(true);
					} else {
						listView.onLoadMoreComplete(false);
					}
					listView.onRefreshComplete();
				} else if (resultCode != null && "01".equals(resultCode)) {
					// "01" is shown with the server's own message; every other non-success code
					// gets the generic text.
					Toast.makeText(DocListActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DocListActivity.this, "可能是网络连接问题获取失败,请重试",
							Toast.LENGTH_SHORT).show();

				}
				// A failed page ends the refresh and load-more states too, so either can be tried again.
				if (!"00".equals(resultCode)) {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete(false);
				}
				// The dialog is shown only for the first load, and dismissing one that is already
				// closed has no effect, so this runs for every page.
				if (myDialog != null)
					myDialog.dismiss();
				break;
			}
		}
	};
}
