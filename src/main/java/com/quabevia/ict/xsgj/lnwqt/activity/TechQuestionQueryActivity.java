/*
 * Fetches and lists technical question entries for a date range and title, then loads one entry's
 * detail when its row is tapped. onCreate reads the query extras, shows a progress dialog and
 * starts a worker thread. That thread sends encoded parameters through HttpCommunication, fills
 * myTitleCollection from the JSON reply and posts a result code to mHandler. mHandler attaches the
 * adapter only after the list is filled. A row tap calls downLoadInfo, whose worker posts to
 * mHandler_detail, which opens TechProQueryDetailActivity with the reply bundle; both flows share
 * the progressDialog field.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechQuestionQueryActivity extends Activity {

	private static final String PREFS_NAME = "MyUserInfo";
	private ProgressDialog progressDialog;
	private Activity mActivity;
	private ListView tech_listview;
	private String mstart_time;
	private String mend_time;
	private String mtitle;
	private String mdep_id;
	private String memployee;
	private ImageButton btn;

	private ArrayList<annouceTitle> myTitleCollection = new ArrayList<annouceTitle>();
	private myViewAdapter viewAdapter;

	/**
	 * Created on the UI thread, so results are handled there. "00" shows the list, "01" means no
	 * data in the range, and anything else, including the worker's "-1", shows the failure alert.
	 * The progress dialog is dismissed in every case while the screen is open.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The user may have cancelled the loading dialog and left; a closed screen shows nothing.
			if (isFinishing()) {
				return;
			}
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			if (resultCode != null && resultCode.equals("00")) {
				viewAdapter = new myViewAdapter();
				tech_listview.setAdapter(viewAdapter);
			} else if (resultCode != null && resultCode.equals("01")) {
				new AlertDialog.Builder(mActivity).setTitle("提示")
						.setMessage("该时间段内无数据")
						.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			} else {
				new AlertDialog.Builder(mActivity).setTitle("提示")
						.setMessage("获取失败")
						.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technicalpro_readlist);
		mActivity = this;
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();

		mstart_time = bl.getString("start");
		mend_time = bl.getString("end");
		mtitle = bl.getString("title");
		mdep_id = bl.getString("dep_id");
		memployee = bl.getString("employee");

		btn = (ImageButton) findViewById(R.id.btn_back);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					TechQuestionQueryActivity.this.finish();
			}
		});

		tech_listview = (ListView) findViewById(R.id.lv_techpro_list);
		tech_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the row's data from the ViewHolder tag set in getView rather than from the
				// adapter, whose getItem returns null. The tag holds the id and url of the row
				// last bound to this view.
				LinearLayout item = (LinearLayout) arg1;
				ViewHolder viewHolder = (ViewHolder) item.getTag();
				downLoadInfo(viewHolder.annouceId, viewHolder.mainTitleText,
						viewHolder.publishDateText, viewHolder.authorText,viewHolder.tp_url);
			}
		});

		// show is called with cancelable false, then setCancelable(true) follows, so the Back key
		// can still dismiss the dialog while the request runs.
		progressDialog = ProgressDialog.show(this, "Loading...",
				"正在加载，请稍后...", true, false);
		progressDialog.setCancelable(true);
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				Hashtable<String, String> paras = new Hashtable<String, String>();
				// One Message and Bundle per request; both the success path and the catch set the
				// bundle on it before it is sent.
				Message msg = new Message();
				
				Bundle bundle = new Bundle();
				String strRet = null;
				try {
					paras.put("functiontype", "message_query_tp");

					// The session name comes from the MyUserInfo preferences, read on the worker
					// thread; a missing entry sends an empty username.
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp
							.getString("username", "");
					paras.put("session_username", session_username);
					// Each value is turned into gb2312 bytes, then Base64-encoded over the whole
					// byte range; an unsupported charset throws into the outer catch and reports
					// -1.
					paras.put("begin_date", JavaBase64.encode(
							mstart_time.getBytes("gb2312"), 0,
							mstart_time.getBytes("gb2312").length));
					paras.put("end_date", JavaBase64.encode(
							mend_time.getBytes("gb2312"), 0,
							mend_time.getBytes("gb2312").length));
					paras.put("title", JavaBase64.encode(
							mtitle.getBytes("gb2312"), 0,
							mtitle.getBytes("gb2312").length));
					paras.put("function_code", JavaBase64.encode(
							"3002".getBytes("gb2312"), 0,
							"3002".getBytes("gb2312").length));

					HttpCommunication webService = new HttpCommunication();

					strRet = webService.communication("ServerServlet", paras,
							10000);
					
					// getJSONArray throws when the key is absent, so a reply without the array
					// reaches the -1 branch before its resultCode is read.
					JSONObject json = new JSONObject(strRet);
					
					JSONArray jArray = json.getJSONArray("message_query_tp");

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						annouceTitle item = new annouceTitle(null, null, null,
								null, null);
						// A row missing any of the five fields throws before add, so that row is
						// left out of the list while the others are kept.
						try {
							
							item.announceId = obj.getString("id");		
							item.mainTitle = obj.getString("title");
							item.author = obj.getString("employee_name");
							item.publishDate = obj.getString("oper_date");
							item.tp_url = obj.getString("tp_url");
							myTitleCollection.add(item);

						} catch (Exception e) {
							e.printStackTrace();

							bundle.putString("resultCode", "-1");
						} finally

						{
							item = null;
							System.gc();
						}
					}
					

					// The server's resultCode, read after the loop, is what decides which branch
					// mHandler takes.
					String resultCode = json.getString("resultCode");
					String resultMsg = json.getString("resultMsg");

					bundle.putString("resultCode", resultCode);
					bundle.putString("resultMsg", resultMsg);
					msg.setData(bundle);
				} catch (Exception e) {
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					msg.setData(bundle);
				}
				TechQuestionQueryActivity.this.mHandler.sendMessage(msg);
			}
		});
		// Priority 9 is one below Thread.MAX_PRIORITY.
		mThread.setPriority(9);
		mThread.start();

	}

	class myViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return myTitleCollection.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses convertView and its ViewHolder when given, so inflation and the findViewById
		 * lookups happen only for new rows, and the inflater is fetched once and cached. The
		 * holder's id and url are reset on every bind, so a recycled row never carries the
		 * previous row's id into the click handler.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) mActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(
						R.layout.techpro_readlist_item, null);
				viewHolder = new ViewHolder();

				viewHolder.mainTitleText = (TextView) convertView
						.findViewById(R.id.maintitle);
				viewHolder.authorText = (TextView) convertView
						.findViewById(R.id.author);
				viewHolder.publishDateText = (TextView) convertView
						.findViewById(R.id.publishdate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.annouceId = myTitleCollection.get(position).announceId;
			viewHolder.tp_url = myTitleCollection.get(position).tp_url;
			viewHolder.mainTitleText
					.setText(myTitleCollection.get(position).mainTitle);
			viewHolder.authorText
					.setText(myTitleCollection.get(position).author);
			viewHolder.publishDateText
					.setText(stringtodate(myTitleCollection.get(position).publishDate));

			return convertView;
		}

	}

	/**
	 * Plain holder for one list entry; toString gives the title.
	 */
	class annouceTitle {
		String announceId;
		String mainTitle;
		String author;
		String publishDate;
		String tp_url;

		annouceTitle(String id, String maintitle, String author,
				String publishdate,String tp_url) {
			this.announceId = id;
			this.mainTitle = maintitle;
			this.author = author;
			this.publishDate = publishdate;
			this.tp_url = tp_url;
		}

		public String toString() {
			return mainTitle;
		}
	}

	static class ViewHolder {
		String annouceId;
		String tp_url;
		TextView mainTitleText;
		TextView authorText;
		TextView publishDateText;
	}

	// 实现排序接口
	private Comparator<annouceTitle> comp = new Comparator<annouceTitle>() {
		// Returns 1 when p1 is earlier, so sorting with it puts newer dates first; it never
		// returns 0, and equal dates give -1.
		public int compare(annouceTitle p1, annouceTitle p2) {
			return isDateBefore(p1.publishDate, p2.publishDate) ? 1 : -1;
		}

	};

	/**
	 * Parses both strings as Double and returns true only when the first is strictly smaller; a
	 * non-numeric string throws NumberFormatException.
	 */
	private boolean isDateBefore(String date1, String date2) {
		Double tmpdate1 = Double.valueOf(date1);
		Double tmpdate2 = Double.valueOf(date2);
		if (tmpdate1 >= tmpdate2) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Inserts separators into a 14-character stamp. Characters 0-3, 4-5 and 6-7 are joined with
	 * dashes, then 8-9, 10-11 and 12-13 with colons after a space, giving yyyy-MM-dd HH:mm:ss from
	 * yyyyMMddHHmmss. Any other length is shown unchanged.
	 */
	private String stringtodate(String time) {
		if (time.length() == 14) {
			String tmpstr = time.substring(0, 4) + "-" + time.substring(4, 6)
					+ "-" + time.substring(6, 8) + " " + time.substring(8, 10)
					+ ":" + time.substring(10, 12) + ":"
					+ time.substring(12, 14);
			return tmpstr;
		} else {
			return time;
		}
	}

	private void downLoadInfo(final String announceid,
			final TextView mainTitleText, final TextView publishDateText,
			final TextView authorText, final String tp_url) {
		// Reassigns the shared progressDialog field, so mHandler_detail dismisses this dialog, not
		// the one from onCreate.
		progressDialog = ProgressDialog.show(TechQuestionQueryActivity.this,
				"Loading...", "正在加载，请稍后...", true, false);
		progressDialog.setCancelable(true);
		// The row's texts are read here, on the UI thread, before its views can show another row.
		final String notice_title = mainTitleText.getText().toString();
		final String create_date_time = publishDateText.getText().toString();
		final String author = authorText.getText().toString();
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				Hashtable<String, String> paras = new Hashtable<String, String>();
				Message msg = new Message();
				
				Bundle bundle = new Bundle();
				String strRet = null;
				try {
					paras.put("functiontype", "message_query_tp");

					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp
							.getString("username", "");
					paras.put("session_username", session_username);
					// The request carries the entry id instead of the range and title sent by
					// onCreate. The reply's first array element is taken as the entry, and an
					// empty array throws into the -1 path.
					paras.put("id", JavaBase64.encode(
							announceid.getBytes("gb2312"), 0,
							announceid.getBytes("gb2312").length));

					paras.put("function_code", JavaBase64.encode(
							"3002".getBytes("gb2312"), 0,
							"3002".getBytes("gb2312").length));

					HttpCommunication webService = new HttpCommunication();

					strRet = webService.communication("ServerServlet", paras,
							10000);

					JSONObject json = new JSONObject(strRet);
					JSONArray jArray = json.getJSONArray("message_query_tp");

					JSONObject obj = jArray.getJSONObject(0);
					String message_id = obj.getString("id");
					String content = obj.getString("content");
					String resultCode = json.getString("resultCode");
					String resultMsg = json.getString("resultMsg");
					// ------------------数据填充开始------------------//
					bundle.putString("message_id", message_id);

					bundle.putString("content", content);
					// The list texts read on the UI thread and the raw reply strret travel with
					// the server fields, so the detail screen gets all of them as extras.
					bundle.putString("notice_title", notice_title);
					bundle.putString("create_date_time", create_date_time);
					bundle.putString("author", author);
					bundle.putString("resultCode", resultCode);
					bundle.putString("resultMsg", resultMsg);
					bundle.putString("strret", strRet);
					bundle.putString("tp_url", tp_url);
					msg.setData(bundle);
				} catch (Exception e) {
					bundle.putString("resultCode", "-1");
					bundle.putString("resultMsg", e.getMessage());
					msg.setData(bundle);
				}
				TechQuestionQueryActivity.this.mHandler_detail.sendMessage(msg);
			}
		});
		mThread.setPriority(9);
		mThread.start();
	}

	private Handler mHandler_detail = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			if (resultCode != null && resultCode.equals("00")) {
				try {

					Intent intent_tec = new Intent();
					// On 00 the whole reply bundle becomes the detail screen's extras. Any other
					// code shows an alert titled with resultMsg, which for worker failures is the
					// exception message.
					intent_tec.putExtras(bundle);
					intent_tec.setClass(mActivity,
							TechProQueryDetailActivity.class);
					mActivity.startActivity(intent_tec);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new AlertDialog.Builder(TechQuestionQueryActivity.this)
						.setTitle(resultMsg)
						.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
			// Runs after either branch, so the dialog from downLoadInfo closes on success and on
			// failure alike.
			progressDialog.dismiss();
		}
	};

}
