/*
 * Shows a paged list of customers matching the name and date range received as intent extras, and
 * opens CustomerDetailActivity for a tapped row. query fetches one page on a worker thread and
 * hands the parsed rows to mHandler, which appends them on the main thread to list, the same
 * ArrayList the adapter was built with. Pull-to-refresh clears list and restarts at page 1, and
 * load-more requests the next cur_page. onResume runs a refresh behind a non-cancelable dialog, so
 * the list is rebuilt each time the screen returns, for example after an edit.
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

import com.quabevia.ict.xsgj.lnwqt.adapter.CustomerListAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户列表
 */
public class CustomerListActivity extends Activity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener{
	
	/**
	 * Preferences file holding the username sent as session_username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private static final int LOAD_SUBMIT = 3;
	/**
	 * Rows asked for per page, and also the threshold below which no further page is assumed.
	 */
	private static final int PAGE_SIZE = 10;

	private ImageButton btn_back;
	private TextView title_name;
	private RefreshListView listView;//列表
	private CustomerListAdapter adapter;
	
	private Dialog myDialog;
	private ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	
	private String item_name="";//客户名称
	private String begin_date="";//查询开始日期
	private String end_date="";//查询结束日期
	/**
	 * Page number starting at 1. It advances after each parsed reply and is reset to 1 by
	 * pull-to-refresh and on every resume.
	 */
	private int cur_page=1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_list);
		
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		title_name=(TextView) findViewById(R.id.title_name);
        title_name.setText("客户列表");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CustomerListActivity.this.finish();
			}
		});
		
		listView=(RefreshListView) findViewById(R.id.customer_plan_list_refreshlistview);
		adapter=new CustomerListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row keys map to the extras CustomerDetailActivity reads; the row's id travels as
				// jtxx_id.
				Intent intent=new Intent(CustomerListActivity.this, CustomerDetailActivity.class);
				intent.putExtra("jtxx_id", list.get(position-1).get("id"));//前面有个头部，所以选择项-1
				intent.putExtra("item_name", list.get(position-1).get("item_name"));
				intent.putExtra("item_link", list.get(position-1).get("item_link"));
				intent.putExtra("item_phone", list.get(position-1).get("item_phone"));
				intent.putExtra("address", list.get(position-1).get("address"));
				intent.putExtra("latitude", list.get(position-1).get("latitude"));
				intent.putExtra("longitude", list.get(position-1).get("longitude"));
				startActivity(intent);
			}
		});
		
		// The three filters are read once here; onResume runs after onCreate, so they are set
		// before the first query.
		Bundle bl=getIntent().getExtras();
		item_name=bl.getString("item_name");
		begin_date=bl.getString("begin_date");
		end_date=bl.getString("end_date");
	}
	
	@Override
	public void OnLoadMore() {
		// Fetches cur_page, which the previous successful reply already advanced.
		query();
	}

	@Override
	public void OnRefresh() {
		// The list is emptied and redrawn before the request, so a failed refresh leaves it empty.
		list.clear();
		adapter.refresh(list);
		cur_page=1;
		query();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog cannot be cancelled and is closed by mHandler once the page reply arrives.
		myDialog = MyProgressDialog.createLoadingDialog(CustomerListActivity.this,"查询中,请稍候...");
        myDialog.setCancelable(false);
        myDialog.show();
        OnRefresh();
	}
	
	protected void query() {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				Hashtable<String, String> paras;
				try {
					boolean isStop = false;
					msg.what = LOAD_SUBMIT;
					
					paras = new Hashtable<String, String>();
					paras.put("functiontype", "jtxx_query");
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);
					
					paras.put("item_name", JavaBase64.encode(item_name.getBytes("gb2312"), 0, item_name.getBytes("gb2312").length));
					paras.put("begin_date", JavaBase64.encode(begin_date.getBytes("gb2312"), 0, begin_date.getBytes("gb2312").length));
					paras.put("end_date", JavaBase64.encode(end_date.getBytes("gb2312"), 0, end_date.getBytes("gb2312").length));
					// Page number and size are Base64-encoded like the text filters; page 2, for
					// example, is sent as the encoding of the string "2".
					paras.put("pageInt", JavaBase64.encode(String.valueOf(cur_page).getBytes("gb2312"), 0, String.valueOf(cur_page).getBytes("gb2312").length));
					paras.put("pageSize",JavaBase64.encode(String.valueOf(PAGE_SIZE).getBytes("gb2312"), 0, String.valueOf(PAGE_SIZE).getBytes("gb2312").length));
					
					HttpCommunication mHttpCommunication = new HttpCommunication();
					String strRet = mHttpCommunication.communication("LnwqServlet",
							paras, 90000);
					JSONObject jsonobject = new JSONObject(strRet);
					// Unlike the update reply, rows sit in a top-level jtxx_query array, with
					// resultCode and resultMsg also at the top level.
					JSONArray jtxx_query = jsonobject.getJSONArray("jtxx_query"); 
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					msg.obj = rows;
					// Rows are gathered on the worker thread and join list in mHandler, on the main
					// thread, before refresh. A row missing any field throws and ends the loop.
					for(int i=0; i < jtxx_query.length(); i++){
						JSONObject obj = jtxx_query.getJSONObject(i);
						HashMap<String, String> item = new HashMap<String, String>();
						try {
							item.put("id", obj.getString("id"));
							item.put("item_name", obj.getString("item_name"));
							item.put("manager_id", obj.getString("manager_id"));
							item.put("item_link", obj.getString("item_link"));
							item.put("item_phone", obj.getString("item_phone"));
							item.put("user_id", obj.getString("user_id"));
							item.put("address", obj.getString("address"));
							item.put("latitude", obj.getString("latitude"));
							item.put("longitude", obj.getString("longitude"));
							item.put("manager_name", obj.getString("manager_name"));
							item.put("department_name", obj.getString("department_name"));
							item.put("user_name", obj.getString("user_name"));
							item.put("oper_date", obj.getString("oper_date"));
							rows.add(item);
						} finally {
							System.gc();
						}
					}
					
					// Reached only if every row parsed; an exception earlier leaves cur_page as it
					// was, so the next request repeats that page.
					cur_page++;
					// A short page ends paging: 7 rows with PAGE_SIZE 10 sets isStop, while
					// exactly 10 rows allows one more load, which may come back empty and then
					// stops.
					if(jtxx_query.length()<PAGE_SIZE){
						isStop=true;
					}
					bl.putBoolean("isStop", isStop);
					bl.putString("resultCode", jsonobject.getString("resultCode"));
					bl.putString("resultMsg", jsonobject.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					// Code -1 sends mHandler to the generic failure toast; msg.obj may hold some
					// rows but is read only for 00.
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
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {
			case LOAD_SUBMIT:
				// Only "00" updates the rows. Other codes show a toast.
				if (resultCode != null && "00".equals(resultCode)) {
					// Appends in place to the list the adapter holds, then refresh redraws it.
					list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					adapter.refresh(list);
					boolean isStop=msg.getData().getBoolean("isStop");
					// Passes the worker's isStop value straight to onLoadMoreComplete.
					if(isStop){
						listView.onLoadMoreComplete(true);
					}else{
						listView.onLoadMoreComplete(false);
					}
					listView.onRefreshComplete();
				}else if(resultCode != null && "01".equals(resultCode)){
					Toast.makeText(CustomerListActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CustomerListActivity.this,
							"可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT)
							.show();
				}
				// A failed page ends the refresh and load-more states too, so either can be tried again.
				if (!"00".equals(resultCode)) {
					listView.onRefreshComplete();
					listView.onLoadMoreComplete(false);
				}
				if (myDialog != null)
					myDialog.dismiss();
				break;
			}
		}

	};
}
