/*
 * Notice menu screen with two entries. "Publish" opens the publish screen directly. "Read" shows a
 * progress dialog and fetches the notice list on a background thread. The thread posts the outcome
 * to mHandler, which either reports that there are no notices or a failure, or opens the flip
 * screen with the fetched data. The handler always dismisses the dialog, which the click created
 * before the thread started.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 政企-公告 
 */
@SuppressLint("HandlerLeak") public class CompanyNoticeActivity extends Activity {
	
	private static final String PREFS_NAME = "MyUserInfo";
	
	private ImageButton btn_back;
	private TextView title_name;
	
	/**
	 * Menu titles loaded from resources; index 3 is passed as the "name" extra to the notice flip
	 * screen.
	 */
	private String[] menuname;
	
	private LinearLayout create_notice_publish; // 发布公告
	private LinearLayout create_notice_read;    // 查看公告
	private Dialog myDialog;
	
	// 加载公告列表
	private final int LOAD_COMPANY_NOTICE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_notice_activity);
		findViews();
	}
	
	private void findViews() {
		menuname = this.getResources().getStringArray(R.array.menu_name);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);				
		title_name.setText(getResources().getString(R.string.menu_notice));
		
		create_notice_publish = (LinearLayout) findViewById(R.id.create_notice_publish);
		create_notice_read = (LinearLayout) findViewById(R.id.create_notice_read);
	
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 发布公告
		create_notice_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompanyNoticeActivity.this, CompanyPublishActivity.class);
				startActivity(intent);  
			}
		});
		
		// 查看公告
		create_notice_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog = MyProgressDialog.createLoadingDialog(CompanyNoticeActivity.this, "正在加载数据");
				myDialog.setCancelable(true);
				myDialog.show();
				// The dialog is assigned before the thread starts, so mHandler finds it non-null
				// when the result arrives.
				LoadReadThread();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/** 读取数据线程 */
	private void LoadReadThread() {
		Thread mThread = new Thread(new Runnable() {
			/** 执行读取数据线程 */
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					msg.what = LOAD_COMPANY_NOTICE;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "getnotice");
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); // 获取登录用户名

					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);

					HttpCommunication hc = new HttpCommunication();
					// Requests "getnotice" from "ServerServlet" with a 10-second timeout;
					// resultCode and resultMsg are read from the top level of the reply.
					String strRet = hc.communication("ServerServlet", paras, 10 * 1000);
					JSONObject json = new JSONObject(strRet);

					// The raw reply string travels in the bundle, which mHandler forwards
					// unchanged as the flip screen's intent extras.
					bundle.putString("strRet", strRet);

					bundle.putString("resultCode", json.getString("resultCode"));
					bundle.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bundle);
				} catch (Exception e) {
					// Any exception becomes code "-1", which mHandler treats as a load failure.
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					msg.setData(bundle);
				}

				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(9);
		mThread.start();
	}

	
	/** 信息交互句柄 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		/** 处理信息 */
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");

			if ("00".equals(resultCode)) {
				// A "00" reply whose message contains the no-notice resource text only shows that
				// message; any other "00" reply opens the flip screen.
				if (resultMsg.contains(getResources().getString(R.string.lb_notice_no))) {
					Toast.makeText(CompanyNoticeActivity.this, resultMsg, Toast.LENGTH_LONG).show();
				} else {
					switch (msg.what) {
					case LOAD_COMPANY_NOTICE:
						Intent intent = new Intent();
						// The same bundle, holding strRet, resultCode and resultMsg, gains the
						// "name" entry and becomes the intent's extras.
						bundle.putString("name", CompanyNoticeActivity.this.menuname[3]);
						intent.putExtras(bundle);
						intent.setClass(CompanyNoticeActivity.this, CompanyNoticeFlipActivity.class);
						startActivity(intent);
						break;
					}
				}
			} else {
				Toast.makeText(CompanyNoticeActivity.this, "加载失败,请重试", Toast.LENGTH_LONG).show();
			}
			myDialog.dismiss();
		}
	};
	
}
