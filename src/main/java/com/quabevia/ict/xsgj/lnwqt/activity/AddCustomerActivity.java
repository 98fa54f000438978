/*
 * Screen for entering a new customer and uploading it together with the device's position and a
 * street address. Opening the screen, or pressing the get-address button, starts a location round.
 * A watcher thread waits for a fix, and the first usable fix is reverse-geocoded. The geocode
 * result arrives asynchronously in onRegeocodeSearched, which stores the address. The upload
 * thread reads the fix and address from Constants, sends them with the form fields, and hands the
 * server's answer back to the UI thread through mHandler.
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
 * Add-customer screen. It locates the device, reverse-geocodes the fix into an address, then
 * uploads the customer fields plus the location. The current fix and address live in Constants, so
 * other code reading them sees this screen's values.
 */
public class AddCustomerActivity extends Activity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	private static final String PREFS_NAME = "MyUserInfo";

	private ImageButton btn_back;
	private TextView title_name;

	private EditText et_item_name;
	private EditText et_item_link;
	private EditText et_item_phone;
	private TextView tv_oper_addr;
	
	private Button btn_upload;
	private Button btn_get_address;
	
	private TextView tv_type;
	
	private TextView tv_lat;
	private TextView tv_lng;
	
	private Dialog myDialog;
	/**
	 * Message code that mHandler's switch uses to recognise the upload result posted by submit's
	 * thread.
	 */
	private final static int LOAD_SUBMIT = 3;
	private CustomAlertDialog customAd;
	
	private LocationManagerProxy aMapLocManager = null;
	private GeocodeSearch geocoderSearch;
	private double lat_net;
	private double lng_net;
	private String addressName;
	/**
	 * Set once a reverse-geocode request has been made for the current location round, so later
	 * fixes or the watcher's message do not request it again; the get-address button clears it to
	 * allow a new request.
	 */
	private boolean flag = false;
	private LocationManager lm = null;
	private Location myLocation = null;
	private double lat = 0.0;
	private double lng = 0.0;
	/**
	 * Written only when a fix comes from the gps provider.
	 */
	private float accuracy = 0.0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_customer);
		// Clears the shared fix and address left by an earlier visit, so the upload check and the
		// geocoding logic start from "no location yet".
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		Constants.addressName = "";

		initWidget();
	}

	private void initWidget() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("新增客户");

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		et_item_name = (EditText) findViewById(R.id.et_item_name);
		et_item_link = (EditText) findViewById(R.id.et_item_link);
		et_item_phone = (EditText) findViewById(R.id.et_item_phone);
		tv_oper_addr = (TextView) findViewById(R.id.tv_oper_addr);

		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_get_address = (Button) findViewById(R.id.btn_get_address);

		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				// All three text fields must be non-empty; one empty field blocks the upload.
				if((et_item_link.getText().toString().length() == 0) || (et_item_name.getText().toString().length() == 0) || et_item_phone.getText().toString().length() == 0){
					Toast.makeText(AddCustomerActivity.this, "客户为空，无法上报", Toast.LENGTH_SHORT).show();
					return;
				}

				
				
				// An empty address means geocoding has not succeeded yet, so the user must confirm
				// before uploading; the upload then sends an empty address and whatever fix
				// Constants holds.
				if(Constants.addressName.equals("")){
					Toast.makeText(AddCustomerActivity.this, "获取的地址信息为空", Toast.LENGTH_SHORT).show();
					customAd = new CustomAlertDialog(AddCustomerActivity.this);
					customAd.setTitle("提示");
					customAd.setMessage("确定要上报吗?");
					customAd.setOnPositiveButton("确定", new View.OnClickListener() {

						public void onClick(View v) {							
							myDialog = MyProgressDialog.createLoadingDialog(AddCustomerActivity.this,"上报中,请稍候...");
							myDialog.setCancelable(true);
							myDialog.show();
							
							submit();
							customAd.dismiss();
						}
					});

					customAd.setOnNegativeButton("取消", new View.OnClickListener() {

						public void onClick(View v) {
							customAd.dismiss();
						}
					});		
					customAd.setCancelable(false);
					customAd.show();
				}else{
					myDialog = MyProgressDialog.createLoadingDialog(AddCustomerActivity.this,"上报中,请稍候...");
					myDialog.setCancelable(true);
					myDialog.show();
					
					submit();
				}

			}
		});
		
		btn_get_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Fetches a fresh location manager and re-arms geocoding with flag = false before
				// deciding what to do.
				aMapLocManager = null;				
				initLocationClient();
				flag = false;
				
				// No fix yet: run a full location round. Fix but no address: geocode the stored
				// fix again without relocating. Both already known: relocate, which zeroes the fix
				// and replaces it.
				if(Constants.lat.doubleValue() == 0){
					myDialog = MyProgressDialog.createLoadingDialog(AddCustomerActivity.this,"正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();
					
					location();
				}else{
					if(Constants.addressName.equals("")){
						myDialog = MyProgressDialog.createLoadingDialog(AddCustomerActivity.this,"正在获取位置信息");
						myDialog.setCancelable(true);
						myDialog.show();
						
						getAddress(new LatLonPoint(Constants.lat,Constants.lng));
					}else{
						myDialog = MyProgressDialog.createLoadingDialog(AddCustomerActivity.this,"正在获取位置信息");
						myDialog.setCancelable(true);
						myDialog.show();
						
						location();
					}
				}
			}
		});

		// The geocoder must be created before location() runs, because the first fix can call
		// getAddress.
		initLocationClient();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		if(myDialog != null) myDialog.dismiss();
		myDialog = MyProgressDialog.createLoadingDialog(this,"正在获取位置信息");
		myDialog.setCancelable(true);
		myDialog.show();
		
		location();

	}
	

	/**
	 * Runs the upload off the UI thread and always posts exactly one LOAD_SUBMIT message, whether
	 * it succeeded or failed.
	 */
	protected void submit() {
		
		Thread mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bl = new Bundle();
				try{
					msg.what = LOAD_SUBMIT;
					Hashtable<String, String> paras = new Hashtable<String, String>();
					paras.put("functiontype", "jtxx_add");
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);	//获取登录用户名
					String session_username = settings.getString("username", "");
					paras.put("session_username", session_username);
					// Each value is converted to GB2312 bytes and Base64-encoded over its full
					// length; latitude and longitude are sent as their Double string form, for
					// example "0.0" when no fix was obtained.
					paras.put("item_name", 
							JavaBase64.encode(et_item_name.getText().toString().getBytes("gb2312"), 0,et_item_name.getText().toString().getBytes("gb2312").length));	//产品名称
					paras.put("item_link",
							JavaBase64.encode(et_item_link.getText().toString().getBytes("gb2312"), 0,et_item_link.getText().toString().getBytes("gb2312").length));	//客户联系人
					paras.put("item_phone", 
							JavaBase64.encode(et_item_phone.getText().toString().getBytes("gb2312"), 0,et_item_phone.getText().toString().getBytes("gb2312").length));	//联系方式
					paras.put("address", 
							JavaBase64.encode(Constants.addressName.getBytes("gb2312"), 0,Constants.addressName.getBytes("gb2312").length));	//地址
					paras.put("latitude",
							JavaBase64.encode(String.valueOf(Constants.lat).getBytes("gb2312"), 0,String.valueOf(Constants.lat).getBytes("gb2312").length));	//纬度
					paras.put("longitude",
							JavaBase64.encode(String.valueOf(Constants.lng).getBytes("gb2312"), 0,String.valueOf(Constants.lng).getBytes("gb2312").length));
					
					HttpCommunication hc = new HttpCommunication();
					// Posts to "LnwqServlet" with a 90000 ms (90 s) timeout; the reply's result
					// fields sit inside a nested "jtxx_add" object.
					String strRet = hc.communication("LnwqServlet", paras, 90000);
					JSONObject jsonObj = new JSONObject(strRet);
					JSONObject jtxx_add = jsonObj.getJSONObject("jtxx_add");

					bl.putString("resultCode", jtxx_add.getString("resultCode"));
					bl.putString("resultMsg", jtxx_add.getString("resultMsg"));
					
					msg.setData(bl);  
				}
				catch(Exception e){
					// Any failure, including a network, encoding or JSON error, becomes resultCode
					// "-1", which mHandler reports as a connection problem.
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
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			
			switch (msg.what) {
			case LOAD_SUBMIT:
				// "00" shows the server's message and closes the screen; "01" shows the server's
				// message and keeps the form open for another try; any other code, including "-1",
				// shows a generic retry message.
				if(resultCode != null && "00".equals(resultCode)){
					Toast.makeText(AddCustomerActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					finish();
				}else if(resultCode != null && "01".equals(resultCode)){
					Toast.makeText(AddCustomerActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				}else{	
					Toast.makeText(AddCustomerActivity.this, "可能是网络连接问题提交失败,请重试", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is dismissed on every path.
				if(myDialog != null) myDialog.dismiss();
				break;

			}
		}
	};
	
	/** 获取定位管理器 */
	private void initLocationClient() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
	}
	
	private void location(){
		// Zeroing the shared fix first makes the watcher thread below wait for a new fix instead
		// of stopping at once on an old one.
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		
		// Asks for "lbs" updates at most every 5000 ms or 10 m, delivered to
		// onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		
		// Watcher thread: makes up to 45 one-second sleeps and stops early once Constants.lat is
		// non-zero. It then always posts message 1, which stops the updates.
		new Thread(new Runnable() {
			public void run() {
				boolean cancle=false;
				int count=0;
				while (!cancle) {
					if (count>=45) break; 
					if (Constants.lat!=0) cancle=true;
					count++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				mHandler_gps.sendEmptyMessage(1);
			}
		}).start();
	}
	
	// 定位的回调函数
	private Handler mHandler_gps = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 1:
				// Geocodes only when both coordinates are non-zero and no request has been made
				// yet; if the non-gps callback already made one, this branch does nothing and
				// onRegeocodeSearched later closes the dialog.
				if ((Constants.lat!=0)&&(Constants.lng!=0)&&!flag){
					getAddress(new LatLonPoint(Constants.lat, Constants.lng));
					flag = true;
				} else if (Constants.lat==0) {
					// No fix came within the wait: the dialog closes and the address line says so.
					tv_oper_addr.setText("地址获取失败，请重新获取");
					if(myDialog != null) myDialog.dismiss();
				}
				// Updates are stopped once the watcher's wait ends, whether or not a fix arrived;
				// the manager is fetched again if the field is null.
				if (aMapLocManager==null) {
					aMapLocManager = LocationManagerProxy.getInstance(AddCustomerActivity.this);
				}
				if (aMapLocManager!=null) {
					aMapLocManager.removeUpdates(AddCustomerActivity.this);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Updates from the Android LocationListener methods are ignored; fixes arrive only through the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}


	/**
	 * Any non-zero fix written to Constants.lat lets the watcher thread finish within about one
	 * second.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {            	
			// 判断是否为gps定位
            				
			if (amapLocation.getProvider().equals("gps")){

				Constants.lat = amapLocation.getLatitude();
				Constants.lng = amapLocation.getLongitude();
				
				// 获取精度信息
				accuracy = amapLocation.getAccuracy();
				
			}else {
				// For other providers the first non-zero fix starts geocoding at once and records
				// the fix; flag keeps later fixes in the same round from overwriting it.
				if (amapLocation.getLatitude() != 0 && !flag) {
					getAddress(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()));
					flag = true;
					// 获取纬度
					Constants.lat = amapLocation.getLatitude();
					// 获取经度
					Constants.lng = amapLocation.getLongitude();
				}
			
			};
			
		};
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is taken as success; Constants.addressName is only replaced when a formatted
		// address is present, so a failure leaves the previous value, which is empty after
		// onCreate.
		if (rCode == 0) {
			
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Constants.addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				tv_oper_addr.setText(Constants.addressName);
			} else {
				tv_oper_addr.setText("地址获取失败，请重新获取");
			}
		} else {
			tv_oper_addr.setText("地址获取失败，请重新获取");
		}
		
		// Ends every location round that reached geocoding, on success or failure.
		if(myDialog != null) myDialog.dismiss();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 m of the point, with coordinates given in the AMAP system, and the
		// result comes back through onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

}
