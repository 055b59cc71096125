/*
 * Shows a Baidu map page inside a pager that centers the map, tracks the device location and draws
 * markers built from kaodian records fetched for one city. The city comes from a value saved on
 * the SD card or, failing that, from reverse geocoding a location fix. Either path calls upd,
 * which fetches on a worker thread and posts FINISH to mHandler. The handler runs on the thread
 * that created the fragment; it rebuilds the marker overlay from kds, passes the same list to the
 * list page at pager index 1 and centers the map on the last record. The touch listener keeps the
 * parent pager from taking drags meant for the map.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.Solvalio.Activity.mapSearch;
import com.Solvalio.application.myapp;
import com.Solvalio.entity.kaodian;
import com.Solvalio.fragment.MapViewPagerIndicatorFragment;
import com.Solvalio.service.SyncHttp;
import com.Solvalio.util.Funcs;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.hzlh.Solvalio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFragment extends Fragment implements View.OnTouchListener{
	
	static final String TAG = "MainActivity";
	LocationClient mLocClient;
	LocationData locData = null;
	MyLocationOverlay myLocationOverlay = null; 
	LayoutInflater curinflater = null;
	
	/**
	 * Return codes of getkaodians; FINISH is also the arg1 value that mHandler switches on.
	 */
	private final int LOADERROR = 3;
	private final int FINISH = 4;
	
	public String province ="";
	/**
	 * Null means no city is known yet; onResume and the location callback both test this before
	 * fetching.
	 */
	public String city =null;
	public String kvalue ="";
	/**
	 * isfirst and isseek together gate the one-time city lookup in onReceiveLocation; isfirst is
	 * cleared once a city is known.
	 */
	public boolean isfirst = true;
	public boolean isseek = true;
	View oldV = null;
	private MapView mMapView = null; 
	private MapController mMapController = null;
	MKMapViewListener mMapListener = null;
	
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private ArrayList<OverlayItem> mItems = null;
	private Button button = null;
	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;
	
	public ViewPager pager = null;

	/**
	 * Replaced as a whole by getkaodians on a worker thread and read by mHandler on the UI thread
	 * to build markers and the list page.
	 */
	public ArrayList<kaodian> kds = new ArrayList<kaodian>();
	
	Button Search=null;
	
    private Funcs funcs = new Funcs();
    
    
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
       Log.e("mapdebug", "onCreate:MapFragment");
    }  

	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
	    Log.e("mapdebug", "onCreateView:MapFragment");
            // The map and search views looked up below all come from this inflated layout.
            View view = inflater.inflate(R.layout.activity_main,  null);
            
            isfirst = true;
    		curinflater = inflater;
			
    		//地图初始化
    		mMapView = (MapView)view.findViewById(R.id.bmapView);   
    		// Routes map touches through onTouch, so pager interception is managed before the map
    		// handles the gesture.
    		mMapView.setOnTouchListener(this);
            
    		Search=(Button)view.findViewById(R.id.map_search);
    		Search.setOnClickListener(
    				new View.OnClickListener()
    				{

						@Override
						public void onClick(View v) {
							Intent i=new Intent(getActivity(),mapSearch.class);
							
							// Started from the activity, so the request code 1 result arrives at
							// the activity, not at this fragment.
							getActivity().startActivityForResult(i, 1);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
    					
    				});
    		//地图初始化
    		mMapController = mMapView.getController();
            
            mMapController.enableClick(true);
    		mMapController.setZoom(9);
    		mMapView.setBuiltInZoomControls(true);
    		//设置默认中心点
    		double cLat = 39.945;
    		double cLon = 116.404;
    		// Map points are integer microdegrees, so latitude 39.945 becomes 39945000 and
    		// longitude 116.404 becomes 116404000.
    		GeoPoint p = new GeoPoint((int)(cLat * 1E6), (int)(cLon * 1E6));
    		Intent intent = getActivity().getIntent();
    		if(intent.hasExtra("x") && intent.hasExtra("y")){
    			Bundle b = intent.getExtras();  
    			// The extras must already be in microdegrees, with y as latitude and x as
    			// longitude, since they are passed to GeoPoint unscaled.
    			p = new GeoPoint(b.getInt("y"), b.getInt("x"));
    		}else {
    			p = new GeoPoint((int)(cLat * 1E6), (int)(cLon * 1E6));
    		}
    		mMapController.setCenter(p);
			
			
			mMapListener = new MKMapViewListener() {
				
				@Override
				public void onMapMoveFinish() {
					/**
					 *在此处理地图移动完成回调
					 *缩放，平移等操作完成后，此回调被触发
					 */
					
				}
				
				@Override
				public void onClickMapPoi(MapPoi mapPoiInfo) {
					/**
					 *在此处理底图poi点击事件
					 * 显示底图poi名称并移动至该点
					 * 设置过：
					 * mMapController.enableClick(true);
					 * 时，此回调才能被触发
					 * 
					 */
					String title = "";
					if (mapPoiInfo != null){
						title = mapPoiInfo.strText;
						Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();
						// This callback fires only because enableClick(true) was set on the
						// controller above.
						mMapController.animateTo(mapPoiInfo.geoPt);
					}
				}

				@Override
				public void onGetCurrentMap(Bitmap b) {
					/**
					 *  当调用过 mMapView.getCurrentMap()后，此回调会被触发
					 *  可在此保存截图至存储设备
					 */
				}

				@Override
				public void onMapAnimationFinish() {
					/**
					 *地图完成带动画的操作（如: animationTo()）后，此回调被触发
					 */
				}

				@Override
				public void onMapLoadFinish() {
					/**
					 *地图加载完成后此回调被触发
					 */
				}
			};
			
			// Registering needs the app-wide map manager held by myapp.
			mMapView.regMapViewListener(myapp.getInstance().mBMapManager, mMapListener);
            
            oldV = view;
		    
		    //定位初始化
		    locData = new LocationData();
		    // A second view of this fragment (the map page left and opened again) stops the first one's client.
		    if (mLocClient != null){
		    	mLocClient.stop();
		    }
		    mLocClient = new LocationClient(getActivity());
		  //实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
		    BDLocationListener locationListener = new BDLocationListener() {
				
				@Override
				public void onReceivePoi(BDLocation poi) {
					System.out.println(poi);
				}
				
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Location fixes arrive repeatedly (see the scan span below); a null fix is
					// skipped without changing the overlay.
					if (location == null){
		        		return;
		        	}
		        	
        	        // An empty or null saved value means no city has been stored yet, so the
        	        // reverse-geocode branch runs.
        	        String savedCity = funcs.readFileSdcard(getActivity(),"locationcity");
        	        
		        	if(isfirst && isseek){
		        		if (savedCity!=null && !savedCity.equals("")){
		        			/**
		        			 *  找到已保存的城市信息
		        			 */
		        		    System.out.println("未覆盖"+savedCity);
		        			city = savedCity;
		        			isfirst = false;
		        			// With a saved city the marker fetch starts at once, and isfirst is
		        			// cleared first so later fixes skip this block.
		        			upd();
		        		}else{
		        			//反地理编码获取城市
		        			int longitude = (int)(location.getLongitude() *1000000);
			            	int latitude = (int)(location.getLatitude() *1000000);
		        			MKSearch mMKSearch = new MKSearch();
		        			mMKSearch.init(myapp.getInstance().mBMapManager, new MySearchListener());
		              		GeoPoint ptCenter = new GeoPoint(latitude, longitude);
		              		mMKSearch.reverseGeocode(ptCenter);
		        		}

		        	}
		        	locData.latitude = location.getLatitude();
		        	locData.longitude = location.getLongitude();
		        	locData.accuracy = location.getRadius(); 
		        	locData.direction = location.getDerect();
		        	// myLocationOverlay is assigned before mLocClient.start(), so it exists by the
		        	// time fixes are delivered.
		        	myLocationOverlay.setData(locData);
		        	mMapView.refresh();
				}
			};
			
			
		    mLocClient.registerLocationListener(locationListener);
		    
		    //定位参数设置
		    LocationClientOption option = new LocationClientOption();
		    option.setOpenGps(true);// 打开gps
		    // bd09ll is Baidu's own latitude/longitude system, matching the coordinates the map
		    // view draws in.
		    option.setCoorType("bd09ll");     //设置坐标类型
		    // Asks for a new fix about every 1000 milliseconds, which is why onReceiveLocation
		    // runs again and again.
		    option.setScanSpan(1000);
		    
			mLocClient.setLocOption(option);
			//添加定位图层
			myLocationOverlay = new MyLocationOverlay(mMapView);
			
			myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			// A null marker leaves the overlay to draw its default location icon.
			myLocationOverlay.setMarker(null);
			myLocationOverlay.enableCompass();
			
			
			// Starting the client after the listener, options and overlay are in place means the
			// first fix finds all of them ready.
			mLocClient.start();
			
			/**
			 *  update markers
			 */
			mMapView.refresh();

			return view;
	}
	
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        // Forwarding the lifecycle keeps the map view paused and resumed in step with the
        // fragment.
        mMapView.onResume();
        
        System.out.println(isseek);
        if(city != null){
            System.out.println(city);
        }
        // When returning to this page with a city already known, markers are fetched again, so
        // province, city or kvalue changed meanwhile take effect.
        if(city !=null){
            isfirst = false;
            upd();
        }
        
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	// Stopping the client ends location callbacks before the map view they refresh is
    	// destroyed.
    	if (mLocClient != null){
    		mLocClient.stop();
    	}
    	 mMapView.destroy();
    	 super.onDestroy();
    }
    
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // Lets the map view save its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);  
    }  

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e("mapdebug", "onTouch:MapFragment");
		switch(event.getAction()){
		// During a drag the pager is told not to intercept, so the move pans the map instead of
		// switching pages.
		case MotionEvent.ACTION_MOVE:
			// requestDisallowInterceptTouchEvent(true)是去掉Android中ViewPager的拦截方法
			//设法让ViewPager不再拦截滑动事件，这样就把滑动事件传递给了地图
			(((MapViewPagerIndicatorFragment) getParentFragment())).pager.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:	
		case MotionEvent.ACTION_CANCEL:
			//当动作为ACITON_UP或者ACTION_CANCEL时，恢复ViewPager的拦截事件，
			((MapViewPagerIndicatorFragment) getParentFragment())
	         	.pager.requestDisallowInterceptTouchEvent(false);
			break;
		}
		((MapViewPagerIndicatorFragment) getParentFragment())
        	.pager.requestDisallowInterceptTouchEvent(true);
		// Returning false leaves the event unconsumed, so the map view still processes it.
		return false;
	}

	/**
	 * 自定义覆盖物，处理item和地图的点击事件
	 */
	public class MyOverlay extends ItemizedOverlay{

		/**
		 * defaultMarker is the drawable used for items that have no marker of their own.
		 */
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		public boolean onTap(int index) {
			//在此处理item点击事件
			OverlayItem item = getItem(index);
			// The popup button is created once and reused; each tap gives it new text and a new
			// anchor point.
			mCurItem = item;
			if (button==null){
				button = new Button(getActivity());
				button.setBackgroundResource(R.drawable.popup);
			}
			button.setText(item.getTitle()+"\n"+item.getSnippet());
			
			GeoPoint pt = item.getPoint();
			// The button is anchored at the item point and raised 32 pixels, with its bottom
			// center over the point, so it sits above the marker icon.
			layoutParam=new MapView.LayoutParams(
			        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 
			        0, -32, MapView.LayoutParams.BOTTOM_CENTER);

			mMapView.addView(button, layoutParam);
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView){
			//在此处理MapView的点击事件，隐藏弹出按钮
	        if (pop != null){
	            pop.hidePop();
	            mMapView.removeView(button);
	        }else
	        {
	        	mMapView.removeView(button);
	        }
	        // Returning false leaves the tap unconsumed after the popup is removed.
	        return false;
		}
		
	}
	
	
	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay(View view){
		// Nothing is removed until a search result has created mOverlay.
		if (mOverlay != null){
			mOverlay.removeAll();
			if(pop != null){
				pop.hidePop();
			}
			mMapView.removeView(button);
			mMapView.refresh();
		}

	}
	
	/**
	 * 重新添加Overlay
	 */	
	public void resetOverlay(View view){
		// Removes the current items before adding mItems, so items are not added twice.
		clearOverlay(null);
		mOverlay.addItem(mItems);
		mMapView.refresh();
	}
	
	public void sel_list2map(int index,double la, double lon){
		if (button != null){
			mMapView.removeView(button);
		}
		
		// The index matches kds order, since mHandler adds one overlay item per kds entry in list
		// order.
		OverlayItem item = mOverlay.getItem(index);
		mCurItem = item;
		if (button==null){
			button = new Button(getActivity());
			button.setBackgroundResource(R.drawable.popup);
		}
		button.setText(item.getSnippet());
		
		GeoPoint pt = item.getPoint();
		layoutParam=new MapView.LayoutParams(
		        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 
		        0, -32, MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(button, layoutParam);
		mMapController.setZoom(18);
		// la and lon are degrees; for example la 30.25 becomes 30250000 microdegrees before the
		// map animates there at zoom 18.
		mMapController.animateTo(new GeoPoint((int)(la* 1e6), (int)(lon * 1e6)));
	}
	
	/**
	 * 更新覆盖物集合，重新绘制覆盖物
	 */
	public void upd(){
	    // A new thread is started on each call, so the network fetch stays off the UI thread;
	    // overlapping calls each replace kds when they finish.
	    UpdateOvThread uovThread= new UpdateOvThread();
	    uovThread.start();
	}
	
	public void rever(){
	    // Sends FINISH without fetching, so the overlay and list are rebuilt from the current kds.
	    rever reverThread= new rever();
	    reverThread.start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("Handler:"+Thread.currentThread().getId());
			// Only arg1 is checked; each sending thread sets it to FINISH, while the getkaodians
			// result rides in obj, so the redraw runs whatever that result was.
			switch (msg.arg1) {
			
			case FINISH:
				
				/**
				 *	remove overlays
				 */
				clearOverlay(mMapView);
				
				/**
				 * 重新添加新的overlay by new search
				 */
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
		        mItems = new ArrayList<OverlayItem>(); 
			        
				for (kaodian ikd : kds){
					GeoPoint p = new GeoPoint(
								(int)(ikd.latitude * 1E6), 
								(int)(ikd.longitude* 1E6));
					OverlayItem item = new OverlayItem(p, ikd.examname, ikd.address);
					item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
					mOverlay.addItem(item);
				}
				
				// 更新列表fragment中的数据
				FragmentPagerAdapter f = (FragmentPagerAdapter)pager.getAdapter();
				// For a pager adapter, instantiateItem returns the fragment already at that
				// position if one exists, so the list page gets the same kds shown as markers;
				// pager must be set before this message arrives.
				MapListFragment mapListFragment = (MapListFragment)f.instantiateItem(pager, 1);
                mapListFragment.loaddata(kds);
				
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
                
                // A fresh popup button replaces the old one, which clearOverlay has already taken
                // off the map.
                button = new Button(getActivity());
                button.setBackgroundResource(R.drawable.popup);
				// With no records the map keeps its current center and zoom.
				if (kds!=null && kds.size() != 0){
					
					// The view centers on the last record at zoom 13; for example, a last record
					// at 30.25, 120.16 gives the center 30250000, 120160000.
					kaodian lastKd = kds.get(kds.size() -1);
					GeoPoint p = new GeoPoint(
							(int)(lastKd.latitude * 1E6), 
							(int)(lastKd.longitude* 1E6));
					mMapController.setZoom(13);
					mMapController.setCenter(p);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Runs getkaodians off the UI thread and hands the result back through mHandler.
	 */
	public class UpdateOvThread extends Thread {
	    @Override
		public void run() {
	        int rs =0;
			try {
				// On an encoding error rs stays 0, but FINISH is still posted.
				rs = getkaodians(0, kds, 0, true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Message msg = mHandler.obtainMessage();
			msg.arg1 = FINISH;
			msg.obj = rs;
			mHandler.sendMessage(msg);
		}
	}
	
	public class rever extends Thread {
	    @Override
		public void run() {
	        int rs =1;
			
			Message msg = mHandler.obtainMessage();
			msg.arg1 = FINISH;
			msg.obj = rs;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same steps as UpdateOvThread: fetch kds, then post FINISH.
	 */
	private class UpdateKdsThread extends Thread {
	    @Override
		public void run() {
	        int rs =0;
			try {
				rs = getkaodians(0, kds, 0, true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			Message msg = mHandler.obtainMessage();
			msg.arg1 = FINISH;
			msg.obj = rs;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns FINISH when the reply has retcode 1 and every record parses; otherwise it returns
	 * LOADERROR.
	 */
	private int getkaodians(int cid, ArrayList<kaodian> kdsList, int startnid, Boolean firstTimes) throws UnsupportedEncodingException{
        // Each fetch fills a new list of its own and puts it in kds only when done, so the UI thread
        // never reads a list still being filled and two fetches never add to the same list.
        kdsList = new ArrayList<kaodian>();
		// Requires city to be non-null, since trim() is called on it; province and kvalue start as
		// empty strings and are sent URL-encoded.
		String url = "http://api.example/ksb/myjson.aspx?province="+URLEncoder.encode(province.trim(), "UTF-8")+"&city="+URLEncoder.encode(city.trim(), "UTF-8")+"&name="+URLEncoder.encode(kvalue.trim(), "UTF-8");
		SyncHttp http = new SyncHttp();
		String retStr;
		try {
			retStr = http.httpGet(url, null);
		    
		    // Any network, JSON or missing-key failure is caught below and reported as LOADERROR.
		    JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("retcode");
			if (1==retCode){
				JSONArray kdlist = jsonObject.getJSONArray("列表:");
				for (int i=0; i<kdlist.length(); i++){
					// Each record must hold all seven keys read below; a missing key throws and
					// ends the loop early.
					JSONObject kaodianObject = (JSONObject) kdlist.opt(i);
					kaodian kd = new kaodian();
					kd.myexam_id = kaodianObject.getInt("myexam_id");
                    kd.province = kaodianObject.getString("province");
                    kd.city = kaodianObject.getString("city");
                    kd.examname = kaodianObject.getString("examname");
                    kd.address = kaodianObject.getString("address");
                    kd.longitude = kaodianObject.getDouble("longitude");
                    kd.latitude = kaodianObject.getDouble("latitude");
					
					kdsList.add(kd);
				}
			}else{
				// A retcode other than 1 leaves an empty list, which the finally block still
				// stores in kds.
				return LOADERROR;						
			}
		} catch (Exception e) {
			e.printStackTrace();
			return LOADERROR;					
		} finally {
			// This runs on every exit, so a failed parse still replaces kds with what was read so
			// far; for example, if the second of three records lacks address, kds ends up holding
			// only the first.
			kds = kdsList;
		}
		return FINISH;
	}
	
	
	private class MySearchListener implements MKSearchListener{

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}
		
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A failed lookup leaves city null and isfirst true, so a later location fix tries
			// again.
			if (iError != 0 || result == null) {
				Toast.makeText(getActivity(), "获取地理信息失败", Toast.LENGTH_LONG).show();
				return;
			}else {
				isfirst = false;
				city = result.addressComponents.city;
				// Text after the last occurrence of 市 is cut off; if the name lacks that
				// character, lastIndexOf gives -1 and the result is an empty string.
				city = city.substring(0, city.lastIndexOf("市")+1);//截取市
				// The saved city lets later runs skip reverse geocoding in onReceiveLocation.
				funcs.writeFileSdcard(getActivity(),"locationcity", city);
				upd();
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,
				int error) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res,
				int error) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,
				int error) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
			
		}

	}

}
