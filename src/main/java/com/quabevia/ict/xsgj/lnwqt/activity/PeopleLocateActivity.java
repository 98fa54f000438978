/*
 * Locate form for one staff member, driven by the "flag" extra: "a" finds where the person is now,
 * anything else shows their track on a chosen day. On creation it asks for the department list.
 * When that arrives, it fills the department spinner, whose selection listener asks for that
 * department's staff. OK sends getaddress or gethisaddress with the chosen staff member's terminal
 * code, plus the date in history mode. The raw reply, terminalCode and flag then go to
 * LocationMapABCActivity1. Every call goes through request(), which shows a non-cancelable dialog,
 * posts on a worker thread and passes the reply string to mHandler under a what code. mHandler
 * dismisses the dialog before handling the reply.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.DatePickWheelDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Locate form: pick a department and one of its staff, then locate them now (flag "a",
 * getaddress) or show their track on a day (flag "b", gethisaddress). The reply goes as it came
 * to LocationMapABCActivity1, which reads it.
 */
public class PeopleLocateActivity extends Activity {
	/**
	 * SharedPreferences file that holds the session username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	/**
	 * The three values are Message.what codes that tell mHandler which request a reply answers.
	 */
	private final static int GET_DEPARTMENT_ID = 0;
	private final static int GET_USER_ID = 1;
	private final static int LOCATE = 2;

	/**
	 * Only "a" means locate now; any other value, including null, takes the history path.
	 */
	private String flag;
	private ImageButton btn_back;
	private TextView title_name;
	private Spinner spinner_department_id, spinner_user_id;
	private EditText et_date;
	private Button btn_date, btn_ok, btn_exit;
	private DatePickWheelDialog datePickWheelDialog;
	private Dialog myDialog;

	/**
	 * These lists back the spinners: fill clears and refills them, and spinner position i is list
	 * item i.
	 */
	private List<SpinnerData> lst_department_id = new ArrayList<SpinnerData>();
	private List<SpinnerData> lst_user_id = new ArrayList<SpinnerData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getIntent().getStringExtra("flag");
		// A missing or unknown flag gets the history layout.
		setContentView("a".equals(flag) ? R.layout.home_locating : R.layout.home_history_location);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		spinner_department_id = (Spinner) findViewById(R.id.locate_selectcompanydepartment);
		spinner_user_id = (Spinner) findViewById(R.id.locate_selectcompanyemployee);
		et_date = (EditText) findViewById(R.id.et_date);
		btn_date = (Button) findViewById(R.id.date_button);
		btn_ok = (Button) findViewById(R.id.locate_OK_button);
		btn_exit = (Button) findViewById(R.id.locate_Exit_button);

		// The same string labels both the title bar and the OK button.
		String title = getResources().getString("a".equals(flag) ? R.string.menu_locating : R.string.menu_historylocate);
		title_name.setText(title);
		btn_ok.setText(title);
		// Locating now needs no day.
		if ("a".equals(flag)) {
			// The date row is hidden; et_date is still filled below, but in "a" mode it is never
			// sent.
			findViewById(R.id.rl_date).setVisibility(View.GONE);
		}
		// The default day is today in yyyy-MM-dd form, with a four-digit year and zero-padded
		// month and day.
		et_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		btn_back.setOnClickListener(close);
		btn_exit.setOnClickListener(close);

