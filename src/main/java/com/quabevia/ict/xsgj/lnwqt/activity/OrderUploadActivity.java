/*
 * Runs an order entry screen. On open it loads the salesperson's customers, then products, then
 * product specs, each on a worker thread whose result comes back through mHandler; each success
 * starts the next load, and the last one starts a location fix. A fix leads to a reverse-geocoded
 * address, and both are kept in the static Constants fields that the upload reads. The user picks
 * products in a multi-choice dialog and fills in quantity, price, unit and remark. Upload sends
 * every field to the servlet as Base64 of its GB2312 bytes and closes the screen when the server
 * reports success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.Constants;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.CustomAlertDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MultiChoicDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listeners so the activity itself can be passed to the location manager and to
 * the geocoder as the callback target.
 */
public class OrderUploadActivity extends Activity implements
		AMapLocationListener, OnGeocodeSearchListener {

	/**
	 * Values for Message.what that route each worker thread's result to its case in mHandler.
	 */
	private static final int GET_CUST_ID = 0;
	private static final int GET_PRODUCT_ID = 1;
	private static final int GET_PRODUCT_STANDARD_ID = 2;
	private static final int LOAD_SUBMIT = 3;

	/**
	 * Preferences file holding the logged-in username, read under key "username"; an empty string
	 * is sent when the key is absent.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	private ImageButton btn_back;
	private TextView title_name;

	private TextView tv_product_id;
	private Spinner spinner_cust_name;
	private Spinner spinner_order_type;
	private TextView tv_type;
	private EditText et_order_number;
	private EditText et_price;
	private EditText et_order_remark;
	private EditText et_unit;
	private TextView tv_lat;
	private TextView tv_lng;
	private TextView tv_oper_addr;

	private Button btn_upload;
	private Button btn_get_address;
	private CustomAlertDialog customAd;
	/**
	 * Filled on worker threads and only appended to, never cleared, so each load adds its rows
	 * after any rows already present.
	 */
	List<SpinnerData> lst_cust_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_product_id = new ArrayList<SpinnerData>();
	List<SpinnerData> lst_product_standard_id = new ArrayList<SpinnerData>();
	/**
	 * Each map holds the keys "id" and "product_name" and is turned into the dialog lists by
	 * initProducts.
	 */
	ArrayList<HashMap<String, String>> list_product = new ArrayList<HashMap<String, String>>();

	private MultiChoicDialog mMcd_prim;
	private Spinner spinner_product_standard_id;
	/**
	 * mMdl_prim and mMdl_id_prim are parallel by index: position i holds the name and the id of
	 * the same product.
	 */
	private List<String> mMdl_prim;
	private List<String> mMdl_id_prim;// 储存所有的产品的id
	private List<String> mMdl_id_prim_choose;//储存选中的产品的id
	/**
	 * Chosen ids, each followed by a comma; picking ids 7 and 9 gives "7,9,". It is sent as
	 * product_ids.
	 */
	private StringBuffer str_id_prim;
	/**
	 * The order number repeated once per chosen product, joined by commas.
	 */
	private StringBuffer str_number_prim;

	private LocationManagerProxy locationManager;
	/**
	 * True once reverse geocoding has started for the current request, so later fixes and the
	 * timer do not start another; the get-address button clears it.
	 */
	private boolean flag = false;
	private double lat_net;
	private double lng_net;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private Dialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_upload);
		
		// Clears coordinates and address left in the static Constants fields; the wait loop in
		// location() and the upload checks rely on zero and empty meaning "not yet known".
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		Constants.addressName = "";
		
		initWidget();
	}

	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("订单上传");
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		spinner_cust_name = (Spinner) findViewById(R.id.spinner_cust_name);
		spinner_order_type = (Spinner) findViewById(R.id.spinner_order_type);

		tv_product_id = (TextView) findViewById(R.id.tv_product_id);
		spinner_product_standard_id = (Spinner) findViewById(R.id.spinner_product_standard_id);

		et_order_number = (EditText) findViewById(R.id.et_order_number);
		et_price = (EditText) findViewById(R.id.et_price);
		et_unit = (EditText) findViewById(R.id.et_unit);
		et_order_remark = (EditText) findViewById(R.id.et_order_remark);
		tv_oper_addr = (TextView) findViewById(R.id.tv_oper_addr);

		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_get_address = (Button) findViewById(R.id.btn_get_address);
		tv_product_id.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mMcd_prim exists only after the product list has loaded through initProducts.
				if (mMcd_prim != null)
					mMcd_prim.show(); // 显示多选对话框
			}
		});
		
		//上报按钮的实现
		btn_upload.setOnClickListener(new OnClickListener() {
			
			// Checks run in order: customer list, chosen products, order number. Price, unit and
			// remark are not checked. A missing address only adds a confirmation step; otherwise
			// the upload starts at once.
			@Override
			public void onClick(View arg0) {	
				
				if(lst_cust_id.size() == 0){
					Toast.makeText(OrderUploadActivity.this, "客户为空，无法上报", Toast.LENGTH_SHORT).show();
				}else if(mMdl_id_prim_choose == null || mMdl_id_prim_choose.size() == 0){
					Toast.makeText(OrderUploadActivity.this, "商品为空，无法上报", Toast.LENGTH_SHORT).show();
				}else if(et_order_number.getText().toString().length() == 0){
					Toast.makeText(OrderUploadActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}else if(Constants.addressName.equals("")){
					Toast.makeText(OrderUploadActivity.this, "获取的地址信息为空", Toast.LENGTH_SHORT).show();	
					customAd = new CustomAlertDialog(OrderUploadActivity.this);
					customAd.setTitle("提示");
					customAd.setMessage("确定要上报吗?");
					customAd.setOnPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The LOAD_SUBMIT case in mHandler dismisses this dialog on every
							// outcome.
							myDialog = MyProgressDialog.createLoadingDialog(OrderUploadActivity.this,"上报中,请稍候...");
						    myDialog.setCancelable(true);
						    myDialog.show();
							submit();
							customAd.dismiss();
						}
					});
					customAd.setOnNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customAd.dismiss();
						}

					});
					customAd.setCancelable(false);
					customAd.show();
				}else{
					myDialog = MyProgressDialog.createLoadingDialog(OrderUploadActivity.this,"上报中,请稍候...");
				    myDialog.setCancelable(true);
				    myDialog.show();
					submit();
				}
			}
		});
		
		btn_get_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Drops the manager and fetches it again, and clears flag so the next fix may
				// start geocoding.
				locationManager = null;
				initLocationClient();
				flag = false;

				// With no latitude a new fix is requested. With coordinates but no address only
				// geocoding runs. With both known a fresh fix is taken anyway, and location()
				// zeroes the old coordinates first.
				if (Constants.lat == 0) {
					myDialog = MyProgressDialog.createLoadingDialog(
							OrderUploadActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();
					location();
				} else if (Constants.addressName.equals("")) {
					myDialog = MyProgressDialog.createLoadingDialog(
							OrderUploadActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();
					// No fix is requested on this path; onRegeocodeSearched closes the dialog.
					getAddress(new LatLonPoint(Constants.lat, Constants.lng));
				} else {
					myDialog = MyProgressDialog.createLoadingDialog(
							OrderUploadActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();
					location();
				}
			}
		});

		// Fixed order types: the first argument is what getValue returns for the upload, the
		// second is the text shown.
		List<SpinnerData> lst_order_type = new ArrayList<SpinnerData>();
		SpinnerData c1 = new SpinnerData("A", "普通客户订单");
		SpinnerData c2 = new SpinnerData("B", "终端客户订单");
		SpinnerData c3 = new SpinnerData("C", "经销商客户订单");
		lst_order_type.add(c1);
		lst_order_type.add(c2);
		lst_order_type.add(c3);

		SpinnerAdapter myAdapter = new SpinnerAdapter(OrderUploadActivity.this,
				lst_order_type);
		spinner_order_type.setPrompt("订单类型");
		spinner_order_type.setAdapter(myAdapter);

		// This dialog stays open through the whole chain of loads and is replaced by the location
		// dialog when the spec list succeeds. A failed step only shows a toast, and the user can
		// cancel the dialog.
		myDialog = MyProgressDialog.createLoadingDialog(
				OrderUploadActivity.this, "正在查询..");
		myDialog.setCancelable(true);
		myDialog.show();

		// Starts the chain customer, then product, then spec, then location; each step runs only
		// after the previous one succeeds.
		getCustId();
	}

	
	//获取产品信息
	public void initProducts(ArrayList<HashMap<String, String>> arrayList_product) {
		// 初始化产品数据，为全部产品
		mMdl_prim = new ArrayList<String>();
		// All three lists are rebuilt, so any earlier product choice is dropped.
		mMdl_id_prim = new ArrayList<String>();
		mMdl_id_prim_choose = new ArrayList<String>();
		for (int i = 0; i < arrayList_product.size(); i++) {
			String str_product = arrayList_product.get(i).get("product_name");
			String str_id = arrayList_product.get(i).get("id");
			mMdl_prim.add(str_product);
			mMdl_id_prim.add(str_id);
		}

		// 初始化选择数据，默认全部未选到
		boolean[] booleans = new boolean[mMdl_prim.size() * 5];
		initDialog(booleans);
	}

	/**
	 * Builds the dialog from the product names and the initial flags. Its OK listener rebuilds the
	 * shown names, str_id_prim and mMdl_id_prim_choose from the checked positions.
	 */
	public void initDialog(boolean[] booleans) {
		mMcd_prim = new MultiChoicDialog(this, mMdl_prim, booleans);
		mMcd_prim.setTitle("选择产品");

		// 为确定按钮注册监听器
		mMcd_prim.setOnOKButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				tv_product_id.setText("");
				
				boolean[] items = mMcd_prim.getSelectItem();
				int size = items.length;
				StringBuffer str = new StringBuffer();
				str_id_prim = new StringBuffer();
				// Cleared so that pressing OK again reflects only the current choice.
				mMdl_id_prim_choose.clear();
				
				for (int i = 0; i < size; i++) {
					if (items[i]) {
						str.append(mMdl_prim.get(i));
						str.append(",");
						str_id_prim.append(mMdl_id_prim.get(i));
						mMdl_id_prim_choose.add(mMdl_id_prim.get(i));
						str_id_prim.append(",");
					}
				}
				// Only the shown names lose their trailing comma. Picking positions 0 and 2 named
				// "A" and "C" with ids 7 and 9 shows "A,C" while str_id_prim stays "7,9,". With
				// nothing checked the field stays blank.
				if(str.length() != 0){
					str.delete(str.length() - 1, str.length());
					tv_product_id.setText(str.toString());
				}
			}
		});

	}
	
	//客户名称
	protected void getCustId() {
		// The network call runs off the main thread; the result goes back as a Message to
		// mHandler, which was created on the main thread when the activity was built.
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					// what is set before any call that can throw, so a failure is still routed to
					// the customer case.
					msg.what = GET_CUST_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryCust");

					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);

					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras,
							90000);
					// A missing key or a reply that is not JSON throws, which the catch turns into
					// code "-1".
					JSONObject json = new JSONObject(strRet);
					JSONArray queryCust = json.getJSONArray("queryCust");
					for (int i = 0; i < queryCust.length(); i++) {
						JSONObject object = queryCust.getJSONObject(i);
						String id = object.getString("id");
						String item_name = object.getString("item_name");
						SpinnerData c = new SpinnerData(id, item_name);
						lst_cust_id.add(c);
					}

					// The codes are read from the top level of the reply: "00" continues the chain
					// and "01" shows resultMsg.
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

		// Java thread priorities run from 1 to 10, so 9 is close to the maximum.
		mThread.setPriority(9);
		mThread.start();

	}
	
	//商品列表
	protected void getProductId() {
		// Same pattern as getCustId, but rows go into list_product as id and name maps for
		// initProducts.
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = GET_PRODUCT_ID;
					
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "queryProducts");

					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);

					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras,
							90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray queryProducts = json.getJSONArray("queryProducts");
					
					
					for (int i = 0; i < queryProducts.length(); i++) {
						JSONObject object = queryProducts.getJSONObject(i);
						String id = object.getString("id");
						String product_name = object.getString("product_name");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("product_name", product_name);
						list_product.add(map);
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

		mThread.setPriority(9);
		mThread.start();

	}

	//商品规格
	protected void getProductStandardId() {
		// Same pattern again; rows fill lst_product_standard_id, which feeds the spec spinner.
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try {
					msg.what = GET_PRODUCT_STANDARD_ID;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype",
							"queryProduct_standards");

					SharedPreferences sp = getSharedPreferences(PREFS_NAME,
							Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);

					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras,
							90000);
					JSONObject json = new JSONObject(strRet);
					JSONArray queryProduct_standards = json
							.getJSONArray("queryProduct_standards");
					for (int i = 0; i < queryProduct_standards.length(); i++) {
						JSONObject object = queryProduct_standards
								.getJSONObject(i);
						String id = object.getString("id");
						String product_standard_name = object
								.getString("product_standard_name");
						SpinnerData c = new SpinnerData(id,
								product_standard_name);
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

		mThread.setPriority(9);
		mThread.start();

	}
	
	//上报接口
	protected void submit() {
		
		// The worker reads the spinners, edit texts and the selection state built by the product
		// dialog, then posts the server reply to mHandler as LOAD_SUBMIT.
		Thread mThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();

				try {
					//先要将产品商品对应的订单数填充
					str_number_prim = new StringBuffer();
					for(int i = 0; i < mMdl_id_prim_choose.size(); i++){
						str_number_prim.append(et_order_number.getText().toString());
						if(i < mMdl_id_prim_choose.size() -1){
							str_number_prim.append(",");
						}
					}
					msg.what = LOAD_SUBMIT;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "ddxf_add");

					SharedPreferences sp = OrderUploadActivity.this.getSharedPreferences(PREFS_NAME,
							Activity.MODE_PRIVATE);
					String session_username = sp.getString("username", "");
					paras.put("session_username", session_username);
					
					// Each value is turned into GB2312 bytes, and JavaBase64.encode is given those
					// bytes from offset 0 to their full length. Spinner values come from getValue
					// of the selected SpinnerData.
					paras.put("cust_id",JavaBase64.encode(((SpinnerData) spinner_cust_name.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData) spinner_cust_name.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("order_type",JavaBase64.encode(((SpinnerData) spinner_order_type.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData) spinner_order_type.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("product_ids",JavaBase64.encode(str_id_prim.toString().getBytes("gb2312"),0,str_id_prim.toString().getBytes("gb2312").length));
					// A fixed code string, sent encoded like the other fields.
					paras.put("function_code",JavaBase64.encode("3123".getBytes("gb2312"),0,"3123".getBytes("gb2312").length));
					paras.put("order_number",JavaBase64.encode(et_order_number.getText().toString().getBytes("gb2312"),0,et_order_number.getText().toString().getBytes("gb2312").length));
					paras.put("product_standard_id",JavaBase64.encode(((SpinnerData) spinner_product_standard_id.getSelectedItem()).getValue().getBytes("gb2312"),0,((SpinnerData) spinner_product_standard_id.getSelectedItem()).getValue().getBytes("gb2312").length));
					paras.put("price",JavaBase64.encode(et_price.getText().toString().getBytes("gb2312"),0,et_price.getText().toString().getBytes("gb2312").length));
					paras.put("unit",JavaBase64.encode(et_unit.getText().toString().getBytes("gb2312"),0,et_unit.getText().toString().getBytes("gb2312").length));
					paras.put("order_remark",JavaBase64.encode(et_order_remark.getText().toString().getBytes("gb2312"),0,et_order_remark.getText().toString().getBytes("gb2312").length));
					paras.put("oper_addr",JavaBase64.encode(Constants.addressName.getBytes("gb2312"),0,Constants.addressName.getBytes("gb2312").length));
					// Coordinates are sent as decimal text, for example "0.0" when no fix arrived.
					paras.put("oper_x",JavaBase64.encode(String.valueOf(Constants.lat).getBytes("gb2312"),0,String.valueOf(Constants.lat).getBytes("gb2312").length));
					paras.put("oper_y",JavaBase64.encode(String.valueOf(Constants.lng).getBytes("gb2312"),0,String.valueOf(Constants.lng).getBytes("gb2312").length));
					
					HttpCommunication hc = new HttpCommunication();
					String strRet = hc.communication("LnwqServlet", paras,
							90000);
					JSONObject json = new JSONObject(strRet);
					// Unlike the three loads, this reply carries its result codes inside a nested
					// "ddxf_add" object.
					JSONObject ddxf_add = json.getJSONObject("ddxf_add");
					

					bl.putString("resultCode", ddxf_add.getString("resultCode"));
					bl.putString("resultMsg", ddxf_add.getString("resultMsg"));

					msg.setData(bl);
				} catch (Exception e) {
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}

				mHandler.sendMessage(msg);
			}

		});

		mThread.setPriority(9);
		mThread.start();

	}
	
	/**
	 * Runs on the main thread and handles the four request types. "00" moves on to the next step,
	 * "01" shows the server's message, and any other code, including "-1" from a failure, shows a
	 * generic network message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {

			case GET_CUST_ID:
				if (resultCode != null && "00".equals(resultCode)) {
					SpinnerAdapter myAdapter_cust_id = new SpinnerAdapter(
							OrderUploadActivity.this, lst_cust_id);
					spinner_cust_name.setPrompt("选择顾客");
					spinner_cust_name.setAdapter(myAdapter_cust_id);
					
					// Products load only after the customer spinner is filled.
					getProductId();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderUploadActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderUploadActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
				
			case GET_PRODUCT_ID:
				if (resultCode != null && "00".equals(resultCode)) {
					// Builds the product dialog before asking for specs, so tv_product_id responds
					// once products have loaded.
					initProducts(list_product);
					getProductStandardId();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderUploadActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderUploadActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case GET_PRODUCT_STANDARD_ID:
				if (resultCode != null && "00".equals(resultCode)) {
					SpinnerAdapter myAdapter_product_standard_id = new SpinnerAdapter(
							OrderUploadActivity.this, lst_product_standard_id);
					spinner_product_standard_id.setPrompt("选择商品规格");
					spinner_product_standard_id
							.setAdapter(myAdapter_product_standard_id);
					// The geocoder is created here, after the spec list loads; getAddress makes it
					// itself when the address is asked for before that.
					initLocationClient();
					geocoderSearch = new GeocodeSearch(OrderUploadActivity.this);
					geocoderSearch.setOnGeocodeSearchListener(OrderUploadActivity.this);
					if (myDialog != null) {
						myDialog.dismiss();
					}

					myDialog = MyProgressDialog.createLoadingDialog(
							OrderUploadActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();
					location();

				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderUploadActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderUploadActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
				
			case LOAD_SUBMIT:
				if (resultCode != null && "00".equals(resultCode)) {
					Toast.makeText(OrderUploadActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					// The toast is shown first so the server's message stays visible after the
					// screen closes.
					finish();
				} else if (resultCode != null && "01".equals(resultCode)) {
					Toast.makeText(OrderUploadActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderUploadActivity.this, "可能是网络连接问题提交失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				if (myDialog != null) {
					myDialog.dismiss();
				}
				break;

			default:
				break;
			}

		}
	};

	// 初始化定位
	private void initLocationClient() {
		// Only fetches the manager; updates start in location().
		locationManager = LocationManagerProxy.getInstance(this);

	}

	// 计时器，最长等待45S
	private void location() {
		// Updates are requested from "lbs" at 5000 ms or 10 m of movement. A background timer then
		// waits up to 45 one-second steps and posts message 1 to mHandler_gps, which removes the
		// updates.
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		locationManager.requestLocationUpdates("lbs", 5000,
				10, this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean cancle = false;
				int count = 0;
				// The loop ends early once a fix has set the latitude.
				while (!cancle && count < 45) {
					if (Constants.lat != 0) {
						cancle = true;
					}
					count++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sent both after a fix and after the full wait, so updates are always removed at
				// the end of each wait.
				mHandler_gps.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			if (location.getProvider().equals("gps")) {
				Constants.lat = location.getLatitude();
				Constants.lng = location.getLongitude();
				accuracy = location.getAccuracy();
			} else {
				// getAddress runs before the coordinates are stored, but its result arrives later
				// through onRegeocodeSearched.
				if (location.getLatitude() != 0 && !flag) {
					getAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));
					flag = true;
					
					Constants.lat = location.getLatitude();
					Constants.lng = location.getLongitude();
				}
			}
		}
	}

	/**
	 * Left empty; fixes arrive through the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 counts as success. The address goes into Constants so that the upload and the
		// button branches can read it.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Constants.addressName = result.getRegeocodeAddress().getFormatAddress();
				tv_oper_addr.setText(Constants.addressName);
				
			} else {
				tv_oper_addr.setText("地址获取失败，请重新获取");
			}
		} else {
			tv_oper_addr.setText("地址获取失败，请重新获取");
		}
		
		// Closes the location dialog whatever the result. The timer path closes it only when no fix came.
		if(myDialog != null){
			myDialog.dismiss();
		}
	}

	/**
	 * Builds a reverse-geocode query around the point with a 200 radius in AMAP coordinates and
	 * runs it asynchronously; the reply arrives in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		// Creates the geocoder here if the address is needed before the spec list has loaded.
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(OrderUploadActivity.this);
			geocoderSearch.setOnGeocodeSearchListener(OrderUploadActivity.this);
		}
		geocoderSearch.getFromLocationAsyn(query);

	}
	
	/**
	 * Receives the end of each wait from location(). It starts geocoding if a fix came and
	 * geocoding has not yet begun, then stops location updates.
	 */
	private Handler mHandler_gps = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Both coordinates must be nonzero and flag still false; a fix from a provider
				// other than gps has usually started geocoding already.
				if (Constants.lat != 0 && Constants.lng != 0 && !flag) {
					getAddress(new LatLonPoint(Constants.lat, Constants.lng));
					flag = true;
				} else if (Constants.lat == 0) {
					// No fix came within the wait: the dialog closes and the address line says so.
					tv_oper_addr.setText("地址获取失败，请重新获取");
					if (myDialog != null) {
						myDialog.dismiss();
					}
				}
				// Gets the manager again if the button cleared it, so that updates can still be
				// removed.
				if (locationManager == null) {
					locationManager = LocationManagerProxy
							.getInstance(OrderUploadActivity.this);
				}
				if (locationManager != null) {
					locationManager.removeUpdates(OrderUploadActivity.this);
				}
				
			}
		}
	};

	private LocationManager lm = null;
	private Location myLocation = null;
	/**
	 * Set from each gps fix in onLocationChanged.
	 */
	private float accuracy = 0;

}
