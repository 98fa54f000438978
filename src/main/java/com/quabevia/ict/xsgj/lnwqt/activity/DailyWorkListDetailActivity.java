/*
 * Shows the daily-work messages that match the criteria in the intent extras. onCreate calls
 * getMessageCollectList, which shows a progress bar and starts a worker thread. The thread calls
 * the server's "ServerServlet", turns each JSON item into a MsgData in the shared list, and posts
 * a resultCode to mHandler. On the main thread, the handler binds the list to the ListView on "00"
 * and shows a toast for any other code. The progress bar is hidden in every case. The list is
 * written only by the worker, before the message is sent, and is read only after that message
 * arrives.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.DailyWorkDetailsAdapter;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyWorkListDetailActivity extends Activity {
	private ProgressBar pb;
	/**
	 * Filled on the worker thread and handed to the adapter on the main thread once the result
	 * message arrives.
	 */
	private ArrayList<MsgData> list=new ArrayList<MsgData>();
	private ListView lv;
	/**
	 * The SharedPreferences file that the session user name is read from.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailywork_list);
		initWidgets();
		// The extras must be present, as DailyWorkInquireActivity always supplies them. A null
		// bundle would throw here.
		Bundle bl=this.getIntent().getExtras();
		//获取日志列表
		getMessageCollectList(bl.getString("start"),bl.getString("end"),bl.getString("dep_id"),
				bl.getString("employee"),bl.getString("title"));
	}
	
	private void initWidgets(){
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DailyWorkListDetailActivity.this.finish();
			}
		});
		
		lv=(ListView)findViewById(R.id.lv_dailywork_details_list);
		pb=(ProgressBar)findViewById(R.id.pb_dailywork_details_loading);
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper and may update
	 * views in handleMessage.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			String resultCode=msg.getData().getString("resultCode");
			// "-1" means the request or its parsing failed, and any other code besides "00" is
			// treated as "no matching records".
			if(resultCode.equals("00")){
				DailyWorkDetailsAdapter adapter=new DailyWorkDetailsAdapter(DailyWorkListDetailActivity.this,list);
				lv.setAdapter(adapter);
			}else if(resultCode.equals("-1")){
				Toast.makeText(DailyWorkListDetailActivity.this, "查询失败！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(DailyWorkListDetailActivity.this, "查询不到符合您查询条件的记录！", Toast.LENGTH_LONG).show();
			}
			pb.setVisibility(View.GONE);
		}
	};
	
	//获取消息收集列表
	private void getMessageCollectList(final String start,final String end,final String dep_id,
			final String employee,final String title){
		    // Shown before the thread starts and hidden only by mHandler, so every path through
		    // run() must send a message.
		    pb.setVisibility(View.VISIBLE);
			Thread mThread =new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				Bundle bundle = new Bundle();
				Hashtable<String, String> paras=new Hashtable<String, String>();
				String strRet;
				try{
					// "functiontype" and "session_username" are sent as plain text, while the
					// remaining values are first turned into gb2312 bytes and passed in full
					// (offset 0, full length) to JavaBase64.encode.
					paras.put("functiontype", "message_query");
					
					// The session user name comes from the stored preferences, with "" if none was
					// saved. It is not taken from the "employee" extra.
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);

					paras.put("function_code",JavaBase64.encode("2931".getBytes("gb2312"),0,"2931".getBytes("gb2312").length));
					paras.put("begin_date",JavaBase64.encode(start.getBytes("gb2312"),0,start.getBytes("gb2312").length));
					paras.put("end_date", JavaBase64.encode(end.getBytes("gb2312"),0,end.getBytes("gb2312").length));
					paras.put("title", JavaBase64.encode(title.getBytes("gb2312"),0,title.getBytes("gb2312").length));
					HttpCommunication httpCom=new HttpCommunication();
					strRet=httpCom.communicationForJavaServlet("ServerServlet", paras,10000);
					JSONObject json=new  JSONObject(strRet);
					String resultCode=json.getString("resultCode");
					if(resultCode.equals("00")){
						JSONArray jArray=json.getJSONArray("message_query");
						for(int i=0;i<jArray.length();i++){
							JSONObject obj=jArray.getJSONObject(i);
							MsgData item=new MsgData();
							try{
								// org.json getString returns the text "null" for a JSON null, so a
								// null title or content is shown as an empty string.
								if("null".equals(obj.getString("title"))){
									item.title="";
								}else{
									item.title=obj.getString("title");
								}
								if("null".equals(obj.getString("content"))){
									item.content="";
								}else{
									item.content=obj.getString("content");
								}								
								// A missing key throws inside this inner try, so that one item is
								// left out, and the loop goes on to the next item.
								item.operator=obj.getString("employee_name");
								item.depart=obj.getString("department_name");
								item.oper_date=obj.getString("oper_date");
								list.add(item);
							}catch(Exception e){
								e.printStackTrace();
								bundle.putString("resultCode", "-1");
							}finally{
								System.gc();
							}
						}
					}
					// Passes on the server's own code. Only "00" leads to the adapter being bound.
					bundle.putString("resultCode", resultCode);
				}catch(Exception e){
					e.printStackTrace();
					bundle.putString("resultCode", "-1");
				}
				msg.setData(bundle);
				// Sends the result to the main thread, where mHandler reads resultCode from the
				// bundle.
				mHandler.sendMessage(msg);
			}
		});
		mThread.start();
	}
	
	/**
	 * One log entry for the adapter: a title, content, the employee and department names, and the
	 * operation date, each copied as text from the JSON item.
	 */
	public class MsgData{
		public String title;
		public String content;
		public String operator;
		public String oper_date;
		public String depart;
	}
}
