/*
 * Lets the user edit a customer record received through intent extras, optionally replace its
 * operating address with the device's current position, and send the update to the server. A
 * position comes from the AMap location proxy, either straight from onLocationChanged or through
 * the 45-second watcher in location() and mHandler_gps. The coordinates are then reverse-geocoded,
 * and onRegeocodeSearched writes the address, latitude and longitude fields that submit later
 * sends. Coordinates and address name are shared through the static Constants fields, and flag
 * limits each button press to one geocode request. Submission runs on a worker thread whose result
 * reaches mHandler on the main thread.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.Constants;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.CustomAlertDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 客户详细信息
 */
public class CustomerDetailActivity extends Activity implements
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener{
	
	/**
	 * Preferences file holding the logged-in username that submit sends as session_username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Message code that the submit worker sets and mHandler switches on.
	 */
	private static final int LOAD_SUBMIT = 3;

	private ImageButton btn_back;//返回按钮
	private TextView title_name;//当前页面的显示名字
	private EditText et_item_name;//客户名称
	private EditText et_item_link;//联系人
	private EditText et_item_phone;//联系人电话
	private TextView tv_oper_addr;//操作地点
	
	private Button btn_get_address;//获取地址按钮
	private Button btn_upload;//上报客户按钮
	
	private String jtxx_id="";//客户ID
	private String item_name="";//客户名称
	private String item_link="";//联系人
	private String item_phone="";//联系电话
	/**
	 * address, latitude and longitude start as the intent values and are sent unchanged unless a
	 * successful reverse-geocode replaces all three.
	 */
	private String address="";//操作地点
	private String latitude="";//纬度
	private String longitude="";//经度
	private double lat_net;//纬度
	private double lng_net;//经度
	private String addressName;
	
	private Dialog myDialog;

	private GeocodeSearch geocoderSearch;
	private LocationManagerProxy locationManager;
	/**
	 * Set once a reverse-geocode has been started for the current request and cleared on each
	 * address-button press, so each press sends at most one lookup.
	 */
	private boolean flag=false;
	private CustomAlertDialog customAd;
	private TextView tv_type;
	private TextView tv_lat;
	private TextView tv_lng;
	
	private LocationManager lm=null;
	private Location myLocation=null;
	private double lat=0.0;
	private double lng=0.0;
	private float accuracy=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		
		// Clears the shared position and address so one left from an earlier screen is not reused;
		// the first press of the address button therefore always goes through location().
		Constants.lat=0.0;
		Constants.lng=0.0;
		Constants.addressName="";
		
		// All seven extras are read here; the list screen puts them from the tapped row.
		Bundle bl=getIntent().getExtras();
		jtxx_id=bl.getString("jtxx_id");
		item_name=bl.getString("item_name");
		item_link=bl.getString("item_link");
		item_phone=bl.getString("item_phone");
		address=bl.getString("address");
		latitude=bl.getString("latitude");
		longitude=bl.getString("longitude");
		
		initWidget();
	}
	
	private void initWidget(){
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		title_name=(TextView) findViewById(R.id.title_name);
        title_name.setText("修改客户信息");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CustomerDetailActivity.this.finish();
			}
		});
		et_item_name=(EditText) findViewById(R.id.et_item_name);
		et_item_link=(EditText) findViewById(R.id.et_item_link);
		et_item_phone=(EditText) findViewById(R.id.et_item_phone);
		tv_oper_addr=(TextView) findViewById(R.id.tv_oper_addr);
		
		et_item_name.setText(item_name);
		et_item_link.setText(item_link);
		et_item_phone.setText(item_phone);
		tv_oper_addr.setText(address);
		btn_upload=(Button) findViewById(R.id.btn_upload);
	    btn_get_address=(Button) findViewById(R.id.btn_get_address);
	    
	    btn_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only name, contact and phone must be non-empty; the address may be blank or
				// unchanged.
				if(et_item_link.getText().toString().length()!=0
						&& et_item_name.getText().toString().length()!=0
						&& et_item_phone.getText().toString().length()!=0){
					myDialog = MyProgressDialog.createLoadingDialog(CustomerDetailActivity.this,"上报中,请稍候...");
	                myDialog.setCancelable(true);
	                myDialog.show();
	                submit();
				}else{
					Toast.makeText(CustomerDetailActivity.this, "客户为空，无法上报", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    btn_get_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A fresh proxy is fetched on every press, and flag is cleared so the coming
				// position may start one new geocode.
				locationManager=null;
				initLocationClient();
					flag=false;
					// With no shared position a new one is requested; with a position but no
					// address name only the geocode is redone; with both, a new position is
					// requested rather than reusing the old one.
					if(Constants.lat==0){
						myDialog = MyProgressDialog.createLoadingDialog(CustomerDetailActivity.this, "正在获取位置信息");
			            myDialog.setCancelable(true);
			            myDialog.show();
						location();
					}else{
						if(Constants.addressName.equals("")){
							myDialog = MyProgressDialog.createLoadingDialog(CustomerDetailActivity.this, "正在获取位置信息");
				            myDialog.setCancelable(true);
				            myDialog.show();
							getAddress(new LatLonPoint(Constants.lat, Constants.lng));
						}else{
							myDialog = MyProgressDialog.createLoadingDialog(CustomerDetailActivity.this, "正在获取位置信息");
				            myDialog.setCancelable(true);
				            myDialog.show();
							location();
						}
					}
			}
		});
		
		// The proxy and geocoder must exist before any button press, since location() and
		// getAddress use them.
		initLocationClient();
		
		geocoderSearch = new GeocodeSearch(this);
	    geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	/**
	 * 上报客户
	 */
	protected void submit() {
		// The request and its reply handling run off the main thread; the outcome always reaches
		// mHandler as a LOAD_SUBMIT message, even on error.
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				Hashtable<String, String> paras;
				try {
					
					msg.what = LOAD_SUBMIT;
					paras = new Hashtable<String, String>();
					paras.put("functiontype", "jtxx_update");
					// An absent username is sent as an empty string.
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);
					
					// Every value except functiontype and session_username is sent as Base64 of
					// its GB2312 bytes, the byte array being built twice so its length can be
					// passed.
					paras.put("item_name", JavaBase64.encode(et_item_name.getText().toString()
							.getBytes("gb2312"), 0, et_item_name.getText().toString()
							.getBytes("gb2312").length));
					
					paras.put("item_link", JavaBase64.encode(et_item_link.getText().toString()
							.getBytes("gb2312"), 0, et_item_link.getText().toString()
							.getBytes("gb2312").length));
					
					paras.put("item_phone", JavaBase64.encode(et_item_phone.getText().toString()
							.getBytes("gb2312"), 0, et_item_phone.getText().toString()
							.getBytes("gb2312").length));
					
					paras.put("jtxx_id", JavaBase64.encode(jtxx_id.getBytes("gb2312"), 0, jtxx_id.getBytes("gb2312").length));
					paras.put("address", JavaBase64.encode(address.getBytes("gb2312"), 0, address.getBytes("gb2312").length));
					paras.put("latitude", JavaBase64.encode(latitude.getBytes("gb2312"), 0, latitude.getBytes("gb2312").length));
					paras.put("longitude", JavaBase64.encode(longitude.getBytes("gb2312"), 0, longitude.getBytes("gb2312").length));
					
					HttpCommunication mHttpCommunication = new HttpCommunication();
					String strRet = mHttpCommunication.communication("LnwqServlet",
							paras, 90000);
					// The reply must hold a jtxx_update object with resultCode and resultMsg; a
					// missing key, bad JSON, an encoding error or a network error lands in the
					// catch.
					JSONObject jsonobject = new JSONObject(strRet);
					JSONObject jtxx_update=jsonobject.getJSONObject("jtxx_update");
					bl.putString("resultCode", jtxx_update.getString("resultCode"));
					bl.putString("resultMsg", jtxx_update.getString("resultMsg"));
					msg.setData(bl);
				} catch (Exception e) {
					// Code -1 matches neither 00 nor 01, so mHandler shows its generic
					// network-failure toast and the exception message is never displayed.
					bl.putString("resultCode", "-1");
					bl.putString("resultMsg", e.getMessage());
					msg.setData(bl);
				}
				mHandler.sendMessage(msg);
			}
		});
		// Priority 9 is above Thread.NORM_PRIORITY (5) and just under MAX_PRIORITY (10).
		mThread.setPriority(9);
		mThread.start();
	}
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {
			case LOAD_SUBMIT:
				// 00 means saved: the server message is shown and the screen closes, and the list
				// screen's onResume then reloads its rows.
				if (resultCode != null && "00".equals(resultCode)) {
					Toast.makeText(CustomerDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					CustomerDetailActivity.this.finish();
				}else if(resultCode != null && "01".equals(resultCode)){
					Toast.makeText(CustomerDetailActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CustomerDetailActivity.this,
							"可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT)
							.show();
				}
				// The loading dialog opened by the upload button is closed whichever branch ran.
				if (myDialog != null)
					myDialog.dismiss();
				break;
			}
		}

	};
	
	private void initLocationClient() {
		locationManager = LocationManagerProxy.getInstance(this);
	}
	
	/**
	 * Resets the fix and asks the "lbs" provider for updates at least 5000 ms and 10 m apart. A
	 * watcher polls Constants.lat once a second, at most 45 times, then posts message 1.
	 */
	private void location(){
		Constants.lat=0.0;
		Constants.lng=0.0;
		locationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);// 设置定位监听
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean cancle=false;
				int count=0;
				while(!cancle && count<45){
					if(Constants.lat!=0){
						cancle=true;
					}
					count++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Posted whether or not a position arrived, since mHandler_gps checks
				// Constants.lat itself. After a position arrives the loop still sleeps once more,
				// so one arriving at second 3 is reported near second 4.
				mHandler_gps.sendEmptyMessage(1);
			}
		}).start();
	}
	
	private Handler mHandler_gps = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If the non-gps path in onLocationChanged already began a geocode, flag is true
				// and nothing is repeated here; a gps-only position is geocoded from here.
				if(Constants.lat!=0 || Constants.lng!=0){
					if(!flag){
						getAddress(new LatLonPoint(Constants.lat,Constants.lng));
						flag=true;
					}
				} else {
					// No fix came within the wait: the dialog closes and the address line says so.
					tv_oper_addr.setText("地址获取失败，请重新获取");
					if (myDialog != null)
						myDialog.dismiss();
				}
				// Updates are removed after every wait, with or without a position, so each press
				// makes one bounded request.
				if (locationManager == null) {
					locationManager = LocationManagerProxy.getInstance(CustomerDetailActivity.this);
				}
				if (locationManager != null) {
					locationManager.removeUpdates(CustomerDetailActivity.this);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Only the AMapLocation overload acts; these plain-location callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String location) {
		
	}

	@Override
	public void onProviderEnabled(String location) {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if(amapLocation!=null){
			// A gps position only stores coordinates and accuracy; its geocode is started later by
			// mHandler_gps once the watcher sees the non-zero latitude.
			if(amapLocation.getProvider().equals("gps")){
				Constants.lat = amapLocation.getLatitude();
				Constants.lng = amapLocation.getLongitude();
				accuracy=amapLocation.getAccuracy();
			}else{
				// Other providers start the geocode at once, at most once per press because of
				// flag, and publish the coordinates that end the watcher's wait.
				if(amapLocation.getLatitude()!=0 
						&& !flag){
					getAddress(new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude()));
					flag=true;
					Constants.lat = amapLocation.getLatitude();
					Constants.lng = amapLocation.getLongitude();
				}
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is taken as success; only a non-null formatted address replaces the values
		// submit sends, so any failure leaves the earlier address and coordinates in place.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Constants.addressName = result.getRegeocodeAddress().getFormatAddress();
				tv_oper_addr.setText(Constants.addressName);
				// Coordinates come from Constants, which hold the position that started this
				// lookup, or a stored one when the button skipped locating.
				latitude=String.valueOf(Constants.lat);
				longitude=String.valueOf(Constants.lng);
				address=Constants.addressName;
			} else {
				tv_oper_addr.setText("地址获取失败，请重新获取");
			}
		} else {
			tv_oper_addr.setText("地址获取失败，请重新获取");
		}
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}
	
	/**
     * 发起逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
    	// Returns at once; the answer arrives in onRegeocodeSearched through the listener set in
    	// initWidget.
    	RegeocodeQuery  query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
}