		btn_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickWheelDialog = new DatePickWheelDialog.Builder(PeopleLocateActivity.this)
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the positive button copies the picked day, in the same
								// format; cancel leaves the date unchanged.
								et_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(datePickWheelDialog.getSetCalendar().getTime()));
								datePickWheelDialog.dismiss();
							}
						}).setTitle("请选择日期").setNegativeButton("取消", null).create();
				datePickWheelDialog.show();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No staff member is selected when the staff list is empty or has not loaded yet,
				// so a tip is shown instead of a request.
				if (spinner_user_id.getSelectedItem() == null) {
					Toast.makeText(PeopleLocateActivity.this, getResources().getString(R.string.tip_select_department), Toast.LENGTH_SHORT).show();
					return;
				}
				Hashtable<String, String> paras = new Hashtable<String, String>();
				paras.put("functiontype", "a".equals(flag) ? "getaddress" : "gethisaddress");
				// The terminal code is sent encoded; the map screen later gets the plain value.
				paras.put("terminalCode", encode(((SpinnerData) spinner_user_id.getSelectedItem()).getValue()));
				if (!"a".equals(flag)) {
					paras.put("date", encode(et_date.getText().toString()));
				}
				// The reply is handled under LOCATE, which starts the map screen.
				request(LOCATE, paras, "定位中,请稍候...");
			}
		});

		// The first request, for the department list, is sent as soon as the form is built.
		Hashtable<String, String> paras = new Hashtable<String, String>();
		paras.put("functiontype", "department_query");
		request(GET_DEPARTMENT_ID, paras, "查询中,请稍候...");
	}

	/** Sends paras to ServerServlet as the session user on a worker; the reply (null on failure) comes to mHandler as what. */
	private void request(final int what, final Hashtable<String, String> paras, String tip) {
		// A non-cancelable dialog keeps the user from changing the selections until the reply
		// arrives.
		myDialog = MyProgressDialog.createLoadingDialog(this, tip);
		myDialog.setCancelable(false);
		myDialog.show();
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// session_username is added here, so callers need not add it; unlike the other values it
		// is sent unencoded.
		paras.put("session_username", sp.getString("username", ""));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strRet = null;
				try {
					// The post waits up to 90000 ms to connect and again to read.
					strRet = new HttpCommunication().communication("ServerServlet", paras, 90000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message carries the what code and the reply, which is null when any
				// exception occurred.
				mHandler.sendMessage(mHandler.obtainMessage(what, strRet));
			}
		}).start();
	}

	/** A value as the backend takes it: Base64 of its GB2312 bytes. */
	private static String encode(String value) {
		// Charset.forName avoids the checked exception that getBytes(String) declares.
		byte[] bytes = value.getBytes(Charset.forName("gb2312"));
		return JavaBase64.encode(bytes, 0, bytes.length);
	}

	/** Fills list from the reply's array named key, items {id, name}; false if the reply is not a "00" list. */
	private boolean fill(String strRet, String key, String name, List<SpinnerData> list) {
		// The list is cleared first, so on failure it ends up empty.
		list.clear();
		try {
			// A null or malformed reply ends in the catch, which shows the network toast and
			// returns false.
			JSONObject json = new JSONObject(strRet);
			JSONArray array = json.getJSONArray(key);
			// Items are added before resultCode is checked, so a reply that is not "00" still
			// leaves its items in the list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				list.add(new SpinnerData(object.getString("id"), object.getString(name)));
			}
			if ("00".equals(json.getString("resultCode"))) {
				return true;
			}
			Toast.makeText(this, json.getString("resultMsg"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "可能是网络连接问题获取失败,请重试", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any case, whatever the reply.
			myDialog.dismiss();
			String strRet = (String) msg.obj;
			switch (msg.what) {
			case GET_DEPARTMENT_ID:
				// The adapter and listener are set only on success. Otherwise the department
				// spinner stays empty and no staff request is made.
				if (fill(strRet, "department_query", "department_name", lst_department_id)) {
					spinner_department_id.setPrompt("选择部门");
					spinner_department_id.setAdapter(new SpinnerAdapter(PeopleLocateActivity.this, lst_department_id));
					// The spinner reports its first selection too, which loads that department's staff.
					spinner_department_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Staff are asked for by department id, plus the fixed flags "1" and
							// "Y", each value encoded.
							Hashtable<String, String> paras = new Hashtable<String, String>();
							paras.put("functiontype", "getemployee2");
							paras.put("department_id", encode(lst_department_id.get(position).getValue()));
							paras.put("is_powerflag", encode("1"));
							paras.put("is_location", encode("Y"));
							request(GET_USER_ID, paras, "查询中,请稍候...");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
				break;
			case GET_USER_ID:
				// The result of fill is ignored here. On failure the spinner gets an empty
				// adapter, so OK then shows the selection tip.
				fill(strRet, "getemployee2", "employee_name", lst_user_id);
				spinner_user_id.setPrompt("选择人员");
				spinner_user_id.setAdapter(new SpinnerAdapter(PeopleLocateActivity.this, lst_user_id));
				break;
			case LOCATE:
				// Only a null reply is caught here; its content is read by the map screen.
				if (strRet == null) {
					Toast.makeText(PeopleLocateActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(PeopleLocateActivity.this, LocationMapABCActivity1.class);
				Bundle bl = new Bundle();
				// The selection is read when the reply arrives; the non-cancelable dialog has kept
				// it from changing since the request.
				bl.putString("terminalCode", ((SpinnerData) spinner_user_id.getSelectedItem()).getValue());
				bl.putString("flag", flag);
				bl.putString("strRet", strRet);
				intent.putExtras(bl);
				startActivity(intent);
				break;
			}
		}
	};
}
