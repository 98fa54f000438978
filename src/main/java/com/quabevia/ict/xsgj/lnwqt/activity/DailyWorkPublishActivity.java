/*
 * Lets the user write a daily work report (title and content) and submit it to the server. A click
 * with both fields filled shows a progress dialog and starts a worker thread. The thread sends a
 * "message_add" request to "ServerServlet" and parses the JSON reply. It packs resultCode and
 * resultMsg into a Message for mHandler, which runs on the main thread. The handler shows a toast,
 * closes the screen on "00" and dismisses the dialog, so the click handler must create myDialog
 * before the thread starts.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 日常工作日报发表
 */
@SuppressLint("HandlerLeak")
public class DailyWorkPublishActivity extends Activity{
	
	/**
	 * Preferences file where the logged-in "username" is read from; DocListActivity reads the same
	 * file name.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private ImageButton btn_back;
	private TextView title_name;
	/**
	 * Recreated on each accepted submit click and dismissed in handleMessage after every result,
	 * success or failure.
	 */
	private Dialog myDialog;
	private Button dailypublish_ok;
	private String flag="";
	private EditText daily_name;
	private EditText daily_content;
	private pubApplication application;

	/**
	 * Message tag for the submit result; handleMessage only reacts to this value.
	 */
	private final int LOAD_SUBMIT = 0;//提交
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dailywork_publishlayout);
        
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        title_name = (TextView) this.findViewById(R.id.title_name);
        title_name.setText(this.getResources().getString(R.string.menu_daily_work));
        dailypublish_ok = (Button) findViewById(R.id.btn_dailypublish);
        daily_name = (EditText) findViewById(R.id.workdaily_title);
        daily_content = (EditText) findViewById(R.id.workdaily_content);
        btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
        
        dailypublish_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, but the text is not trimmed, so a single space
				// passes this check.
				if(!"".equals(daily_name.getText().toString()) && !"".equals(daily_content.getText().toString()))
				{
					 //活动初始化进度条dialog信息
					 myDialog=MyProgressDialog.createLoadingDialog(DailyWorkPublishActivity.this, "正在提交工作日报");
					 // The back key can close the dialog, but the worker thread keeps running and
					 // handleMessage still handles its result.
					 myDialog.setCancelable(true);//dialog使得返回键生效
					 myDialog.show();
					 LoadSubmitThread();
				}else
				{
					Toast.makeText(DailyWorkPublishActivity.this, "请填写数据完整", Toast.LENGTH_LONG).show();
				}
				
				
			}
		});

		
	}
	
	protected void LoadSubmitThread() {
		Thread mThread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						
						Message msg = new Message();
						Bundle bundle = new Bundle();
						try {

							// Set before any work that can throw, so a failure still reaches the
							// LOAD_SUBMIT case in the handler.
							msg.what = LOAD_SUBMIT;
							//标题
							String title = daily_name.getText().toString();
							//内容
							String content = daily_content.getText().toString();
							
							// Fixed value sent with every report, encoded the same way as the
							// other fields.
							String up_type = "b";
							
							Hashtable<String, String> paras = new Hashtable<String, String>();
							paras.put("functiontype", "message_add");
							
							SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
							String session_username = sp.getString("username", "");
							// Sent as plain text, not Base64, and as an empty string when no
							// username is stored; every field put after it is converted to GB2312
							// bytes and then Base64-encoded.
							paras.put("session_username", session_username);
							//工单业务code
							paras.put("function_code", JavaBase64.encode("2931".getBytes("gb2312"), 0, "2931".getBytes("gb2312").length)); 
							//标题
							paras.put("title", JavaBase64.encode(title.getBytes("gb2312"), 0, title.getBytes("gb2312").length)); 
							//内容
							paras.put("content", JavaBase64.encode(content.getBytes("gb2312"), 0, content.getBytes("gb2312").length)); 
							// Each encoded field turns the whole GB2312 byte array into Base64,
							// from offset 0 to its full length; "b" is one byte.
							paras.put("up_type", JavaBase64.encode(up_type.getBytes("gb2312"), 0, up_type.getBytes("gb2312").length)); 
							HttpCommunication httpCommunication = new HttpCommunication();
							// The timeout is 10000, which the trailing comment gives as ten
							// seconds; the reply must be JSON holding a "message_add" entry.
							String strRet = httpCommunication.communicationForJavaServlet(
								"ServerServlet", paras, 10000);//10秒
							JSONObject json = new JSONObject(strRet);
							// getString returns the entry as text, which is parsed again, so this
							// works whether the server nests an object or sends a JSON string.
							JSONObject message_add = new JSONObject(json
									.getString("message_add"));

							String resultCode = message_add
									.getString("resultCode");
							String resultMsg = message_add
									.getString("resultMsg");
							bundle.putString("resultCode", resultCode);
							bundle.putString("resultMsg", resultMsg);
							msg.setData(bundle);
						} catch (Exception e) {
							// Any exception (encoding, network, parsing, missing key) becomes code
							// "-1", and its message may be null.
							bundle.putString("resultCode", "-1");
							bundle.putString("resultMsg",e.getMessage()); 
							msg.setData(bundle);
						}
						// 消息发送至Handler
						mHandler.sendMessage(msg);
					}
				});
		mThread.setPriority(9);// 线程优先级
		mThread.start();
		
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			
			switch (msg.what) {
				//提交处理
				case LOAD_SUBMIT:
					// Only "00" counts as success and shows the server's message. Any other code
					// shows the generic network-failure text, and the server's resultMsg is
					// dropped.
					if ("00".equals(resultCode)) {
						//提示成功
						Toast.makeText(DailyWorkPublishActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
						//关闭页面
						finish();
					} else {
						//提示失败
						Toast.makeText(DailyWorkPublishActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT)
						.show();
						
					}
					// Leaving the switch runs the dismiss below for every message, whatever its
					// code.
					break;
			}
			// 关闭dialog
			myDialog.dismiss();
			
		}};
}
