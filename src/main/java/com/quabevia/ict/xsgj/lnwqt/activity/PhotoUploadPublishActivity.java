/*
 * Lets a user photograph a scene, add a title and description, locate it and submit it to a
 * server. onCreate starts a location round at once: location() requests AMap updates and starts a
 * watcher thread, onLocationChanged writes each fix into the static Constants.lat and
 * Constants.lng, and either that listener or mHandler_gps sends one reverse-geocode query, whose
 * answer fills Constants.addressName and the address line. The camera writes to a fixed file under
 * external storage, and onActivityResult downsamples it into byteimgArr and a one-row preview
 * list. Upload runs UploadThread off the main thread, which posts the parsed server reply to
 * MyHandler, which either shows the reply and finishes or reports failure.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import com.quabevia.ict.xsgj.lnwqt.R;
import com.quabevia.ict.xsgj.lnwqt.global.pubApplication;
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

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PhotoUploadPublishActivity extends Activity implements AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Preferences file from which UploadThread reads the "username" key it sends.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private ImageButton btn_back;
	private Button btn_photograph, btn_upload;// 拍照上传按钮
	private EditText et_site_place = null;
	private EditText et_site_case = null;
	private ListView signin_listphotoshow;// 拍照列表
	private RelativeLayout rl_default,rl_list;
	private TextView title_name;

	private Bitmap bitmap;
	/**
	 * Rebuilt on every camera result, so it holds at most one row: the latest photo.
	 */
	private ArrayList<HashMap<String, Object>> listItems;// 存放文字、图片信息
	private ImageView img_photo, img_vedio;
	/**
	 * JPEG bytes of the latest capture; the upload button refuses to proceed while this is null or
	 * empty, and UploadThread base64-encodes it as filedata.
	 */
	private byte[] byteimgArr;
	private UploadThread uploadThread;
	/**
	 * One reference for whichever progress dialog is showing; each new dialog replaces it, and
	 * MyHandler, mHandler_gps and onRegeocodeSearched dismiss whatever it points at by then.
	 */
	private Dialog myDialog;

	private TextView tv_type, tv_lat, tv_lng,txt_addressname;
	private MyHandler myHandler;
	/**
	 * The what code UploadThread sets and MyHandler matches.
	 */
	private final int LOAD_HAND_UP = 0;
	private String session_username;
	private pubApplication application;
	private CustomAlertDialog customAd;

	private LocationManager lm = null;
	private Button btn_getaddress;
	private Location myLocation = null;
	private double lat = 0, lng = 0;
	/**
	 * Set only for fixes from the "gps" provider.
	 */
	private float accuracy = 0;
	private String filename;
	private byte[] byteVideoBuffer;
	// 高德定位
	private LocationManagerProxy locationManager;
	/**
	 * True once a reverse-geocode query has been sent in the current location round;
	 * onLocationChanged and mHandler_gps both check it, so a round sends at most one query from
	 * either. Only the get-address button resets it.
	 */
	private boolean flag = false;
	
	// 搜索
	private GeocodeSearch geocoderSearch;
	private String addressName;
	
	//拍照缓存照片
	private File sd_path=Environment.getExternalStorageDirectory();
	/**
	 * Folder for the camera's output; every capture overwrites the same lnwq_temp.jpg inside it.
	 */
	private String path =sd_path.getPath()+"/lnwq";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload_publishlayout);
		// Constants fields are static and outlive this screen, so the address is cleared here and
		// counts as missing until this round's geocode answers.
		Constants.addressName = "";
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.menu_photoupload_publish));
		btn_photograph = (Button) findViewById(R.id.btn_photograph);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		et_site_place = (EditText) findViewById(R.id.et_site_place);
		et_site_case = (EditText) findViewById(R.id.et_site_case);
		// The title is capped at 20 characters and the description at 50.
		et_site_place.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)}); 
		et_site_case.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)}); 

		signin_listphotoshow = (ListView) findViewById(R.id.signin_listphotoshow);
		rl_list=(RelativeLayout)findViewById(R.id.rl_list);
		rl_default=(RelativeLayout)findViewById(R.id.rl_default);

		txt_addressname = (TextView) findViewById(R.id.photo_upload_addressname);
		btn_getaddress = (Button) findViewById(R.id.photo_upload_get_address);
		myHandler = new MyHandler();
		application = (pubApplication) getApplication();
		// Kept and saved across recreation, but UploadThread sends the username from
		// SharedPreferences instead.
		session_username = application.getUserName();

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean sdCardExist = new IsExistSDCard().ExistSDCard();// 判断sd卡是否存在
				if (sdCardExist) {
					//生成文件夹
					File file=new File(path);
					if(!file.exists()){
						// mkdir creates only the last level, which is enough because the parent is
						// the external storage root.
						file.mkdir();
					}
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to this file, so
					// onActivityResult reads it back from path; request code 0 is the one checked
					// there.
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "lnwq_temp.jpg")));
					startActivityForResult(cameraintent, 0);
					
				}else {
					Toast.makeText(PhotoUploadPublishActivity.this, "请插入SD卡!",Toast.LENGTH_LONG).show();
				}															
			}
		});

		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title is checked first; a missing photo falls to the final else and shows
				// the same prompt.
				if (et_site_place.getText().length() == 0) {
					Toast.makeText(PhotoUploadPublishActivity.this, "请填写照片标题并完成拍照后提交！",Toast.LENGTH_SHORT).show();
				}else if(byteimgArr!=null && byteimgArr.length != 0){
					// With an address the upload starts at once; without one the user must
					// confirm, and the upload then sends an empty address.
					if(!Constants.addressName.equals("")){
						myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "上报中,请稍候...");
						// Cancelling the dialog does not stop the thread; MyHandler still acts on
						// the reply.
						myDialog.setCancelable(true);
						myDialog.show();
						
						uploadThread = new UploadThread();
						Thread nthread = new Thread(uploadThread);
						nthread.setPriority(9);
						nthread.start();
					}else{
						Toast.makeText(PhotoUploadPublishActivity.this, "获取的地址信息为空",Toast.LENGTH_SHORT).show();
						customAd = new CustomAlertDialog(PhotoUploadPublishActivity.this);
						customAd.setTitle("提示");
						customAd.setMessage("确定要上报吗?");
						customAd.setOnPositiveButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "上报中,请稍候...");
								myDialog.setCancelable(true);
								myDialog.show();
								
								uploadThread = new UploadThread();
								Thread nthread = new Thread(uploadThread);
								nthread.setPriority(9);
								nthread.start();
								
								customAd.dismiss();
							}
						});
						customAd.setOnNegativeButton("取消",
								new android.view.View.OnClickListener() {
									public void onClick(View v) {
										customAd.dismiss();
									}
								});
						// Not cancelable, so the user must pick one of the two buttons.
						customAd.setCancelable(false);
						customAd.show();						
					}
				}else{
					Toast.makeText(PhotoUploadPublishActivity.this, "请填写照片标题并完成拍照后提交！",Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_getaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh proxy and a cleared flag let this round send a new reverse-geocode
				// query.
				locationManager = null;
				initLocationClient();
				flag = false;
				// No coordinates: a full location round. Coordinates but no address: geocode them
				// again and skip the wait. Both known: still a new round, because location()
				// zeroes Constants.lat and waits for a fresh fix.
				if(Constants.lat==0){
					myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();	
					location();					
				}else if(Constants.addressName.equals("")){
					myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();	
					getAddress(new LatLonPoint(Constants.lat,Constants.lng));					
				}else{
					myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "正在获取位置信息");
					myDialog.setCancelable(true);
					myDialog.show();		
					location();
				}
			}
		});
		// 初始化
		initLocationClient();
		// Must exist before location() runs, because a network fix can call getAddress from
		// onLocationChanged.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		myDialog = MyProgressDialog.createLoadingDialog(PhotoUploadPublishActivity.this, "正在获取位置信息");
		myDialog.setCancelable(true);
		myDialog.show();			
		location();
	}// onCreate()

	/**
	 * Only reverse-geocode queries are sent from here, so this callback has nothing to do.
	 */
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter is replaced only on a successful capture, so a cancelled capture leaves the
		// old preview and byteimgArr in place.
		listItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (resultCode == RESULT_OK) {// 有效数据
			try {
				int dw = getWindowManager().getDefaultDisplay().getWidth();
				// The preview target is the screen width by half the screen height.
				int dh = getWindowManager().getDefaultDisplay().getHeight()/2;
				if (requestCode == 0) {// 照相回传
					 // Get the dimensions of the bitmap
				    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				    // This first pass reads only the dimensions, without allocating pixels.
				    bmOptions.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(path+"/lnwq_temp.jpg", bmOptions);
				    int photoW = bmOptions.outWidth;
				    int photoH = bmOptions.outHeight;
				    
				    // Determine how much to scale down the image
				    int scaleFactor = Math.min(photoW/dw, photoH/dh);
				    
				    // Decode the image file into a Bitmap sized to fill the view
				    bmOptions.inJustDecodeBounds = false;
				    // Taking the smaller ratio keeps the decode at least as large as the target in
				    // the tighter dimension. Example: a 3264x2448 photo on a 1080x1920 screen
				    // gives dw 1080 and dh 960, ratios 3 and 2, so scale 2 and a 1632x1224 decode.
				    // A photo smaller than the target gives 0, which BitmapFactory treats as 1.
				    bmOptions.inSampleSize = scaleFactor;
				    bmOptions.inPurgeable = true;
				    
				   	// If decoding fails, bitmap is null and compress throws; the catch below only
				   	// prints it, and byteimgArr keeps its previous value.
				   	bitmap = BitmapFactory.decodeFile(path+"/lnwq_temp.jpg", bmOptions);
				   	ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    // Compression at quality 75 happens before the halving below, so in the
				    // example the uploaded bytes come from the 1632x1224 bitmap while the preview
				    // is 816x612.
				    bitmap.compress(Bitmap.CompressFormat.JPEG,75, baos);
				    
				    Matrix matrix = new Matrix();
				    matrix.postScale(0.5f, 0.5f);
				    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix, true);
				    byteimgArr = baos.toByteArray();
				    
					map.put("photo", bitmap);// 图像
					listItems.add(map);
					
					// 构造适配器
					SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItems, R.layout.listviewitem_photo,new String[] { "photo" },new int[] { R.id.photoshow });
					// SimpleAdapter cannot bind a Bitmap to an ImageView on its own; returning
					// true marks the view as handled, and false leaves it to the adapter's default
					// binding.
					listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
						public boolean setViewValue(View view, Object data,	String textRepresentation) {
							boolean bl = false;
							if (view instanceof ImageView	& data instanceof Bitmap) {
								ImageView iv = (ImageView) view;
								Bitmap bm = (Bitmap) data;
								iv.setImageBitmap(bm);
								bl = true;
							}
							return bl;
						}
					});

					signin_listphotoshow.setAdapter(listItemAdapter);
					// The list replaces the placeholder once a photo exists.
					rl_list.setVisibility(View.VISIBLE);
					rl_default.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onRestoreInstanceState when the activity is recreated.
		outState.putString("session_username", session_username);// 保存数据
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		session_username = savedInstanceState.getString("session_username");
	}

	/**
	 * Created in onCreate on the main thread, so UploadThread's message is handled here, where
	 * toasts and finish are allowed. A resultCode of "00" shows the server's message and closes
	 * the screen; anything else, including the "-1" from UploadThread's catch, shows a generic
	 * failure.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String resultCode = bundle.getString("resultCode");
			String resultMsg = bundle.getString("resultMsg");
			switch (msg.what) {
			case LOAD_HAND_UP:
				if (resultCode != null&& resultCode.equals("00")) {
					Toast.makeText(PhotoUploadPublishActivity.this, resultMsg,Toast.LENGTH_LONG).show();						
					finish();
				} else {
					Toast.makeText(PhotoUploadPublishActivity.this, "上传失败",Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Outside the switch, so any message closes the progress dialog.
			myDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Builds the form for the "message_add_gps" function: every value except session_username and
	 * filedata is base64 of its GB2312 bytes, and filedata is base64 of the raw JPEG bytes. Each
	 * run sends exactly one message to MyHandler.
	 */
	class UploadThread implements Runnable {
		public void run() {
			String filename, filetype;
			Message msg = new Message();
			Bundle bl = new Bundle();
			try {
				msg.what = LOAD_HAND_UP;
				Hashtable<String, String> paras = new Hashtable<String, String>();
				filename = "photo_upload.png";
				filetype = ".png";
				String filedata = "";

				// Left empty when there is no photo, though the upload button already requires
				// one.
				if(byteimgArr != null && byteimgArr.length !=0){
					filedata = JavaBase64.encode(byteimgArr, 0,byteimgArr.length);
				}

				paras.put("functiontype", "message_add_gps");
				
				//功能编码
				paras.put("function_code", JavaBase64.encode("2933".getBytes("gb2312"), 0, "2933".getBytes("gb2312").length));
				SharedPreferences info = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// This local hides the field; a missing key gives an empty name.
				String session_username = info.getString("username", "");// 获取用户名									
				paras.put("session_username", session_username);
				// 照片标题
				paras.put("title",JavaBase64.encode(et_site_place.getText().toString().getBytes("gb2312"), 0, et_site_place.getText().toString().getBytes("gb2312").length));
				// 描述
				paras.put("content",JavaBase64.encode(et_site_case.getText().toString().getBytes("gb2312"), 0, et_site_case.getText().toString().getBytes("gb2312").length));
				// 事件类别
				paras.put("mess_type",	JavaBase64.encode("".getBytes("gb2312"), 0, "".getBytes("gb2312").length));
				paras.put("is_location",	JavaBase64.encode("N".getBytes("gb2312"), 0, "N".getBytes("gb2312").length));
				//地址
				paras.put("ext1",	JavaBase64.encode(Constants.addressName.getBytes("gb2312"), 0, Constants.addressName.getBytes("gb2312").length));
				//经纬度
				paras.put("ext2",	JavaBase64.encode(String.valueOf(Constants.lat).getBytes("gb2312"), 0, String.valueOf(Constants.lat).getBytes("gb2312").length));				
				paras.put("ext3",	JavaBase64.encode(String.valueOf(Constants.lng).getBytes("gb2312"), 0, String.valueOf(Constants.lng).getBytes("gb2312").length));
								
				paras.put("filename",JavaBase64.encode(filename.getBytes("gb2312"), 0, filename.getBytes("gb2312").length));
				paras.put("filetype",JavaBase64.encode(filetype.getBytes("gb2312"), 0, filetype.getBytes("gb2312").length));
				paras.put("filedata", filedata);

				// 上传到服务器
				HttpCommunication httpclient = new HttpCommunication();
				// The reply must be JSON holding a "message_add_gps" object with resultCode and
				// resultMsg; text that is not JSON or a missing key throws, and the catch below
				// handles it.
				String strRet = httpclient.communication("ServerServlet",paras, 90000);
				JSONObject jsonReader = new JSONObject(strRet);						
				JSONObject message_add = jsonReader.getJSONObject("message_add_gps");

				// 得到返回值
				bl.putString("resultCode", message_add.getString("resultCode"));
				bl.putString("resultMsg", message_add.getString("resultMsg"));
				msg.setData(bl);
			} catch (Exception e) {
				// "-1" never matches "00", so MyHandler reports failure; the exception text goes
				// into resultMsg, but that branch does not show it.
				bl.putString("resultCode", "-1");
				bl.putString("resultMsg", e.getMessage());
				msg.setData(bl);
				e.printStackTrace();
			}
			// Outside the try, so the handler gets a message whether the request succeeded or
			// threw.
			myHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview bitmap; the Constants values stay for the next visit.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		locationManager = null;
		super.onDestroy();
	}

	private void initLocationClient() {
		locationManager = LocationManagerProxy.getInstance(this);
	}

	/**
	 * Each call restarts the wait: Constants.lat is zeroed, updates are requested, and a watcher
	 * thread polls once per second. It stops early only when Constants.lat turns non-zero,
	 * otherwise after 45 polls (about 45 seconds). Either way it posts message 1, so the updates
	 * are always removed.
	 */
	private void location() {
		Constants.lat = 0.0;
		Constants.lng = 0.0;
		// Fixes arrive at onLocationChanged(AMapLocation) and stay registered until mHandler_gps
		// removes them.
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean cancle = false;
				int count = 0;
				// Constants.lat is checked before each sleep, so a fix that arrives during a sleep
				// is noticed on the next pass, which still sleeps once more: the loop ends up to
				// about two seconds after the fix. An interrupt only cuts one sleep short.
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
				// Sent from the watcher thread; mHandler_gps was created with the activity on the
				// main thread, so its handling runs there.
				mHandler_gps.sendEmptyMessage(1);
			}
		}).start();
	}

	private Handler mHandler_gps = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// With flag still false this branch geocodes fixes that came from the "gps"
				// provider, since other providers were already geocoded in onLocationChanged.
				if (Constants.lat != 0 && flag == false) {
					getAddress(new LatLonPoint(Constants.lat, Constants.lng));	
					flag = true;
				} else if (Constants.lat == 0) {
					// No fix came within the wait: the dialog closes and the address line says so.
					txt_addressname.setText("地址获取失败，请重新获取");
					if (myDialog != null)
						myDialog.dismiss();
				}
				// onDestroy nulls locationManager, so a proxy is fetched again to let
				// removeUpdates run even after the screen is gone.
				if (locationManager == null) {
					locationManager = LocationManagerProxy.getInstance(PhotoUploadPublishActivity.this);
				}
				if (locationManager != null) {
					locationManager.removeUpdates(PhotoUploadPublishActivity.this);
				}
			}
		}
	};

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {

		if (aLocation != null) {
			// Fixes from "gps" only store coordinates; their address waits until the watcher exits
			// and mHandler_gps geocodes them. Fixes from other providers are geocoded at once, but
			// only the first in each round.
			if (aLocation.getProvider().equals("gps")) {
				Constants.lat = aLocation.getLatitude();
				Constants.lng = aLocation.getLongitude();
				accuracy = aLocation.getAccuracy();
			}else{
				// A latitude of exactly 0 is treated as no fix, the same test the watcher uses.
				if (aLocation.getLatitude() != 0 && flag == false) {
					getAddress(new LatLonPoint(aLocation.getLatitude(),aLocation.getLongitude()));	
					flag = true;
					Constants.lat = aLocation.getLatitude();
					Constants.lng = aLocation.getLongitude();
				}
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address updates Constants.addressName; any other outcome
		// leaves it as it was (empty after onCreate), so the upload button then asks for
		// confirmation.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Constants.addressName = result.getRegeocodeAddress().getFormatAddress();						
				txt_addressname.setText(Constants.addressName);
			} else {
				txt_addressname.setText("地址获取失败，请重新获取");
			}
		} else {
			txt_addressname.setText("地址获取失败，请重新获取");
		}
		// The dialog closes whatever the outcome.
		if (myDialog != null) {
			myDialog.dismiss();
			}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// The answer arrives in onRegeocodeSearched, registered in onCreate; onLocationChanged,
		// mHandler_gps and the get-address button all call this.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
}
