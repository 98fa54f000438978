/*
 * Publishes a company notice made of a title and a content. When both fields are filled in,
 * tapping publish shows a cancelable loading dialog and starts a worker thread. The worker posts
 * functiontype addnotice, the session username and the two fields, each Base64 of its GB2312
 * bytes, to ServerServlet. It turns the reply's "addnotice" object, or any exception, into a
 * resultCode/resultMsg bundle and hands it to mHandler. mHandler runs on the main thread, shows a
 * toast, dismisses the dialog, and finishes the screen only when the code is "00". myDialog is set
 * before the worker starts, and the handler relies on that.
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

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 发布公告: a title and a content, sent with functiontype addnotice.
 */
@SuppressLint("HandlerLeak")
public class CompanyPublishActivity extends Activity {

	/**
	 * SharedPreferences file that holds the logged-in username under "username"; if there is none,
	 * an empty string is sent.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private ImageButton btn_back;
	private TextView title_name;
	private Button btn_publish;
	private EditText notice_title;
	private EditText notice_content;
	private Dialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_publish);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_publish_notice));
		btn_publish = (Button) findViewById(R.id.btn_publish);
		notice_title = (EditText) findViewById(R.id.notice_title);
		notice_content = (EditText) findViewById(R.id.notice_content);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; text made only of spaces still passes.
				if (!"".equals(notice_title.getText().toString()) && !"".equals(notice_content.getText().toString())) {
					myDialog = MyProgressDialog.createLoadingDialog(CompanyPublishActivity.this, "正在发布公告");
					// With a cancelable dialog the user can close it with back while the request
					// is still running; the reply is handled all the same.
					myDialog.setCancelable(true);
					myDialog.show();
					LoadSubmitThread();
				} else {
					Toast.makeText(CompanyPublishActivity.this, "请填写数据完整", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void LoadSubmitThread() {
		// Both texts are read on the main thread before the worker starts, so the worker never
		// touches the EditTexts.
		final String title = notice_title.getText().toString();
		final String content = notice_content.getText().toString();
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "addnotice");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					paras.put("session_username", sp.getString("username", ""));
					// The text is encoded to GB2312 twice, once for the bytes and once for the
					// length. A checked encoding exception from getBytes lands in the catch below
					// like any other failure.
					paras.put("title", JavaBase64.encode(title.getBytes("gb2312"), 0, title.getBytes("gb2312").length));
					paras.put("content", JavaBase64.encode(content.getBytes("gb2312"), 0, content.getBytes("gb2312").length));
					// The 10 * 1000 value is milliseconds, used as both the connect and the read
					// timeout.
					String strRet = new HttpCommunication().communication("ServerServlet", paras, 10 * 1000);
					// The reply must be JSON with an "addnotice" object holding resultCode and
					// resultMsg; a missing key throws and becomes code "-1".
					JSONObject addnotice = new JSONObject(strRet).getJSONObject("addnotice");
					bundle.putString("resultCode", addnotice.getString("resultCode"));
					bundle.putString("resultMsg", addnotice.getString("resultMsg"));
				} catch (Exception e) {
					// "-1" never equals "00", so every failure takes the failure toast;
					// e.getMessage() may be null.
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
				}
				msg.setData(bundle);
				// mHandler was created on the main thread together with the activity, so
				// handleMessage runs there and may touch views.
				mHandler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only "00" counts as success: the server's message is shown and the screen closes.
			// Any other code shows a fixed network-failure text, and the server's message is not
			// shown.
			if ("00".equals(bundle.getString("resultCode"))) {
				Toast.makeText(CompanyPublishActivity.this, bundle.getString("resultMsg"), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(CompanyPublishActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on both the success and the failure path.
			myDialog.dismiss();
		}
	};
}
