/*
 * A menu for daily work. The publish tile opens DailyWorkPublishActivity and the query tile opens
 * DailyWorkInquireActivity. A Handler built in the constructor reacts to result messages carrying
 * "resultCode" and "resultMsg". On success with a message of the LOAD_COMPANY_NOTICE kind, it
 * forwards the received bundle, plus a menu name, to DailyWorkInquireActivity. The Handler relies
 * on menuname and myDialog, which are set outside the constructor.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DailyWorkActivity extends Activity {

	private ImageButton btn_back;
	private LinearLayout create_dailywork_publish;
	private LinearLayout create_dailywork_read;
	private TextView title_name;
	private Dialog myDialog;
	/**
	 * The msg.what value that the handler routes to the company-notice branch.
	 */
	private final int LOAD_COMPANY_NOTICE=1;
	private Handler mHandler;
	private String[] menuname;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailywork);
        
        findViews();
	}
	
	public DailyWorkActivity(){
		// The Handler is created with no Looper argument, so it binds to the thread that
		// constructs the activity (the main thread), and handleMessage runs there.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){ 
				Bundle bundle = msg.getData();
		        String resultCode = bundle.getString("resultCode");
		        String resultMsg = bundle.getString("resultMsg");
		        // Putting the constant first means a missing resultCode (null) falls through to
		        // the failure toast instead of throwing.
		        if("00".equals(resultCode)){
		        	// A success reply whose text contains the "no notice" resource string is only
		        	// shown as a toast, and no screen is opened.
		        	if(resultMsg.contains(getResources().getString(R.string.lb_notice_no))){
		        		Toast.makeText(DailyWorkActivity.this, resultMsg, Toast.LENGTH_LONG).show();
		        	}else{
		        		switch(msg.what){
			        	//点击公司公告按钮
			        	case LOAD_COMPANY_NOTICE:
			        		Intent intent=new Intent();
			        		// Reuses the incoming bundle as the extras, so resultCode and
			        		// resultMsg travel along with "name". menuname must have at least four
			        		// entries.
			        		bundle.putString("name", menuname[3]);
			        		intent.putExtras(bundle);
			        		intent.setClass(DailyWorkActivity.this, DailyWorkInquireActivity.class);
			        		startActivity(intent);
			        	break;
		        		}
		        	}
		        }else{
		        	Toast.makeText(DailyWorkActivity.this, "加载失败,请重试", Toast.LENGTH_LONG).show();
		        }
		        // Runs after every branch, so myDialog must already be assigned whenever a message
		        // arrives.
		        myDialog.dismiss();		        
			}
		};
	}
	
	/**
	 * 获取页面控件
	 */
	private void findViews() {
		// Loaded here in onCreate so the array is ready before the handler reads menuname[3].
		menuname = getResources().getStringArray(R.array.menu_name);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);	
		title_name.setText(getResources().getString(R.string.menu_daily_work));
		create_dailywork_publish = (LinearLayout) findViewById(R.id.create_dailywork_publish);
		create_dailywork_read = (LinearLayout) findViewById(R.id.create_dailywork_read);
		//返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DailyWorkActivity.this.finish();
			}
		});
		//发表
		create_dailywork_publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(DailyWorkActivity.this, DailyWorkPublishActivity.class);
				startActivity(intent);
			}
		});
		//查询
		create_dailywork_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are passed, so the inquiry screen starts from its own defaults.
				Intent intent=new Intent();
				intent.setClass(DailyWorkActivity.this, DailyWorkInquireActivity.class);
				startActivity(intent);
			}
		});
		
	}	
	
	/**
	 * onResume and onPause only call through to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
