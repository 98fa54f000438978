/*
 * Runs a two-step login screen. A click on the login button shows a loading dialog, saves the
 * typed credentials, and starts a background thread that posts a "userlogin" request; the thread
 * hands the parsed reply to a main-thread Handler as a Bundle. On success that handler copies the
 * user fields into the application object and starts a second thread for the "lnwq_role_query"
 * request, whose handler stores the role flags and opens MainActivity. Both threads report any
 * exception as resultCode "-1" with the exception message. The preferences file named by
 * PREFS_NAME is shared by the save and load helpers and by the success path of the login thread.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.CustomAlertDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText username;
	private EditText password;
	private CheckBox chk_rmbpwd;
	private Button btn_login;
	private CustomAlertDialog customAd;

	/**
	 * Loading dialog created on each login click. Both handlers read it to close it, so it is null
	 * until the first click.
	 */
	private Dialog myDialog;

	/**
	 * Private preferences file that holds the remembered credentials and the isSave flag. After a
	 * successful login it also holds sentnum, location_type and power_code.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.login_edit_username);
		password = (EditText) findViewById(R.id.login_edit_pwd);
		chk_rmbpwd = (CheckBox) findViewById(R.id.login_cb_savepwd);
		btn_login = (Button) findViewById(R.id.login_btn_login);

		btn_login.setOnClickListener(buttonClickListener);

		// Must run after the views are looked up, because LoadUserData writes into the username,
		// password and checkbox fields.
		LoadUserData();

	}

	/**
	 * 定义按钮监听器
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 处理用户登录逻辑
			case R.id.login_btn_login: {
				// 显示loading
				myDialog = MyProgressDialog.createLoadingDialog(
						LoginActivity.this, "正在登录中");
				myDialog.setCancelable(true);
				myDialog.show();
				// Saved before the thread starts, so the remember-password choice is stored even
				// when the login fails.
				SaveUserData();
				Thread mThread = new Thread(new Runnable() {
					public void run() {
						// The field text is read once on the worker thread and used for the whole
						// request.
						String loginnameStr = username.getText().toString();
						String loginpasswordStr = password.getText().toString();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						try {
							// 封装参数
							Hashtable<String, String> paras = new Hashtable<String, String>();
							// 封装数据
							paras.put("functiontype", "userlogin");
							paras.put("session_username", loginnameStr);
							// The password is sent Base64-encoded from its GB2312 bytes, with the
							// encode covering the whole byte array from offset 0.
							paras.put("password", JavaBase64.encode(
									loginpasswordStr.getBytes("gb2312"), 0,
									loginpasswordStr.getBytes("gb2312").length));

							// 创建HttpCommunication对象
							HttpCommunication httpComm = new HttpCommunication();
							// 向服务器发送数据并获得返回值
							String strRet = httpComm.communication(
									"ServerServlet", paras, 10000);

							// The reply must be JSON whose "userlogin" member is itself a JSON
							// string. A missing key or a parse error throws and ends in the catch
							// below with resultCode "-1".
							JSONObject json = new JSONObject(strRet);
							JSONObject userlogin = new JSONObject(json
									.getString("userlogin"));
							String resultCode = userlogin
									.getString("resultCode");
							String resultMsg = userlogin.getString("resultMsg");
							// "00" is the only code treated as success. Any other code is passed
							// on with its message and shown as a toast by mHandler.
							if (resultCode.equals("00")) {
								String companyid = userlogin
										.getString("companyid");
								String session_username = userlogin
										.getString("session_username");
								String map_type = userlogin
										.getString("map_type");
								String location_type = userlogin
										.getString("location_type");
								String noticeflag = userlogin
										.getString("notice");
								String sentnum = userlogin.getString("sentnum");
								// 封装数据
								bundle.putString("resultCode", resultCode);
								bundle.putString("resultMsg", resultMsg);
								bundle.putString("companyid", companyid);
								bundle.putString("session_username",
										session_username);
								bundle.putString("map_type", map_type);
								bundle.putString("location_type", location_type);
								bundle.putString("notice", noticeflag);
								bundle.putString("power_code", userlogin
										.getString("power_code"));

								// 保存已发的代办任务个数到本地和已请求gps设备类型
								SharedPreferences sp = getSharedPreferences(
										PREFS_NAME, Activity.MODE_PRIVATE);
								// These values go into the same preferences file as the
								// credentials. commit writes them synchronously on this worker
								// thread.
								Editor spEd = sp.edit();
								spEd.putString("sentnum", sentnum);
								spEd.putString("location_type", location_type);
								spEd.putString("power_code", userlogin
										.getString("power_code"));
								spEd.commit();
							} else {
								// 封装数据
								bundle.putString("resultCode", resultCode);
								bundle.putString("resultMsg", resultMsg);
							}
							msg.setData(bundle);
						} catch (Exception e) {
							// 封装数据
							bundle.putString("resultCode", "-1");
							bundle.putString("resultMsg", e.getMessage());
							msg.setData(bundle);
						}
						// A message is sent on every path, success or failure, so the handler
						// always runs and can close the dialog.
						mHandler.sendMessage(msg);
					}
				});
				// The network call runs one step above the lowest thread priority.
				mThread.setPriority(Thread.MIN_PRIORITY + 1);
				mThread.start();
				break;
			}
			}
		}
	};

	/**
	 * Created during construction of the activity, so it handles messages on the main thread and
	 * may touch views and the application object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			String session_username = bundle.getString("session_username");
			String map_type = bundle.getString("map_type");
			String companyid = bundle.getString("companyid");
			String power_code = bundle.getString("power_code");
			String location_type = bundle.getString("location_type");

			// On success the loading dialog stays open. mHandler_Ghgl closes it after the role
			// query finishes.
			if (resultCode != null && resultCode.equals("00")) {
				// 成功则保存用户信息并查询角色权限
				pubApplication application = (pubApplication) LoginActivity.this
						.getApplication();
				application.setUserName(session_username);
				application.setMapType(map_type);
				application.setCompanyId(companyid);
				application.setLocationType(location_type);

				startGetGhgl();
			} else {
				// 显示失败消息

				Toast.makeText(LoginActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				// A failed login ends the flow here, so the dialog is closed directly.
				myDialog.dismiss();
			}

		}
	};

	/**
	 * Second step of login, started only from mHandler after a "00" reply. It reads the username
	 * from the text field again rather than using the name returned by the server.
	 */
	private void startGetGhgl() {
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				String loginnameStr = username.getText().toString();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					// 封装参数
					Hashtable<String, String> paras = new Hashtable<String, String>();
					// 封装数据
					paras.put("functiontype", "lnwq_role_query");
					paras.put("session_username", loginnameStr);

					// 创建HttpCommunication对象
					HttpCommunication httpComm = new HttpCommunication();
					// 向服务器发送数据并获得返回值
					String strRet = httpComm.communication("ServerServlet",
							paras, 10000);

					// 解析服务器返回值
					JSONObject json = new JSONObject(strRet);
					JSONObject lnwq_role_query = new JSONObject(json
							.getString("lnwq_role_query"));
					// Unlike the login reply, resultCode and resultMsg are read from the top-level
					// object, not from inside "lnwq_role_query".
					String resultCode = json.getString("resultCode");
					String resultMsg = json.getString("resultMsg");
					String powerflag = lnwq_role_query.getString("powerflag");
					String powerflag_ghgl = lnwq_role_query.getString("powerflag_ghgl");
					String cwjl = lnwq_role_query.getString("cwjl");

					// 封装数据
					bundle.putString("resultCode", resultCode);
					bundle.putString("resultMsg", resultMsg);
					bundle.putString("powerflag_ghgl", powerflag_ghgl);
					bundle.putString("powerflag", powerflag);
					bundle.putString("cwjl", cwjl);
					msg.setData(bundle);
				} catch (Exception e) {
					// 封装数据
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					// On failure each flag is set to "-1", so the handler gets non-null values for
					// them.
					bundle.putString("powerflag_ghgl", "-1");
					bundle.putString("powerflag", "-1");
					bundle.putString("cwjl", "-1");
					msg.setData(bundle);
				}
				mHandler_Ghgl.sendMessage(msg);
			}
		});
		mThread.setPriority(Thread.MIN_PRIORITY + 1);
		mThread.start();

	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler_Ghgl = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			String powerflag_ghgl = bundle.getString("powerflag_ghgl");
			String powerflag = bundle.getString("powerflag");
			String cwjl = bundle.getString("cwjl");
			// On success the whole bundle, with the role flags and result fields, becomes the
			// extras for MainActivity. This activity then finishes, so it does not stay on the
			// back stack.
			if (resultCode != null && resultCode.equals("00")) {
				pubApplication application = (pubApplication) LoginActivity.this
						.getApplication();
				application.setPowerflagGhgl(powerflag_ghgl);
				// The "powerflag" value is stored through setPowerCode.
				application.setPowerCode(powerflag);
				application.setCwjl(cwjl);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(LoginActivity.this, MainActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			} else {
				// 显示失败消息
				Toast.makeText(LoginActivity.this, resultMsg,
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is closed on both outcomes, which ends the loading state of the two-step
			// login.
			if (myDialog != null)
				myDialog.dismiss();
		}
	};

	private void LoadUserData() {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		// The fields are filled only if isSave was true at the last save. When both stored strings
		// are empty, the fields are left unchanged.
		if (sp.getBoolean("isSave", false)) {
			// 判断是否已经保存过
			String usernames = sp.getString("username", "");
			String userpassword = sp.getString("userpassword", "");
			if ("".equals(usernames) && "".equals(userpassword)) {
			} else {
				// 从文件读出数据，加载进界面
				username.setText(usernames);
				password.setText(userpassword);
				chk_rmbpwd.setChecked(true);
			}
		}

	}

	private void SaveUserData() {

		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Activity.MODE_PRIVATE);
		Editor spEd = sp.edit();

		// When the box is unchecked, the username is still written, but the password is removed
		// and isSave is false. LoadUserData therefore restores neither.
		if (chk_rmbpwd.isChecked()) {
			spEd.putBoolean("isSave", true);
			spEd.putString("username", username.getText().toString());
			spEd.putString("userpassword", password.getText().toString());
		} else {
			spEd.putBoolean("isSave", false);
			spEd.putString("username", username.getText().toString());
			spEd.remove("userpassword");
		}
		spEd.commit();
	}

	/**
	 * 提示对话框
	 */
	protected void dialog() {
		// Asks the user to confirm exit. The confirm button kills the whole process rather than
		// only finishing this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	private void showNetWorkSettings() {
		// Opens the system wireless settings screen in a new task.
		Intent NWsettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		NWsettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(NWsettings);
	}

	private void clearUserData() {
		// Only the text fields are emptied. Values stored in preferences are left as they are.
		username.setText("");
		password.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// The back key is consumed here by returning true, so the default finish does not happen.
		// The activity ends only through the dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			customAd = new CustomAlertDialog(this);
			customAd.setTitle("提示");
			customAd.setMessage("确定要退出吗?");
			customAd.setOnPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Confirming finishes the activity and then closes the dialog.
					LoginActivity.this.finish();
					customAd.dismiss();
				}
			});
			customAd.setOnNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customAd.dismiss();
				}
			});
			customAd.setCancelable(false);
			customAd.show();
			bRet = true;
		} else {
			// All other keys keep the default Activity handling.
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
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
