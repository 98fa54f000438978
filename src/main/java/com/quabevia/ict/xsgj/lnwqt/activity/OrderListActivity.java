/*
 * Shows a paged list of orders filtered by the type, user, department and date range passed in by
 * the launching intent. onCreate reads those extras and wires the list view, adapter and
 * listeners, and each onResume shows a non-cancelable loading dialog and calls query. query asks
 * the servlet for page cur_page on a worker thread and posts the parsed rows with the result code
 * to mHandler. On the main thread, mHandler appends the rows to list, refreshes the adapter and
 * tells the list view whether more pages remain. Pull-to-refresh clears list and restarts from
 * page 1, while load-more requests the next page.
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

import com.quabevia.ict.xsgj.lnwqt.adapter.OrderListAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;
import com.quabevia.ict.xsgj.lnwqt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener{

	private RefreshListView listView;
	private OrderListAdapter adapter;
	/**
	 * Shared with the adapter. Rows are appended only in mHandler and removed only in OnRefresh.
	 */
	private ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private TextView title_name;
	private ImageButton btn_back;
	/**
	 * Advanced on the worker thread once every row of a page has parsed, before the result code is
	 * read.
	 */
	private int cur_page=1;//当前页数。
	/**
	 * Sent as pageSize. A page returning fewer rows than this marks the end of the data.
	 */
	private static final int PAGE_SIZE = 10;//查询每次查询的数据行数。
	private static final int LOAD_SUBMIT = 3;
	/**
	 * Preferences file from which query reads the stored username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	
	// 通信的等待框
	private Dialog myDialog;
		
	//传递参数
	private String order_type;
	/**
	 * These filters are set once in onCreate. query Base64-encodes each one, so a null extra makes
	 * getBytes throw, and the failure is reported as result code "-1".
	 */
	private String user_id;
	private String department_id;
	private String begin_date;
	private String end_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText("订单列表");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
				
			}
		});
		listView=(RefreshListView) findViewById(R.id.order_list_refreshlistview);
		adapter=new OrderListAdapter(OrderListActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		        Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
		        //把所有参数传递给intent
		        intent.putExtra("map", list.get(position-1));
		        intent.putExtra("order_type", order_type);
		        startActivity(intent);
		        finish();
				
			}
		});
		
		// getExtras() is used without a null check, so this activity must be started with these
		// string extras.
		Bundle bl=getIntent().getExtras();
		order_type=bl.getString("order_type");
		user_id=bl.getString("user_id");
		department_id=bl.getString("department_id");
		begin_date=bl.getString("begin_date");
		end_date=bl.getString("end_date");
	}

	@Override
	public void OnLoadMore() {
		// Fetches cur_page, which the last parsed page has already advanced.
		query();
	}

	@Override
	public void OnRefresh() {
		// Clearing before the query empties the screen while page 1 is fetched again.
		list.clear();
		adapter.refresh(list);
		cur_page=1;
		query();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is built on every resume. It stays up until mHandler handles the result.
		myDialog = MyProgressDialog.createLoadingDialog(this, "查询中,请稍候...");	
		myDialog.setCancelable(false);
		myDialog.show();
		query();
	}

	/**
	 * 查询方法
	 */
	protected void query(){
		
		// The request runs off the main thread because Android rejects network calls there.
		// Results reach the UI only through mHandler.
		Thread mThread = new Thread(new Runnable()
		{
			public void run()
			{
				Message msg = new Message();
				Bundle bl = new Bundle();
				try
				{
					msg.what = LOAD_SUBMIT;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryOrdermsgs");//网络后台，选择方法，具体查看网络后台方法！
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);   
					String session_username=settings.getString("username", "");
					paras.put("session_username",session_username );
					// Each value is turned into its gb2312 bytes and then Base64-encoded over its
					// full length. An encoding error lands in the catch below.
					paras.put("order_type",JavaBase64.encode(order_type.getBytes("gb2312"), 0, order_type.getBytes("gb2312").length));
					paras.put("department_id",JavaBase64.encode(department_id.getBytes("gb2312"), 0, department_id.getBytes("gb2312").length));
					paras.put("user_id",JavaBase64.encode(user_id.getBytes("gb2312"), 0, user_id.getBytes("gb2312").length));
					paras.put("function_code",JavaBase64.encode( "3118".getBytes("gb2312"), 0, "3118".getBytes("gb2312").length));
					paras.put("begin_date",JavaBase64.encode(begin_date.getBytes("gb2312"), 0, begin_date.getBytes("gb2312").length));
					paras.put("end_date",JavaBase64.encode( end_date.getBytes("gb2312"), 0, end_date.getBytes("gb2312").length));			
					paras.put("pageInt",JavaBase64.encode(String.valueOf(cur_page).getBytes("gb2312"), 0,String.valueOf(cur_page).getBytes("gb2312").length));
					paras.put("pageSize",JavaBase64.encode(String.valueOf(PAGE_SIZE).getBytes("gb2312"), 0,String.valueOf(PAGE_SIZE).getBytes("gb2312").length));
					// Blocks this worker thread until the servlet answers or the call throws.
					String strRet = new HttpCommunication().communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray queryOrdermsgs = json.getJSONArray("queryOrdermsgs");
					ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					msg.obj = rows;

					// Rows are gathered on this worker thread; they join list in the handler, on the
					// main thread, before refresh.
					for(int i=0;i<queryOrdermsgs.length();i++){
						JSONObject obj = queryOrdermsgs.getJSONObject(i);//保存多个表的第i个内容;
						HashMap<String, String> item = new HashMap<String, String>();
						
						try
						{
							// A row missing any of these keys makes getString throw, ending the
							// loop; the page's rows gathered before it are dropped and the result
							// code becomes "-1".
							item.put("id", obj.getString("id"));
							item.put("product_name", obj.getString("product_name"));
							item.put("product_standard_name", obj.getString("product_standard_name"));
							item.put("price", obj.getString("price"));
							item.put("order_number", obj.getString("order_number"));
							item.put("unit", obj.getString("unit"));
							item.put("item_name", obj.getString("item_name"));
							item.put("order_remark", obj.getString("order_remark"));
							item.put("employee_name", obj.getString("employee_name"));
							item.put("department_name", obj.getString("department_name"));
							item.put("oper_addr", obj.getString("oper_addr"));
							item.put("oper_date", obj.getString("oper_date"));

							rows.add(item);
						}
						
						finally
						{
							System.gc();
						}
					}
					cur_page++;
					// Example: 7 rows with PAGE_SIZE 10 give true. Exactly 10 rows give false, so
					// the next load-more fetches a page that comes back shorter.
					bl.putBoolean("isStop", queryOrdermsgs.length() < PAGE_SIZE);
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				}
				catch (Exception e)
				{
					// msg.what is already LOAD_SUBMIT here. msg.obj may hold a partial page, but
					// the handler reads it only on "00".
					bl.putString("resultCode","-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}

				mHandler.sendMessage(msg);
			}
			
		});
		mThread.setPriority(Thread.MAX_PRIORITY - 1);
		mThread.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so messages
	 * run on the main thread, where list and views may be changed.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what)
			{
				case LOAD_SUBMIT:
					// Only "00" refreshes the list; any other code shows a toast.
					if (resultCode != null && "00".equals(resultCode)){
						// 刷新适配器
						list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
						adapter.refresh(list);
						// 是否查询到底
						boolean isStop = msg.getData().getBoolean("isStop");
						if(isStop){
							listView.onLoadMoreComplete(true); //全部加载完毕；
						}else{
							listView.onLoadMoreComplete(false); //还有数据等待下次加载；
						}
						listView.onRefreshComplete();
					} else if(resultCode != null && "01".equals(resultCode)) {
						Toast.makeText(OrderListActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OrderListActivity.this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
					}
					// A failed page ends the refresh and load-more states too, so either can be tried again.
					if (!"00".equals(resultCode)) {
						listView.onRefreshComplete();
						listView.onLoadMoreComplete(false);
					}
					// Dismissed after every result, success or failure. The null check covers a
					// message arriving before any dialog was created.
					if(myDialog!=null){
						myDialog.dismiss();
					}
					break;
			}
		}
	};

}
