/*
 * Shows one expense request whose details arrive as intent extras, and lets the user choose an
 * approval decision and enter a comment to send to the server. onCreate runs initWidgets before
 * initSpinner, because initWidgets looks up the spinner that initSpinner fills. submit shows a
 * progress dialog and starts a worker thread that posts the call's resultCode to mHandler. On the
 * main thread, mHandler shows a success or failure toast, dismisses that dialog and closes the
 * screen on success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class FinanceExpApprovalActivity extends Activity implements View.OnClickListener {
	private String id;
	private LinearLayout layout_need_time;
	private Spinner sp;
	private EditText et_content;
	private ArrayList<SpinnerData> list = new ArrayList<SpinnerData>();
	private Dialog myDialog;
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread. It gets exactly one message for each submit call, holding only "resultCode". "00"
	 * counts as success, and every other value counts as failure, including the "-1" the worker
	 * sets on any exception.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultCode = msg.getData().getString("resultCode");
			if ("00".equals(resultCode)) {
				Toast.makeText(getApplicationContext(), "提交成功！",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "提交失败！",
						Toast.LENGTH_LONG).show();
			}
			// myDialog is assigned in submit before the worker starts, so it is set by the time a
			// result arrives.
			myDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_approval);

		initWidgets();
		initSpinner();
	}

	/**
	 * Expects the extras that FinanceExpCheckListActivity puts when a row is tapped: id, reason,
	 * cost, need_time, status, people and date.
	 */
	private void initWidgets() {
		Bundle bl = this.getIntent().getExtras();
		id = bl.getString("id");
		((TextView) findViewById(R.id.tv_reason)).setText(bl
				.getString("reason"));
		((TextView) findViewById(R.id.tv_cost)).setText(bl.getString("cost"));
		layout_need_time = (LinearLayout) findViewById(R.id.need_date_layout);
		// The text "null" means the row had no need time. The list screen hides that field on the
		// same check.
		if (bl.getString("need_time").equals("null")) {
			layout_need_time.setVisibility(View.GONE);
		} else {
			layout_need_time.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tv_need_date)).setText(bl
				.getString("need_time"));
		((TextView) findViewById(R.id.tv_status)).setText(bl
				.getString("status"));
		((TextView) findViewById(R.id.tv_reportor)).setText(bl
				.getString("people"));
		((TextView) findViewById(R.id.tv_report_date)).setText(bl
				.getString("date"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		sp = (Spinner) findViewById(R.id.sp_status);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	/**
	 * Picks the two choices from the application's codes. The powerflag_ghgl "800" branch is
	 * tested first and ignores power_code. If no branch matches, or cwjl is neither "1" nor "0",
	 * the list stays empty. submit's getSelectedItem() then returns null, the worker throws, and
	 * the user sees the failure toast.
	 */
	private void initSpinner() {
		pubApplication application = (pubApplication) getApplication();
		String power_code = application.getPowerCode();
		String powerflag_ghgl = application.getPowerflagGhgl();
		String cwjl = application.getCwjl();

		if (powerflag_ghgl.equals("800")) {
			SpinnerData item01 = new SpinnerData("c2", "总经理同意");
			SpinnerData item02 = new SpinnerData("c3", "总经理不同意");
			list.add(item01);
			list.add(item02);
		} else if (powerflag_ghgl.equals("500")
				&& power_code.equals("500")) {
			if (cwjl.equals("1")) {
				SpinnerData item01 = new SpinnerData("b1", "部门经理同意");
				SpinnerData item02 = new SpinnerData("a2", "部门经理不同意");
				list.add(item01);
				list.add(item02);
			} else if (cwjl.equals("0")) {
				SpinnerData item01 = new SpinnerData("c1", "部门经理同意");
				SpinnerData item02 = new SpinnerData("a2", "部门经理不同意");
				list.add(item01);
				list.add(item02);
			}
		} else if (powerflag_ghgl.equals("500")
				&& power_code.equals("800")) {
			SpinnerData item01 = new SpinnerData("c1", "财务经理同意");
			SpinnerData item02 = new SpinnerData("b2", "财务经理不同意");
			list.add(item01);
			list.add(item02);
		}

		ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(
				this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setPrompt("选择审批意见");
	}

	private void submit() {
		myDialog = MyProgressDialog.createLoadingDialog(this, "正在提交中");
		myDialog.setCancelable(true);
		myDialog.show();
		// The network call runs off the main thread, and the result goes back through mHandler so
		// the UI is touched only on the main thread. The dialog can be cancelled, but the thread
		// still runs and posts its result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "lnwq_finance_cl");
					SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = prefs
							.getString("username", "");
					// An empty username is sent if none is stored under "username".
					paras.put("session_username", session_username);
					// Each value is turned into GB2312 bytes and then Base64-encoded over its full
					// length, starting at offset 0.
					paras.put("dlnwqcwsp_id", JavaBase64.encode(id.getBytes("gb2312"), 0,
							id.getBytes("gb2312").length));
					paras.put("cl_content", JavaBase64.encode(et_content
							.getText().toString().getBytes("gb2312"), 0, et_content
									.getText().toString().getBytes("gb2312").length));
					// Sends getValue() of the chosen spinner item as the new status.
					paras.put("status", JavaBase64
							.encode(((SpinnerData) sp
									.getSelectedItem()).getValue().getBytes(
											"gb2312"), 0, ((SpinnerData) sp
													.getSelectedItem()).getValue()
													.getBytes("gb2312").length));
					String strRet = new HttpCommunication().communication(
							"ServerServlet", paras, 10 * 1000);
					JSONObject json = new JSONObject(strRet);
					// In this response the resultCode is nested inside the "lnwq_finance_cl"
					// object. A missing key throws here and is reported as "-1".
					String resultCode = json.getJSONObject("lnwq_finance_cl")
							.getString("resultCode");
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
}
