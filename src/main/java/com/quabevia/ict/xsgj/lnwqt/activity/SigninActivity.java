/*
 * Check-in screen: it locates the device through the AMap location proxy, turns the position into
 * an address by reverse geocoding, can take a camera photo, and posts the sign-in type, note,
 * address, coordinates and photo to the server on a background thread. Location state is shared
 * through Constants.lat, Constants.lng and Constants.addressName. location() clears the
 * coordinates, onLocationChanged fills them, and a watcher thread then signals mHandler_gps within
 * about 45 seconds. getAddress hands off to onRegeocodeSearched, which stores the address and
 * closes the loading dialog, while the flag field limits each locate round to one reverse-geocode
 * request. The sign-in button starts SigninThread, and its result Bundle goes to MyHandler on the
 * main thread, which reports the outcome and closes the screen on success.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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
import com.quabevia.ict.xsgj.lnwqt.adapter.SpinnerAdapter;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
import com.quabevia.ict.xsgj.lnwqt.model.SpinnerData;
import com.quabevia.ict.xsgj.lnwqt.network.HttpCommunication;
import com.quabevia.ict.xsgj.lnwqt.util.Constants;
import com.quabevia.ict.xsgj.lnwqt.util.IsExistSDCard;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;
import com.quabevia.ict.xsgj.lnwqt.view.CustomAlertDialog;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到界面
 */

public class SigninActivity extends Activity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener{
	private pubApplication application;
	/**
	 * Name of the SharedPreferences file whose "username" entry SigninThread sends as
	 * session_username.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private ImageButton btn_back;
	private TextView title_name;
	private TextView tv_type;
	private TextView tv_lat;
	private TextView tv_lng;
	private Button signin_btn;
	private Button signin_photo;
	private Button signin_exit_button;
	private EditText txt_signin_describe;
	private ImageView signin_photoshow;
	private ListView signin_listphotoshow;
	private RelativeLayout rl_list;
	private RelativeLayout rl_default;
	private TextView txt_addressname;
	private Spinner signTypeList  = null;
	private Dialog myDialog;
	/**
	 * Rebuilt on every camera result, so it holds at most the latest photo's entry.
	 */
	private ArrayList<HashMap<String, Object>> listItems;// 存放文字、图片信息
	private Bitmap bitmap; // 位图
	private CustomAlertDialog customAd; // 提示对话框
	private String session_username;
	/**
	 * JPEG bytes (quality 75) of the latest photo, sent Base64-encoded as filedata; while still
	 * null, filedata goes out as an empty string.
	 */
	private byte[] byteimgArr;//图片数组
	private SigninThread signinThread;
	private MyHandler myHandler;
	private LocationManager lm = null;
	private Location myLocation = null;
	
	// 高德地图定位
	private LocationManagerProxy locationManager;
	private GeocodeSearch geocoderSearch;
	private double  lat = 0.0;
	private double  lng = 0.0;
	private float   accuracy = 0.0f;
	
	private double  lat_net;
	private double  lng_net;
	private String  addressName;
	
	/**
	 * Set once a reverse-geocode request is issued in the current locate round, so later network
	 * fixes and the timeout handler don't issue another; the re-fetch button clears it.
	 */
	private boolean flag = false;// 解析结果成功与否标记
	
    private File sd_path = Environment.getExternalStorageDirectory();
	
