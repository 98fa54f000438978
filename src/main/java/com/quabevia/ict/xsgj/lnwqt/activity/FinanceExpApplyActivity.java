/*
 * Collects an expense application (reason, amount and desired date) and submits it to
 * ServerServlet as "lnwq_financeapp_add". The date field starts at today's date and is changed
 * through a DatePickerDialog that onCreateDialog builds when showDialog is called. Publishing
 * checks that all three fields are filled. LoadSubmitThread then shows a progress dialog, derives
 * a status from the power code and cwjl values held by pubApplication, and sends the request on a
 * background thread. It hands the reply's code to mHandler, which either reports success and
 * closes the screen or reports failure.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MultiChoicDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * 费用申请
 * 
 */
@SuppressLint("HandlerLeak")
public class FinanceExpApplyActivity extends Activity {

	private static final String PREFS_NAME = "MyUserInfo";
	private StringBuffer stringBuffer_id;
	private Button btn_need_time;
	private EditText et_need_time ,apply_reason,apply_sum;

	private ImageButton btn_back;
	private Button btn_publish;
	private Dialog myDialog;

	private MultiChoicDialog mMultiChoicDialog;

	private List<String> mMultiDataList, mMultiDataList_id;

	private final int SUBMIT_COMPANY_NOTICE = 0;

	/**
	 * Id for the managed date dialog; showDialog and onCreateDialog must agree on it.
	 */
	static final int DATE_DIALOG_START = 0;
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private final int LOAD_DEPARTMENT = 1;
	
	private TextView title_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_expapply_layout);
		findViews();
	}

	private void findViews() {

		btn_back = (ImageButton) findViewById(R.id.btn_back);// 返回
		btn_publish = (Button) findViewById(R.id.btn_publish);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_financeexpense_apply));
		
		apply_reason = (EditText)findViewById(R.id.et_apply_reason);
		apply_sum = (EditText)findViewById(R.id.et_apply_sum);
		et_need_time = (EditText) findViewById(R.id.et_need_date);
		btn_need_time = (Button) findViewById(R.id.btn_need_date);

		// The month is stored zero-based, as Calendar.MONTH returns it, and shifted by one only
		// for display. For example, month 2 and day 5 show as "03" and "05" after formateTime pads
		// them.
		Calendar currentDate = Calendar.getInstance();
		mStartYear = currentDate.get(Calendar.YEAR);
		mStartMonth = currentDate.get(Calendar.MONTH);
		mStartDay = currentDate.get(Calendar.DAY_OF_MONTH);

		// 显示当前日期
		et_need_time.setText(new StringBuilder().append(mStartYear).append("-")
				.append(formateTime(mStartMonth + 1)).append("-")
				.append(formateTime(mStartDay)));

		btn_need_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity calls onCreateDialog with this id the first time and reuses that
				// dialog afterwards.
				showDialog(DATE_DIALOG_START);
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the amount is sent as typed, without checking that it
				// is a number.
				if("".equals(apply_reason.getText().toString())||"".equals(apply_sum.getText().toString())||"".equals(et_need_time.getText().toString())){
					Toast.makeText(FinanceExpApplyActivity.this, "请填写完整信息", Toast.LENGTH_LONG).show();
				}
				else{
					LoadSubmitThread();
				}
			}
		});

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			// Any code other than "00" counts as failure. When the thread caught an exception the
			// bundle has no resultCode, so null also lands here.
			if ("00".equals(resultCode)) {
				Toast.makeText(FinanceExpApplyActivity.this, "提交申请成功!",
						Toast.LENGTH_LONG).show();
				FinanceExpApplyActivity.this.finish();
			} else {
				Toast.makeText(FinanceExpApplyActivity.this, "提交申请失败!",
						Toast.LENGTH_LONG).show();
			}
			myDialog.dismiss();
		}
	};

	private void LoadSubmitThread() {
		// The dialog is created on the UI thread before the worker starts, because mHandler
		// dismisses it when the reply comes back.
		myDialog=MyProgressDialog.createLoadingDialog(FinanceExpApplyActivity.this, "正在提交费用申请");
		myDialog.setCancelable(true);
		myDialog.show();
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				Bundle bundle = new Bundle();
				Hashtable<String, String> paras = new Hashtable<String, String>();
				pubApplication application = (pubApplication) getApplication();
				String powerflag = application.getPowerCode();
				String cwjl = application.getCwjl();
				// Status mapping: power code "100" gives "a1", and "500" gives "b1" when cwjl is
				// "1" and "c1" when it is "0". Every other combination sends an empty status.
				String status="";
				if (powerflag.equals("100")){
					status="a1";
				}
				else if(powerflag.equals("500")){
				if (cwjl.equals("1")){
					status="b1";
				} else if (cwjl.equals("0")){
					status="c1";
			     }
				}
				try {

					paras.put("functiontype", "lnwq_financeapp_add");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					// Fixed function_code "a", Base64 of its GB2312 bytes like the other text
					// fields; session_username and functiontype go unencoded.
					paras.put("function_code",
							JavaBase64.encode("a".getBytes("gb2312"), 0,
									"a".getBytes("gb2312").length));
					
					// 申请原因
					paras.put("apply_reason",
							JavaBase64.encode(
									apply_reason.getText()
											.toString().getBytes("gb2312"),
									0,
									apply_reason.getText()
											.toString().getBytes("gb2312")
											.length));
					//申请总额
					paras.put("apply_sum", JavaBase64.encode(apply_sum.getText().toString().getBytes("gb2312"), 0, apply_sum.getText().toString().getBytes("gb2312").length));
					
					// 期望到账时间
					paras.put("need_time",
							JavaBase64.encode(
									et_need_time.getText()
											.toString().getBytes("gb2312"),
									0,
									et_need_time.getText()
											.toString().getBytes("gb2312")
											.length));					
					// 申请状态
					paras.put("status",
							JavaBase64.encode(status.getBytes("gb2312"),
									0,
									status.getBytes("gb2312")
											.length));
					
					HttpCommunication httpC = new HttpCommunication();
					String strRet = httpC.communication("ServerServlet", paras,
							10000);
					JSONObject json = new JSONObject(strRet);
					// The result code sits under the "lnwq_financeapp_add" key of the reply;
					// strRet is stored too, but the handler reads only resultCode.
					String resultCode=json.getJSONObject("lnwq_financeapp_add").getString("resultCode");
					// 提交返回的状态码和信息
					bundle.putString("resultCode", resultCode);
					bundle.putString("strRet", strRet);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bundle is attached and sent even after an exception in the try block, so the
				// handler still gets a message and dismisses the dialog.
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Priority 2 is below Thread.NORM_PRIORITY (5), unlike the other screens' request threads,
		// which use 9.
		mThread.setPriority(2);
		mThread.start();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The picker's month is zero-based too, so it is shifted by one before padding. The
			// chosen date goes only into the text field, not into mStartYear and the other start
			// fields.
			et_need_time.setText(new StringBuilder().append(year).append("-")
					.append(formateTime(monthOfYear + 1)).append("-")
					.append(formateTime(dayOfMonth)));
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG_START:
			dialog = new DatePickerDialog(this, mDateSetListener, mStartYear,
					mStartMonth, mStartDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Left-pads with one zero below ten: 7 gives "07", 12 gives "12".
	 */
	private String formateTime(int time) {
		String timeStr;
		if (time < 10) {
			timeStr = "0" + String.valueOf(time);
		} else {
			timeStr = String.valueOf(time);
		}
		return timeStr;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
