/*
 * Shows a user's position on an AMap map in one of two modes, chosen by the "flag" extra. Mode "a"
 * splits the comma-separated "strRet" result and, for code "00", places one marker and centres the
 * map at zoom 18. Mode "b" parses a JSON history of points, reverses it, merges points within 200
 * metres of the last kept point, and draws start, middle and end markers. When the map finishes
 * loading, onMapLoaded draws a blue polyline and fits the camera to the kept points. Tapping a
 * marker starts an asynchronous reverse geocode through getAddress, and onRegeocodeSearched toasts
 * the address and closes the loading dialog.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.quabevia.ict.xsgj.lnwqt.util.CaculateCoordinateDistance;
import com.quabevia.ict.xsgj.lnwqt.util.ToastUtil;
import com.quabevia.ict.xsgj.lnwqt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LocationMapABCActivity1 extends Activity implements
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,GeocodeSearch.OnGeocodeSearchListener {

	private MapView mMapView;
	private  AMap aMap;
	private ImageButton btn_back;
	private TextView title_name;
	private  GeocodeSearch geocoderSearch;
	private String addressName;
	private Dialog myDialog;
	private MarkerOptions markerOption;
	/**
	 * "a" selects instant location and "b" selects history track; any other value leaves the map
	 * empty.
	 */
	private String flag = "";
	private TextView tv_location_addr;
	private GeoPoint point;
	private Polyline polyline;
	
	/**
	 * xd holds the longitude and yd the latitude, matching x and y assigned further down.
	 */
	private  double xd,yd ; //定位到的坐标
	private String[] result_string;//定位返回结果
	/**
	 * Only set in mode "b"; it stays null in mode "a", so onMapLoaded then does nothing.
	 */
	private ArrayList<LocatePoint> list;//历史坐标的集合
	private String username ;
	private  String x,y; //当前用户基站位置x,y
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationmessage_mapabc);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		tv_location_addr = (TextView)findViewById(R.id.tv_location_addr);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate with the saved state before getMap is called on it.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		
		geocoderSearch = new  GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		Bundle bundle = this.getIntent().getExtras();
		
		username = bundle.getString("terminalCode");//用户编号
		flag = bundle.getString("flag");//用户 a b: 代表 A功能和B功能
		
		String strRet = bundle.getString("strRet");
		
		if ("a".equals(flag)) {
			title_name.setText("即时定位");
			
			// With five tokens the code is at index 3, latitude at index 1 and longitude at index
			// 2; for example, tokens [t0, "30.5", "120.1", "00", t4] put a marker at latitude
			// 30.5, longitude 120.1. Any token count other than 5 or 3 leaves resultCode empty and
			// takes the failure branch.
			result_string = convertStrToArray(bundle.getString("strRet"));//定位返回结果
			
			String resultCode="";
			
			if (result_string.length == 5) { // 基站定位成功返回
				resultCode = result_string[3];

			} else if (result_string.length == 3) { // 基站无法定位，显示最后一次定位成功或状态
				resultCode = result_string[1];
				
			}

			if (resultCode != null && resultCode.equals("00")) {
				String latitude=result_string[1];
				String longitude=result_string[2];
				if(!latitude.equals("")&&!longitude.equals("")){
					x = longitude;
					y = latitude;
					// 为后面显示方便将数值转化为double型
					xd = Double.parseDouble(x);
					yd = Double.parseDouble(y);
					
					// LatLng takes latitude first, hence yd before xd.
					aMap.addMarker(new MarkerOptions().perspective(true).position(new LatLng(yd, xd))); //构建雷达mark
					
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(yd, xd)));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
					
					
				}else{
					Toast.makeText(this, getResources().getString(R.string.lb_locate_fail_t), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, bundle.getString("strRet"), Toast.LENGTH_SHORT).show();
				// On a non-"00" code the raw server text is shown as the message and the screen
				// closes at once.
				finish();
			}
		}else if("b".equals(flag)){
			title_name.setText("历史轨迹");
			try {
				JSONObject json = new JSONObject(strRet);
				
				JSONArray array = json.getJSONArray("gethisaddress");
				list = new ArrayList<LocatePoint>();
				LocatePoint[] renpoint = new LocatePoint[array.length()];//集合
				// 整合经纬度所对应的时间
				LocatePoint[] locatepoint = new LocatePoint[array.length() ];
				for (int i = 0; i < array.length(); i++) {
					String    time = ((JSONObject) array.get(i))
							.getString("time");
					Double x = Double.parseDouble(((JSONObject) array.get(i))
							.getString("x"));// 经纬度x
					Double y = Double.parseDouble(((JSONObject) array.get(i))
							.getString("y"));// 经纬度y
					LocatePoint point = new LocatePoint(x, y, "定位" + i + "1(定位时间:" + time + ")");
					// Stores the points in reverse JSON order: with three entries, JSON index 0
					// goes to slot 2 and index 2 to slot 0, so the last JSON entry becomes the
					// start point.
					renpoint[array.length()-i-1] = point;
				}
				// 先插入一个坐标
				if (renpoint.length > 0) {
					locatepoint[0] = renpoint[0];
				}

				// 过滤掉小于200米的数字
				int j = 0;
				// Each point is measured against the last kept point, not its neighbour. The
				// result is multiplied by 1000 so it compares with 200 metres. A closer point is
				// merged by appending its label on a new line. The first point is already kept, so
				// the loop starts at the second.
				for (int i = 1; i < renpoint.length; i++) {
					Double distance = CaculateCoordinateDistance.caculateCoordinateDistance(locatepoint[j].lat, locatepoint[j].lon, 
							renpoint[i].lat, renpoint[i].lon)*1000;
					// Example: kept point A, then B 150 m from A is merged into A's label; C 250 m
					// from A becomes the next kept point, and D is then measured from C. Merging
					// edits the shared point object's addr, because locatepoint and renpoint hold
					// the same instances.
					if(200>distance){
						locatepoint[j].addr += "\n";
						locatepoint[j].addr +=  renpoint[i].addr;
					    }else{
						j++;
						locatepoint[j] = renpoint[i];
					}
				}
				for(int i = 0;i<locatepoint.length;i++){
					if(locatepoint[i]!=null)
						list.add(locatepoint[i]);
				}
				if(list.size() > 0){
					// A single point gets only a start marker titled "P0", and the camera is
					// centred on it directly.
					if(list.size()==1){// 若只有一个点显示起点
						aMap.addMarker(new MarkerOptions().title("P"+0).icon(
								BitmapDescriptorFactory
								.fromResource(R.drawable.bubble_start)).perspective(true).position(new LatLng (list.get(0).lat,list.get(0).lon)));
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng (list.get(0).lat,list.get(0).lon)));
						aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
					}else if(list.size()==2){//只有两个点，显示起点和终点
						for(int i=0; i<list.size(); i++){
							if(i==0){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_start)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}else if(i==1){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_end)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}
					  }
				   }else if(list.size()>2&&list.size()<=5){ // 2到5之间，显示起点，终点，和标号图标
						for(int i=0; i<list.size(); i++){
							if(i==0){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_start)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}else if(i==list.size()-1){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_end)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}else{
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_midd)).title("P"+i).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}
						}
					}else{ // 所有情况显示起点，终点，标号
						for(int i=0; i<list.size(); i++){
							if(i==0){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_start)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}else if(i==list.size()-1){
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_end)).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}else{
								aMap.addMarker(new MarkerOptions().icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.bubble_midd)).title("P"+i).perspective(true).position(new LatLng (list.get(i).lat,list.get(i).lon)));
							}
						}
					}
				}
				
				
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView lifecycle calls in this class forward the activity's own onCreate,
		// onSaveInstanceState, onResume, onPause and onDestroy, as the map view needs.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 将定位返回结果按逗号拆分为String[]
	 * */
	public static String[] convertStrToArray(String value) {
		// StringTokenizer skips empty fields, so "a,,b" yields two elements, not three, and the
		// array length counts only non-empty tokens.
		StringTokenizer st = new StringTokenizer(value, ",");
		String[] strArray = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			strArray[i] = st.nextToken();
		}
		return strArray;
	}
	  /**
	   * Filled only inside onMapLoaded from the kept history points.
	   */
	  private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
	@Override
	public void onMapLoaded() {
			// 设置所有maker显示在可视区域地图中
			// 更改的轨迹坐标
		    if(list!=null&&list.size()>0){
		    	PolylineOptions options = new PolylineOptions();
			    for(int i = 0;i<list.size();i++){
				     bounds.include(new LatLng(list.get(i).lat,list.get(i).lon));
				     options.add(new LatLng(list.get(i).lat,list.get(i).lon)).width(5).color(Color.BLUE);
			    }
		   
			LatLngBounds boundsacc = bounds.build();
			// Fits every kept point on screen with a padding of 10, and only then adds the
			// polyline built in the loop.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsacc,10));// 轨迹配置
			polyline = aMap.addPolyline(options); 
		    }
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	
	/**
     * 点击marker时查询该点的地址
     */
    public boolean onMarkerClick(final Marker marker) {
        LatLonPoint latLonPoint    = new LatLonPoint(marker.getPosition().latitude,marker.getPosition().longitude);
        getAddress(latLonPoint);
        
        // Returning false lets the map's default marker behaviour continue after the address
        // lookup starts.
        return false;/*返回 true 表示已监听该事件且完全处理该事件。这样就不会有后续动作了，即不会调用 onInfoWindowClick(Marker) 或 onMapClick(LatLng) */
    }

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	    // Only rCode 0 is treated as success; any other code shows the query-failed toast.
	    if (rCode == 0) {
	        if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
	        	addressName = result.getRegeocodeAddress().getFormatAddress()+ "附近";
	            ToastUtil.show(LocationMapABCActivity1.this, addressName);
	        } else {
	            ToastUtil.show(LocationMapABCActivity1.this, "无查询结果");
	        }
	    } else {
	        ToastUtil.show(LocationMapABCActivity1.this, "查询失败");
	    }
	    // myDialog is only created by getAddress, so it is null until a marker has been tapped.
	    if(myDialog!=null)
	    myDialog.dismiss();
	}
	
	public  void getAddress(LatLonPoint latLonPoint){
        myDialog = MyProgressDialog.createLoadingDialog(this,
                "正在查询位置信息..");
        myDialog.setCancelable(true); 
        myDialog.show();
        // Looks up addresses within a 200 radius, in AMap coordinates; the answer arrives in
        // onRegeocodeSearched because this activity was registered as the listener in onCreate.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
	    geocoderSearch.getFromLocationAsyn(query);
	}
	
}
