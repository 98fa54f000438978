/*
 * Shows an existing order for editing and sends the edited order to the "LnwqServlet" service.
 * onCreate takes the order fields and order type code from the intent, and initWidget fills the
 * text fields and the fixed order-type spinner. initWidget then starts a chain of three lookups:
 * customers, then products, then product standards. Each lookup runs on its own thread, appends to
 * its list and posts a Message to mHandler. On the main thread, mHandler fills the matching
 * spinner and, only on result code "00", starts the next lookup. The upload button calls submit,
 * which encodes every selected value and field as GB2312 bytes in Base64, and closes the screen on
 * success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	/**
	 * Name of the SharedPreferences file from which getCustId reads the "username" entry.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * The four codes below are the values of Message.what that mHandler's switch routes on; each
	 * worker thread sets exactly one of them.
	 */
	private static final int GET_CUST_ID = 0;
	private static final int GET_PRODUCT_ID = 1;
	private static final int GET_PRODUCT_STANDARD_ID = 2;
	private static final int LOAD_SUBMIT = 3;
	private Spinner spinner_cust_name;
	private Spinner spinner_order_type;
	private Spinner spinner_product_id;
	private Spinner spinner_product_standard_id;
	private TextView title_name;
	private ImageButton btn_back;
	private EditText et_order_number;
	private EditText et_price;
	private EditText et_unit;
	private EditText et_order_remark;

	private Button btn_upload;
	/**
	 * These three lists are filled by the worker threads and read by mHandler and the upload
	 * check; each SpinnerData pairs a server id (value) with display text; they are appended to
	 * and never cleared here.
	 */
	List<SpinnerData> lst_cust_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_product_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_product_standard_id = new ArrayList<SpinnerData>();
	/**
	 * Replaced in onCreate by the intent's map; the empty map only exists before that.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Order type code ("A", "B" or "C") used to preselect the order-type spinner; may be null if
	 * the extra is absent.
	 */
	private String order_type;
	/**
	 * Shared by the lookup dialog and the submit dialog; each show reassigns it, so a dismiss
	 * always closes the latest one.
	 */
	private Dialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The "map" extra must be present and hold order_number, price, unit, order_remark, item_name,
		// product_name, product_standard_name and id. Reading a missing key later throws or leaves a
		// field empty.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		// A null order_type matches no entry in initWidget's loop, because equals(null) is false,
		// so the spinner keeps position 0.
		order_type = getIntent().getStringExtra("order_type");
		initWidget();
	}

	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("订单上报");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		spinner_cust_name = (Spinner) findViewById(R.id.spinner_cust_name);
		spinner_order_type = (Spinner) findViewById(R.id.spinner_order_type);
		spinner_product_id = (Spinner) findViewById(R.id.spinner_product_id);
		spinner_product_standard_id = (Spinner) findViewById(R.id.spinner_product_standard_id);
		et_order_number = (EditText) findViewById(R.id.et_order_number);
		et_price = (EditText) findViewById(R.id.et_price);// 单价
		et_unit = (EditText) findViewById(R.id.et_unit);
		et_order_remark = (EditText) findViewById(R.id.et_order_remark);

		btn_upload = (Button) findViewById(R.id.btn_upload);

		btn_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first empty list found is the one reported, checked in order customer,
				// product, standard; a list is also still empty while its lookup is pending or
				// after it failed.
				if (lst_cust_id.size() == 0) {
					Toast.makeText(OrderDetailActivity.this, "客户为空，无法上报",
							Toast.LENGTH_SHORT).show();
				} else if (lst_product_id.size() == 0) {
					Toast.makeText(OrderDetailActivity.this, "商品为空，无法上报",
							Toast.LENGTH_SHORT).show();
				} else if (lst_product_standard_id.size() == 0) {
					Toast.makeText(OrderDetailActivity.this, "商品规格为空，无法上报",
							Toast.LENGTH_SHORT).show();
				} else {
					// This dialog is dismissed by the LOAD_SUBMIT case whatever the outcome.
					myDialog = MyProgressDialog.createLoadingDialog(
							OrderDetailActivity.this, "修改中,请稍候...");
					myDialog.setCancelable(true);
					myDialog.show();
					submit();
				}
			}
		});

		et_order_number.setText(map.get("order_number"));
		// A stored literal "null" string is shown as an empty field. map.get("order_remark") must
		// not be null here, or equals throws.
		et_order_remark.setText(map.get("order_remark").equals("null") ? ""
				: map.get("order_remark"));

		et_price.setText(map.get("price")); // 单价
		et_unit.setText(map.get("unit"));

		// The order types are fixed here, not fetched; their codes are what submit sends and what
		// order_type is compared against.
		List<SpinnerData> lst_order_type = new ArrayList<SpinnerData>();
		SpinnerData c1 = new SpinnerData("A", "普通客户订单");
		SpinnerData c2 = new SpinnerData("B", "终端客户订单");
		SpinnerData c3 = new SpinnerData("C", "经销商客户订单");
		lst_order_type.add(c1);
		lst_order_type.add(c2);
		lst_order_type.add(c3);
		SpinnerAdapter myAdapter = new SpinnerAdapter(OrderDetailActivity.this,
				lst_order_type);
		spinner_order_type.setPrompt("订单类型");
		spinner_order_type.setAdapter(myAdapter);
		// The first entry whose code equals order_type is selected; with no match the spinner
		// stays on position 0.
		for (int i = 0; i < lst_order_type.size(); i++) {
			if (lst_order_type.get(i).getValue().equals(order_type)) {
				spinner_order_type.setSelection(i);
				break;
			}
		}
		// This dialog is dismissed by the GET_PRODUCT_STANDARD_ID case, and the chain only reaches
		// that case if both earlier lookups return "00"; being cancelable lets the user close it
		// otherwise.
		myDialog = MyProgressDialog
				.createLoadingDialog(OrderDetailActivity.this, "正在查询..");
		myDialog.setCancelable(true);
		myDialog.show();
		// Starts the lookup chain; getProductId and getProductStandardId are only called later
		// from mHandler.
		getCustId();
	}

	/**
	 * Runs the customer lookup off the main thread; unlike the other requests it takes the
	 * username from SharedPreferences, defaulting to an empty string, not from pubApplication.
	 */
	protected void getCustId() {
		// 查询客户
		Thread mThread = new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					// what is set as the first statement in the try so that the catch path still
					// routes to the GET_CUST_ID case.
					msg.what = GET_CUST_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryCust");
					SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					// A response without a "queryCust" array throws here, so even a "01" answer
					// lacking the array reaches mHandler as "-1" with the exception message.
					JSONArray queryCust = json.getJSONArray("queryCust");
					for (int i = 0; i < queryCust.length(); i++) {
						JSONObject object = queryCust.getJSONObject(i);
						String id = object.getString("id");
						String item_name = object.getString("item_name");
						SpinnerData c = new SpinnerData(id, item_name);
						// The list is read by mHandler only after the message below is posted, so
						// it is complete by then; entries added before a later parse failure stay
						// in it.
						lst_cust_id.add(c);
					}

					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {

					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		// Priority 5 + 4 = 9, one below Thread.MAX_PRIORITY (10).
		mThread.setPriority(Thread.NORM_PRIORITY + 4);
		mThread.start();
	}

	/**
	 * Second stage of the chain, started only after the customer lookup returns "00"; same message
	 * pattern, but the username comes from pubApplication.
	 */
	protected void getProductId() {
		// 查询商品
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = GET_PRODUCT_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryProducts");
					paras.put("session_username",
							((pubApplication) getApplication()).getUserName());
					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					// Throws if "queryProducts" is missing, which turns into result code "-1"
					// below.
					JSONArray queryProducts = json.getJSONArray("queryProducts");
					for (int i = 0; i < queryProducts.length(); i++) {
						JSONObject object = queryProducts.getJSONObject(i);
						String id = object.getString("id");
						String product_name = object.getString("product_name");
						SpinnerData c = new SpinnerData(id, product_name);
						lst_product_id.add(c);
					}
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(Thread.NORM_PRIORITY + 4);
		mThread.start();
	}

	/**
	 * Last stage of the chain, started only after the product lookup returns "00"; its result is
	 * the one that dismisses the loading dialog.
	 */
	protected void getProductStandardId() {
		// 查询商品规格
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = GET_PRODUCT_STANDARD_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryProduct_standards");
					paras.put("session_username",
							((pubApplication) getApplication()).getUserName());
					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray queryProduct_standards = json
							.getJSONArray("queryProduct_standards");
					// Each element must have "id" and "product_standard_name", or getString throws
					// and the whole lookup reports "-1".
					for (int i = 0; i < queryProduct_standards.length(); i++) {
						JSONObject object = queryProduct_standards
								.getJSONObject(i);
						String id = object.getString("id");
						String product_standard_name = object
								.getString("product_standard_name");
						SpinnerData c = new SpinnerData(id, product_standard_name);
						lst_product_standard_id.add(c);
					}
					bl.putString("resultCode", json.getString("resultCode"));
					bl.putString("resultMsg", json.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(Thread.NORM_PRIORITY + 4);
		mThread.start();
	}

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper and handleMessage can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			// Every case reads the codes the same way: "00" is success, "01" shows the server's
			// resultMsg, and anything else, including null and the threads' "-1", shows a generic
			// network-failure toast.
			switch (msg.what) {
			case GET_CUST_ID:
				if (resultCode != null && "00".equals(resultCode)) {
					SpinnerAdapter myAdapter_cust_id = new SpinnerAdapter(
							OrderDetailActivity.this, lst_cust_id);
					spinner_cust_name.setPrompt("选择顾客");
					spinner_cust_name.setAdapter(myAdapter_cust_id);
					// Preselects by display text against the order's item_name, not by id; with
					// duplicate names the first one wins, and with no match position 0 stays
					// selected.
					for (int i = 0; i < lst_cust_id.size(); i++) {
						if (lst_cust_id.get(i).getText()
								.equals(map.get("item_name"))) {
							spinner_cust_name.setSelection(i);
							break;
						}
					}
					// 开启下一次查询
					getProductId();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_PRODUCT_ID:
				if (resultCode != null && "00".equals(resultCode)) {
					SpinnerAdapter myAdapter_product_id = new SpinnerAdapter(
							OrderDetailActivity.this, lst_product_id);
					spinner_product_id.setPrompt("选择商品");
					spinner_product_id.setAdapter(myAdapter_product_id);
					// Same text-based preselection, matched against the order's product_name.
					for (int i = 0; i < lst_product_id.size(); i++) {
						if (lst_product_id.get(i).getText()
								.equals(map.get("product_name"))) {
							spinner_product_id.setSelection(i);
							break;
						}
					}
					// 开启下一次查询
					getProductStandardId();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case GET_PRODUCT_STANDARD_ID:

				if (resultCode != null && "00".equals(resultCode)) {

					SpinnerAdapter myAdapter_product_standard_id = new SpinnerAdapter(
							OrderDetailActivity.this, lst_product_standard_id);
					spinner_product_standard_id.setPrompt("选择商品规格");

					spinner_product_standard_id
							.setAdapter(myAdapter_product_standard_id);
					// Same text-based preselection, matched against the order's
					// product_standard_name.
					for (int i = 0; i < lst_product_standard_id.size(); i++) {
						if (lst_product_standard_id.get(i).getText()
								.equals(map.get("product_standard_name"))) {
							spinner_product_standard_id.setSelection(i);
							break;
						}
					}
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				// Dismissed on every outcome of this stage, ending the lookup phase.
				if (myDialog != null)
					myDialog.dismiss();
				break;
			case LOAD_SUBMIT:
				// On success the server message is shown and the activity finishes; on "01" or
				// failure it stays open so the user can retry.
				if (resultCode != null && "00".equals(resultCode)) {
					Toast.makeText(OrderDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				if (myDialog != null)
					myDialog.dismiss();
				break;
			}
		};
	};

	/**
	 * Reads the spinners and EditTexts from a worker thread and sends the whole order with its
	 * original id. Each value becomes GB2312 bytes, passed to JavaBase64.encode with offset 0 and
	 * the full byte length; e.g. a two-character Chinese remark is 4 bytes, since GB2312 uses two
	 * bytes per Chinese character, and characters it cannot map become '?'.
	 */
	protected void submit() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = LOAD_SUBMIT;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "updateOrdermsg");
					paras.put("session_username",
							((pubApplication) getApplication()).getUserName());
					// If a spinner has no adapter yet, getSelectedItem returns null and the
					// NullPointerException reaches mHandler as "-1"; getBytes may throw
					// UnsupportedEncodingException, which is caught the same way.
					paras.put("cust_id", JavaBase64
							.encode(((SpinnerData) spinner_cust_name
									.getSelectedItem()).getValue().getBytes(
									"gb2312"), 0,
									((SpinnerData) spinner_cust_name
											.getSelectedItem()).getValue()
											.getBytes("gb2312").length));
					// Sends the code ("A", "B" or "C"), not the display text.
					paras.put("order_type", JavaBase64
							.encode(((SpinnerData) spinner_order_type
									.getSelectedItem()).getValue().getBytes(
									"gb2312"), 0,
									((SpinnerData) spinner_order_type
											.getSelectedItem()).getValue()
											.getBytes("gb2312").length));
					paras.put("product_id", JavaBase64
							.encode(((SpinnerData) spinner_product_id
									.getSelectedItem()).getValue().getBytes(
									"gb2312"), 0,
									((SpinnerData) spinner_product_id
											.getSelectedItem()).getValue()
											.getBytes("gb2312").length));
					paras.put("product_standard_id", JavaBase64
							.encode(((SpinnerData) spinner_product_standard_id
									.getSelectedItem()).getValue().getBytes(
									"gb2312"), 0,
									((SpinnerData) spinner_product_standard_id
											.getSelectedItem()).getValue()
											.getBytes("gb2312").length));
					paras.put("order_number", JavaBase64.encode(et_order_number
							.getText().toString().getBytes("gb2312"),
							0, et_order_number.getText()
							.toString().getBytes("gb2312").length));

					paras.put("price", JavaBase64.encode(et_price.getText()
							.toString().getBytes("gb2312"), 0,
							et_price.getText().toString().getBytes("gb2312").length));

					paras.put("unit", JavaBase64.encode(et_unit.getText()
							.toString().getBytes("gb2312"), 0,
							et_unit.getText().toString().getBytes("gb2312").length));

					paras.put("order_remark", JavaBase64.encode(et_order_remark
							.getText().toString().getBytes("gb2312"),
							0, et_order_remark.getText()
							.toString().getBytes("gb2312").length));
					// The order id comes from the intent map; a missing "id" key throws and is
					// reported as "-1".
					paras.put("id", JavaBase64.encode(
							map.get("id").getBytes("gb2312"), 0,
							map.get("id").getBytes("gb2312").length));

					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras, 90000);
					JSONObject json = new JSONObject(strRet);
					// Unlike the lookups, the result codes sit inside an "updateOrdermsg" object
					// rather than at the top level.
					JSONObject updateOrdermsg = json
							.getJSONObject("updateOrdermsg");

					bl.putString("resultCode",
							updateOrdermsg.getString("resultCode"));
					bl.putString("resultMsg",
							updateOrdermsg.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				// Posted on both the success and the failure path, so the submit dialog always
				// gets its dismiss.
				mHandler.sendMessage(msg);
			}
		});
		mThread.setPriority(Thread.NORM_PRIORITY + 4);
		mThread.start();
	}
}
