/*
 * Collects a reimbursement reason and amount, submits them to the server on a background thread,
 * and reports the outcome. The publish button checks that both fields have text, then
 * LoadSubmitThread shows a progress dialog and starts a worker that builds Base64-encoded request
 * parameters and posts them. The worker hands its result to mHandler in a Message bundle. The
 * handler runs on the main thread, shows a toast, closes the screen on success and dismisses the
 * dialog. myDialog is assigned before the worker starts, so it is already set when the handler
 * dismisses it.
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

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MultiChoicDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FinanceReimbApplyActivity extends Activity {
	/**
	 * The worker reads the logged-in "username" from this preferences file; a missing entry is
	 * sent as an empty string.
	 */
	private static final String PREFS_NAME = "MyUserInfo";// 喜好设置名
	/* 变量 */
	private ImageButton btn_back;
	private TextView title_name;
	private Button btn_publish, btn_need_time;
	private Dialog myDialog;
	private final int SUBMIT_COMPANY_NOTICE = 0x000;
	private final int LOAD_DEPARTMENT = 0x001;

	static final int DATE_DIALOG_START = 0;
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private EditText apply_reason, apply_sum;

	private StringBuffer stringBuffer_id;
	private List<String> mMultiDataList, mMultiDataList_id;
	private MultiChoicDialog mMultiChoicDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_reimbapply_layout);
		findViews();
	}

	/* ui */
	private void findViews() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name
				.setText(getResources().getString(R.string.menu_financereimburse_apply));
		apply_reason = (EditText) findViewById(R.id.et_apply_reason);
		apply_sum = (EditText) findViewById(R.id.et_apply_sum);

		/* 返回点击事件 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		// 发布按钮
		btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only exactly empty text is rejected; input made only of spaces passes and is
				// submitted.
				if ("".equals(apply_reason.getText().toString())
						|| "".equals(apply_sum.getText().toString()))
					Toast.makeText(FinanceReimbApplyActivity.this, "请填写完整信息",
							Toast.LENGTH_LONG).show();
				else {
					LoadSubmitThread(); // 开始提交报销申请
				}
			}

		});

	}

	/**
	 * The dialog can be cancelled, but that does not stop the worker; the handler still runs and
	 * dismisses the dialog when the reply or failure arrives.
	 */
	private void LoadSubmitThread() {
		// ProgressDialog
		myDialog = MyProgressDialog
				.createLoadingDialog(this, "正在提交报销申请");
		myDialog.setCancelable(true);
		myDialog.show();
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				Hashtable<String, String> paras = new Hashtable<String, String>();
				pubApplication application = (pubApplication) FinanceReimbApplyActivity.this
						.getApplication();
				// The status code sent with the application comes from the power code and the cwjl
				// flag: "100" gives "a1", and "500" gives "b1" with cwjl "1" or "c1" with cwjl
				// "0". Any other combination leaves status as the empty string, which is still
				// encoded and sent.
				String powerflag = application.getPowerCode();// 级别
				String cwjl = application.getCwjl();
				String status = "";
				if (powerflag.equals("100")) {
					status = "a1";
				} else if (powerflag.equals("500")) {
					if (cwjl.equals("1")) {
						status = "b1";
					} else if (cwjl.equals("0")) {
						status = "c1";
					}
				}
				try {
					paras.put("functiontype", "lnwq_financeapp_add");
					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);
					// Each value is turned into gb2312 bytes and Base64-encoded over its full
					// length; the username is the only parameter sent as plain text.
					paras.put("function_code", JavaBase64.encode("b".getBytes("gb2312"), 0, "b".getBytes("gb2312").length ) );
					paras.put("apply_reason", JavaBase64.encode(  apply_reason.getText().toString().getBytes("gb2312"), 0, apply_reason.getText().toString().getBytes("gb2312").length ));
					paras.put("apply_sum",  JavaBase64.encode (apply_sum.getText().toString().getBytes("gb2312"), 0, apply_sum.getText().toString().getBytes("gb2312").length) );
					paras.put("status",  JavaBase64.encode(status.getBytes("gb2312"), 0, status.getBytes("gb2312").length) );
					HttpCommunication httpCommunication = new HttpCommunication();
					String strRet = httpCommunication.communication(
							"ServerServlet", paras, 10000);
					// The reply must hold an object named "lnwq_financeapp_add" with a
					// "resultCode"; if the call or the parsing throws, the bundle stays empty.
					JSONObject json = new JSONObject(strRet);
					JSONObject lnwq_financeapp_add = json.getJSONObject("lnwq_financeapp_add");
					String resultCode = lnwq_financeapp_add.getString("resultCode");
					bundle.putString("resultCode", resultCode);
					bundle.putString("strRet", strRet);
				} catch (Exception e) {
					e.printStackTrace();

				}
				// The message is sent after both success and failure, so the handler always runs
				// and dismisses the dialog.
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(2);// 设置子线程优先级（1~10，默认为5）
		mThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// An empty bundle from a failed request gives null here, which takes the failure
			// branch; only "00" counts as success.
			String resultCode = bundle.getString("resultCode");

			if ("00".equals(resultCode)) {
				Toast.makeText(FinanceReimbApplyActivity.this, "申请成功!",
						Toast.LENGTH_LONG).show();
				// The screen closes only on success, so after a failure the entered text stays and
				// the user can resubmit.
				finish();
			} else {
				Toast.makeText(FinanceReimbApplyActivity.this, "申请失败!",
						Toast.LENGTH_LONG).show();
			}
			myDialog.dismiss();
		}
	};
}
