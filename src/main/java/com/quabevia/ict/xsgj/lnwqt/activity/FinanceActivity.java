/*
 * Shows the finance menu: six tiles that each open another screen, some hidden according to the
 * power_code stored in the MyUserInfo preferences. The two approval tiles both open
 * FinanceExpCheckListActivity and tell it which list to show through a function_code extra, while
 * the apply and report tiles start their screens without extras. The class also holds a notice
 * loader. LoadReadThread requests "getnotice" from ServerServlet on a background thread and posts
 * the reply to mHandler, which either opens CompanyNoticeFlipActivity with the raw reply or shows
 * a toast.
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 财务审批
 * 
 */

public class FinanceActivity extends Activity {

	private static final String PREFS_NAME = "MyUserInfo";

	private ImageButton btn_back;
	private Dialog myDialog;

	private LinearLayout create_expense_apply;
	private LinearLayout create_expense_check;
	private LinearLayout create_reimburse_apply;
	private LinearLayout create_reimburse_check;
	private LinearLayout create_finance_inquire;
	private LinearLayout create_reimb_inquire;
	private LinearLayout financeappapprove_layout1;
	
	private TextView title_name;

	/**
	 * Message tag for the notice request; the handler's switch opens a screen only for this value.
	 */
	private final int LOAD_COMPANY_NOTICE = 1;

	/**
	 * Menu labels from R.array.menu_name; index 3 is passed as the notice screen's name.
	 */
	private String[] menuname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financeappapprove);
		findViews();
	}

	private void findViews() {
		menuname = getResources().getStringArray(R.array.menu_name);// 菜单

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_finance_appapprove));
		
		create_expense_apply = (LinearLayout) findViewById(R.id.create_expense_apply);// 报销费用申请
		create_expense_check = (LinearLayout) findViewById(R.id.create_expense_check);// 报销费用审批
		create_reimburse_apply = (LinearLayout) findViewById(R.id.create_reimburse_apply);// 报销申请
		create_reimburse_check = (LinearLayout) findViewById(R.id.create_reimburse_check);// 报销审批
		create_finance_inquire = (LinearLayout) findViewById(R.id.create_finance_inquire);// 费用查询报表
		create_reimb_inquire = (LinearLayout) findViewById(R.id.create_reimburse_inquire);// 报销查询报表
		financeappapprove_layout1 = (LinearLayout) findViewById(R.id.financeappapprove_layout1);// layout1
		//不同权限编号区分界面
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String power_code = sp.getString("power_code", "");
		// Only two codes change the layout. "100" hides both approval tiles, and "800" hides
		// layout1 and both apply tiles. Any other value, including the empty default when no code
		// is stored, leaves every tile visible.
		if(power_code.equals("100")){
			//申请人
			create_expense_check.setVisibility(View.GONE);
			create_reimburse_check.setVisibility(View.GONE);
		} else if (power_code.equals("800")) {
			//财务
			financeappapprove_layout1.setVisibility(View.GONE);
			create_expense_apply.setVisibility(View.GONE);
			create_reimburse_apply.setVisibility(View.GONE);
		} 
		
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		create_expense_apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this,
						FinanceExpApplyActivity.class);
				startActivity(intent);
			}
		});
		create_expense_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bl = new Bundle();
				// "a" here and "b" in the reimbursement tile are the only difference between the
				// two approval entries; FinanceExpApplyActivity also sends function_code "a" with
				// its submissions.
				bl.putString("function_code", "a");
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this, FinanceExpCheckListActivity.class).putExtras(bl);
				startActivity(intent);
			}
		});
		create_reimburse_apply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this,
						FinanceReimbApplyActivity.class);
				startActivity(intent);
				
			}
		});
		create_reimburse_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bl = new Bundle();
				bl.putString("function_code", "b");
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this, FinanceExpCheckListActivity.class).putExtras(bl);
				startActivity(intent);
			}
		});
		create_finance_inquire.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this, FinanceExpStateQueryLayout.class);
				startActivity(intent);
			}
		});
		create_reimb_inquire.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FinanceActivity.this, FinanceReimbQueryLayout.class);
				startActivity(intent);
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode, resultMsg;
			resultCode = bundle.getString("resultCode");
			resultMsg = bundle.getString("resultMsg");
			// Only "00" counts as success; the thread's catch sets "-1", which falls to the
			// generic failure toast.
			if ("00".equals(resultCode)) {
				// A success whose message contains the lb_notice_no string is reported as text
				// instead of opening the notice screen.
				if (resultMsg.contains(getResources().getString(
						R.string.lb_notice_no))) {
					Toast.makeText(FinanceActivity.this, resultMsg,
							Toast.LENGTH_LONG).show();
				} else
					switch (msg.what) {
					case LOAD_COMPANY_NOTICE:// 通知公告
						Intent intent = new Intent();
						// The incoming bundle is reused, so the notice screen receives strRet (the
						// raw JSON), resultCode and resultMsg alongside the name; menu_name must
						// have at least four entries.
						bundle.putString("name", menuname[3]);
						intent.putExtras(bundle);
						intent.setClass(FinanceActivity.this,
								CompanyNoticeFlipActivity.class);
						startActivity(intent);
						break;
					}
			} else {
				Toast.makeText(FinanceActivity.this, "加载失败,请重试",
						Toast.LENGTH_LONG).show();
			}
			// Dismissed unconditionally, so myDialog must be created and shown before
			// LoadReadThread runs.
			myDialog.dismiss();
		}

	};

	private void LoadReadThread() {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					msg.what = LOAD_COMPANY_NOTICE;

					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "getnotice");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);

					HttpCommunication httpC = new HttpCommunication();
					String strRet = httpC.communication("ServerServlet", paras,
							10000);
					// Unlike the upload and expense requests, this reply is read at the top level,
					// not under a key named after the functiontype.
					JSONObject json = new JSONObject(strRet);
					// 返回json
					bundle.putString("strRet", strRet);
					// 返回状态码
					bundle.putString("resultCode",
							json.getString("resultCode"));
					// 返回信息
					bundle.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bundle);

				} catch (Exception e) {
					// Any failure, such as a network error or a missing JSON field, is reported as
					// code "-1" with the exception's message.
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					msg.setData(bundle);
				}
				mHandler.sendMessage(msg);
			}
		});
		// Same raised priority as the upload thread.
		mThread.setPriority(9);
		mThread.start();
	}

}