	/**
	 * Directory for the camera's temporary lnwq_temp.jpg; onActivityResult decodes the image back
	 * from the same path.
	 */
	private String path = sd_path.getPath() + "/lnwq";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_photo);
		// Clearing the shared address here makes the sign-in button ask for confirmation until a
		// reverse geocode succeeds on this screen.
		Constants.addressName = "";
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_sign));
		signTypeList = (Spinner)findViewById(R.id.signin_type);
		signin_photo=(Button) this.findViewById(R.id.signin_photograph);
		signin_btn=(Button) this.findViewById(R.id.signin_btn);
		signin_exit_button=(Button)this.findViewById(R.id.signin_exit);
		rl_list = (RelativeLayout)findViewById(R.id.rl_list);
		rl_default = (RelativeLayout)findViewById(R.id.rl_default);
		signin_photoshow = (ImageView)findViewById(R.id.photoshow);
		signin_listphotoshow = (ListView)findViewById(R.id.signin_listphotoshow);
		txt_signin_describe = (EditText)findViewById(R.id.signin_note);
		txt_addressname = (TextView)findViewById(R.id.signin_addressname);
		myHandler = new MyHandler();
		//加入数据到spinner里面
		List<SpinnerData> lst=new ArrayList<SpinnerData>(); 
		// Three fixed check-in types; SigninThread sends the getText() value of whichever entry is
		// selected as timecard_type.
		SpinnerData c1=new SpinnerData("01", "公司办公");
		SpinnerData c2=new SpinnerData("02", "拜访客户");
		SpinnerData c3=new SpinnerData("03", "其它");
		lst.add(c1);
		lst.add(c2);
		lst.add(c3);
		                 
		SpinnerAdapter myAdapter=new SpinnerAdapter(this,lst); 
		
		signTypeList.setPrompt("签到类型");
		signTypeList.setAdapter(myAdapter);
		
		//获取session
		application = (pubApplication)getApplication();
		// Used only for instance-state save and restore; the upload reads the username from
		// SharedPreferences instead.
		session_username = application.getUserName();
		/**
		 * 返回按键事件-点击事件
		 */
		btn_back.setOnClickListener(new android.view.View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		/**
		 * 打开相机拍照
		 */
		signin_photo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(new IsExistSDCard().ExistSDCard()){ 
					File file = new File(path); 
					if(!file.exists()){ 
						file.mkdir(); 
					} 
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// With EXTRA_OUTPUT the camera writes the full image to this file, and
					// onActivityResult reads the file rather than the returned Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,"lnwq_temp.jpg"))); 
					// Request code 0 is the only one onActivityResult handles.
					startActivityForResult(intent, 0); 
					}
				else{
					Toast.makeText(SigninActivity.this,"请插入SD卡!",Toast.LENGTH_LONG).show();
				}
				
			}
		});
		/**
		 * 签到按钮
		 */
		signin_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				//如果获取地址信息为空，提示用户是否确定要上报
				if(Constants.addressName.equals("")){
					
					// With no resolved address the upload starts only after the user confirms, and
					// then sends an empty address.
					Toast.makeText(SigninActivity.this, "获取的地址信息为空", Toast.LENGTH_SHORT).show();
					
					customAd = new CustomAlertDialog(
							SigninActivity.this);
					customAd.setTitle("提示");
					customAd.setMessage("确定要上报吗?");
					customAd.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "上报中,请稍候...");
							myDialog.setCancelable(true);
							myDialog.show();

							signinThread = new SigninThread();
							Thread nthread = new Thread(signinThread);
							// Both branches start the same upload; the loading dialog shown just
							// before is dismissed by MyHandler when SigninThread reports back.
							nthread.setPriority(9);
							nthread.start();

							customAd.dismiss();
							
							
						}
					});
					customAd.setOnNegativeButton("取消", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							customAd.dismiss();
							
						}
					});
					//设置对话框不可取消
					customAd.setCancelable(false);
					customAd.show();
				
				}else {
					
					myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "上报中,请稍候...");
					myDialog.setCancelable(true);
					myDialog.show();

					signinThread = new SigninThread();
					Thread nthread = new Thread(signinThread);
					nthread.setPriority(9);
					nthread.start();
				}
				
			}
		});
		
		//重新获取信息
		signin_exit_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Re-fetches the proxy and clears flag so a new round may geocode again. With
				// coordinates but no address only the reverse geocode is repeated; in the other
				// two cases a full locate round restarts.
				locationManager = null;
				initLocationClient();
				
				flag = false;
				
				if(Constants.lat == 0){
					
					myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "正在获取位置信息");
	        		
	        		myDialog.setCancelable(true);
	        		myDialog.show();
	        		
	        		location();
					
				}else if(Constants.addressName.equals("")){
					
					myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "正在获取位置信息");
	        		
	        		myDialog.setCancelable(true);
	        		myDialog.show();
	        		
	        		getAddress(new LatLonPoint(Constants.lat, Constants.lng));
					
				}else{
					
					myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "正在获取位置信息");
	        		
	        		myDialog.setCancelable(true);
	        		myDialog.show();
	        		
	        		location();
					
				}
				
			}
		});
		
		//定位初始化
		initLocationClient();
		
		//获取地址信息服务
		geocoderSearch = new GeocodeSearch(this);
		// The geocoder must exist before location() below, because the first network fix calls
		// getAddress straight away.
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		myDialog = MyProgressDialog.createLoadingDialog(SigninActivity.this, "正在获取位置信息");
		
		myDialog.setCancelable(true);
		myDialog.show();

        location();
	}
	
	
	/**
	 * 拍照返回处理
	 * requestCode请求码，即调用startActivityForResult()传递过去的值
	 * resultCode结果码
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

		// Reset on every result, including a cancelled capture, but the list view keeps its old
		// adapter in that case.
		listItems = new ArrayList<HashMap<String, Object>>(); 

		HashMap<String, Object> map = new HashMap<String, Object>(); 
		
		//如果照相返回
		if (resultCode == RESULT_OK) { 
			
			try {
				//设置图片的大小问题
				int dw = getWindowManager().getDefaultDisplay().getWidth();
				// Target area for sampling is the full display width by half the display height.
				int dh = getWindowManager().getDefaultDisplay().getHeight()/2;
				if (requestCode == 0) { 
					// Get the dimensions of the bitmap  
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();  
					// This first decode reads only the image size and allocates no pixels.
					bmOptions.inJustDecodeBounds = true;  
					BitmapFactory.decodeFile(path+"/lnwq_temp.jpg", bmOptions);  
					int photoW = bmOptions.outWidth;  
					int photoH = bmOptions.outHeight;  

					// Determine how much to scale down the image  
					int scaleFactor = Math.min(photoW/dw, photoH/dh);  

					// Decode the image file into a Bitmap sized to fill the view  
					bmOptions.inJustDecodeBounds = false;  
					// The scale factor divides each side as integers and keeps the smaller ratio.
					// A 3264x2448 photo on a 1080x1920 display (target 1080x960) gives min(3, 2) =
					// 2, decoding to about 1632x1224. A photo smaller than the target gives 0,
					// which BitmapFactory treats as 1.
					bmOptions.inSampleSize = scaleFactor;  
					bmOptions.inPurgeable = true;

					bitmap=BitmapFactory.decodeFile(path+"/lnwq_temp.jpg", bmOptions);
					
					ByteArrayOutputStream baos =new ByteArrayOutputStream();
					
		            // Compressed before the half scaling below, so the upload keeps the sampled
		            // resolution and only the preview is shrunk.
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					
					// 缩放bitmap用于显示
					Matrix matrix = new Matrix(); 

					matrix.postScale(0.5f, 0.5f); 
					
					// The field now holds the half-size preview, which is the bitmap onDestroy
					// recycles.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 

					//the img transform to byte array
					byteimgArr = baos.toByteArray();

					map.put("photo", bitmap); 

					listItems.add(map); 

					SimpleAdapter listItemAdapter = new SimpleAdapter( 

					this, listItems, R.layout.listviewitem_photo, new String[] { "photo" }, 

					new int[] { R.id.photoshow }); 

					listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() { 

					@Override 

					public boolean setViewValue(View view, Object data, 

					String textRepresentation) { 

					// Bitmaps are set straight on the ImageView; returning false leaves any other
					// value to SimpleAdapter's default binding.
					if ((view instanceof ImageView) & (data instanceof Bitmap)) { 

					ImageView iv = (ImageView) view; 

					Bitmap bm = (Bitmap) data; 

					iv.setImageBitmap(bm); 

					return true; 

					} 

					return false; 

					} 

					}); 

					signin_listphotoshow.setAdapter(listItemAdapter); 

					rl_list.setVisibility(View.VISIBLE);

					// Swaps the placeholder layout for the photo list.
					rl_default.setVisibility(View.GONE);

				} 
			}
			catch (Exception e) {
				// Failures such as a missing file or a null decode are only logged; byteimgArr
				// then keeps whatever it held before.
				e.printStackTrace();
			} 
		}
	}
	
	@Override 

	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		// The username is the only value this screen puts in the saved state.
		outState.putString("session_username", session_username);
	}

	@Override 

	public void onRestoreInstanceState(Bundle savedInstanceState) { 

		super.onRestoreInstanceState(savedInstanceState); 
		
		session_username =savedInstanceState.getString("session_username");

	} 


	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override

	protected void onDestroy() { 

	// Frees the preview bitmap's pixels when the screen goes away.
	if (bitmap != null && !bitmap.isRecycled()) { 

	bitmap.recycle(); 

	bitmap = null; 

	} 
	
	locationManager = null;
	
	super.onDestroy(); 

	} 
	
	private void initLocationClient(){

       locationManager = LocationManagerProxy.getInstance(SigninActivity.this);
	}
	
	/**
	 * 开始定位
	 */
	private void location() {
		// Zeroing the shared coordinates lets the watcher thread and mHandler_gps tell whether a
		// fix arrived in this round. Updates are then requested from the "lbs" provider with a
		// 5000 ms minimum interval and a 10 m minimum distance.
		Constants.lat = 0.0;
		Constants.lng = 0.0;

		// 网络定位
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);
		
		// 最多等待45秒，之后通知mHandler_gps
		new Thread(new Runnable() {
			public void run() {
				boolean cancle = false;
				int count = 0;
				// Checks once per second for up to 45 checks; after a fix is seen it still sleeps
				// once, so the signal comes about a second after the fix or after roughly 45
				// seconds without one.
				while (cancle == false && count < 45) {
					if (Constants.lat != 0f) {
						cancle = true;
					}
					count++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Always sent, fix or not, so the handler can end the round and remove updates.
				mHandler_gps.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * The plain Android listener callbacks are left empty; fixes are handled in the AMapLocation
	 * overload below.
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
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		
		if (location != null) {
			
			// GPS fixes only record coordinates and accuracy and are geocoded later by
			// mHandler_gps. The first nonzero network fix is geocoded at once.
			if(location.getProvider().equals("gps")){
				Constants.lat = location.getLatitude();
				Constants.lng = location.getLongitude();
				accuracy = location.getAccuracy();
			}else{
				if (location.getLatitude() != 0 && !flag) {
			
					getAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));

					flag = true;
					
					// Storing a nonzero latitude ends the watcher thread's loop.
					Constants.lat = location.getLatitude();
					Constants.lng = location.getLongitude();
					
				}
			}
		}
	}
	
	private Handler mHandler_gps = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 1:
				
				//gps超时之后，gps没有解析信息 则使用（网络）
		        if (Constants.lat != 0 && Constants.lng != 0  && !flag){
		        	// Covers a round in which only GPS fixes arrived. When flag is already set,
		        	// the pending reverse geocode closes the dialog instead.
		        	getAddress(new LatLonPoint(Constants.lat, Constants.lng));

		        	flag = true;
		        	
		          } else if (Constants.lat == 0) {
		        	// No fix came within the wait: the dialog closes and the address line says so.
		        	txt_addressname.setText("地址获取失败，请重新获取");
		        	// With no fix there is nothing to geocode, so the dialog is closed here.
		        	if (myDialog != null) {
		        		myDialog.dismiss();
		        	}
		          }

            	// onDestroy may have nulled the proxy, so it is fetched again before the listener
            	// is removed to end the round.
            	if (locationManager == null) {
    				locationManager = LocationManagerProxy.getInstance(SigninActivity.this);
    			}

    			if (locationManager != null) {
    				locationManager.removeUpdates(SigninActivity.this);
    			}
            	break;
			}
		}
	};
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address counts as success; the non-empty shared address
		// then lets sign-in skip the confirmation dialog.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Constants.addressName = result.getRegeocodeAddress().getFormatAddress();
				txt_addressname.setText(Constants.addressName);
			} else {
				txt_addressname.setText("地址获取失败，请重新获取");
			}
		} else {
			txt_addressname.setText("地址获取失败，请重新获取");
		}
		
		// Every outcome closes the loading dialog, whichever branch ran.
		if(myDialog != null){
			myDialog.dismiss();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}
	
	public void getAddress(final LatLonPoint latLonPoint) {

		// Searches within 200 metres in the AMAP coordinate system; the answer arrives
		// asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	
	
	class MyHandler extends Handler {

		/**
		 * The no-argument constructor binds to the Looper of the creating thread, which is the
		 * main thread because onCreate builds it, so handleMessage can touch the UI.
		 */
		public MyHandler() {

		}

		public MyHandler(Looper L) {

			super(L);

		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 得到该线程所发来信息的bundle对象

			Bundle b = msg.getData();

			// 获得bundle对象中需要执行的相关动作

			String resultCode = b.getString("resultCode");
			String resultMsg = b.getString("resultMsg");

			myDialog.dismiss();

			// "00" shows success and closes the screen; "01" shows the server's message. Anything
			// else, including the "-1" SigninThread sets on failure or a missing code, shows the
			// network error.
			if (resultCode != null && resultCode.equals("00")) {

				Toast.makeText(SigninActivity.this,
						SigninActivity.this.getResources().getString(R.string.lb_signin_success),
						Toast.LENGTH_LONG).show();

				finish();

			}
			else if(resultCode != null && resultCode.equals("01")){
				
				Toast.makeText(SigninActivity.this, resultMsg,
						Toast.LENGTH_LONG).show();
			}
			else 
			{
				
				Toast.makeText(SigninActivity.this, "网络异常，请检查网络设置",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	// 加载http请求获取数据

	class SigninThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			Bundle bl = new Bundle();
			try {
				String signin_type = "";
				String signin_discribe = "";
				String jpfile = "";
				String jpfilename = "";
				String jpfiletype = "";
				// Spinner and note are read when the upload runs, not when the button is pressed.
				signin_type = ((SpinnerData) SigninActivity.this.signTypeList.getSelectedItem()).getText();
				signin_discribe = SigninActivity.this.txt_signin_describe.getText().toString();
				
				jpfilename = "picturename.png";
				jpfiletype = "image/png";
				jpfile = "";
				// Without a photo, filedata stays an empty string.
				if(byteimgArr!= null && byteimgArr.length != 0)
					jpfile = JavaBase64.encode(byteimgArr, 0, byteimgArr.length);
				
				Hashtable<String,String> paras = new Hashtable<String, String>();
				paras.put("functiontype", "userSignIn_Newstand");
				SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// This local shadows the field of the same name.
				String session_username = sp.getString("username", "");
				paras.put("session_username", session_username);
				// Each text value is turned into GB2312 bytes and then Base64. Coordinates go
				// through String.valueOf, so a round with no fix sends "0.0".
				paras.put("timecard_type", JavaBase64.encode(signin_type.getBytes("gb2312"), 0, signin_type.getBytes("gb2312").length));
				paras.put("sign_note", JavaBase64.encode(signin_discribe.getBytes("gb2312"), 0, signin_discribe.getBytes("gb2312").length));
				paras.put("address", JavaBase64.encode(Constants.addressName.getBytes("gb2312"), 0, Constants.addressName.getBytes("gb2312").length));
				paras.put("latitude", JavaBase64.encode(String.valueOf(Constants.lat).getBytes("gb2312"), 0, String.valueOf(Constants.lat).getBytes("gb2312").length));
				paras.put("longitude", JavaBase64.encode(String.valueOf(Constants.lng).getBytes("gb2312"), 0, String.valueOf(Constants.lng).getBytes("gb2312").length));
				paras.put("filename", JavaBase64.encode(jpfilename.getBytes("gb2312"), 0, jpfilename.getBytes("gb2312").length));
				paras.put("filetype", JavaBase64.encode(jpfiletype.getBytes("gb2312"), 0, jpfiletype.getBytes("gb2312").length));
				paras.put("filedata", jpfile);

				HttpCommunication net = new HttpCommunication();
				String strRet = net.communication("ServerServlet", paras, 30000);

				// The reply must be a JSON object with a userSignIn_Newstand member holding
				// resultCode and resultMsg; a missing key throws and is caught below.
				JSONObject json = new JSONObject(strRet);
				JSONObject usersignin = json.getJSONObject("userSignIn_Newstand");
				bl.putString("resultCode", usersignin.getString("resultCode"));
				bl.putString("resultMsg", usersignin.getString("resultMsg"));

				msg.setData(bl);
			} catch (Exception e) {
				// Encoding, network and JSON failures all end up as "-1" with the exception
				// message.
				bl.putString("resultCode", "-1");
				bl.putString("resultMsg", e.getMessage());
				msg.setData(bl);
				e.printStackTrace();
			}
			// Sent on both paths, so MyHandler always runs and closes the loading dialog.
			myHandler.sendMessage(msg);
		}
	}
}
