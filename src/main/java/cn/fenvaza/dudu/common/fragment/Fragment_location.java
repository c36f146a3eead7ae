/*
 * Shows a map with the car's position and the phone's own position, and gives buttons for walking
 * directions to the car, a straight-line distance to the car, switching the map centre, a shared
 * screenshot and a remote in-car picture command. A Timer posts to _handler every 20 seconds; the
 * handler sends the car-location request, and its delegate callbacks post the result back to
 * _handler, which stores car_lat/car_lon and redraws the car marker. Phone positions arrive
 * through LocationReceiver, which is registered in onResume and unregistered in onPause. A car
 * coordinate of 0, or an AppConstants coordinate of 0, means that position is not known yet. After
 * each mBaiduMap.clear() the car marker reference must be reset to null.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.LocationReceiver;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail_new;
import cn.fenvaza.dudu.common.model.Model_carLocation;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.protocol.Protocol_postTakePictures;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarLocation;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_location extends mYBaseFragment
		implements View.OnClickListener,
		Protocol_updateCarLocation.Protocol_updateCarLocationDelegate,
		Protocol_postTakePictures.Protocol_postTakePicturesDelegate,
        OnGetRoutePlanResultListener,
		LocationReceiver.Interface_location,
		BaiduMap.OnMapLoadedCallback
{
	/**
	 * Tags for _handler's switch; each value must be distinct, and msg_task_success is the timer
	 * tick.
	 */
	static final int msg_task_success = 9;
	static final int msg_postTakePictures_success = 10;
	static final int msg_postTakePictures_fail = 11;
	static final int msg_updateCarLocation_success = 20;
	static final int msg_updateCarLocation_fail = 21;
	static final int msg_queryRoadInfo_success = 22;
	static final int msg_queryRoadInfo_fail = 23;

	private static RelativeLayout relative_popupare;

	private MapView mMapView;

	ImageButton bt_findcar;
	ImageButton bt_change;
	ImageButton bt_distance;
	ImageButton bt_electron;
	ImageView iv_arrow;
	ImageView iv_share;

	View layout_top_select;
	View layout_take_picture;
	View layout_record;

	View acView;

	boolean bShowTrafficState;
	boolean bShowShareState;

	boolean bSelectCar;
	boolean bDistanceState;
	boolean bSelectLocation;

	String str_postTakePictures = "";
	String str_postRealtimeTracking = "";
	String str_posttrafficinfo = "";

	public String str_from = "";
	/**
	 * Period in milliseconds between car-location requests; the first request fires with no delay.
	 */
	private final int timer_interval = 20000;

	/**
	 * Raw GPS coordinates as received; they are converted to map coordinates only when drawn or
	 * measured.
	 */
	private double car_lon, car_lat;// 记录车的位置
	private int car_direction;// 车的朝向
	boolean bIsTrafficPostState = false;

	// 定时器
	protected myTimerTask task;
	public Timer timer;

	/**
	 * Runs on the Timer's own thread, so it only posts a message; the request itself starts in
	 * _handler.
	 */
	class myTimerTask extends TimerTask
	{
		/**
		 * Cleared in onPause and set in onResume; the timer keeps ticking while paused, but those
		 * ticks are dropped.
		 */
		public boolean myTimerFlag = false;

		@Override
		public void run()
		{
			if (myTimerFlag == true)
			{
				_handler.sendEmptyMessage(msg_task_success);
			}
		}
	}

	/**
	 * Null means no car marker is on the map, so moveMapToCar adds a new one instead of moving a
	 * removed one.
	 */
	private Marker mMarker_car = null;// 车位置

	// 覆盖物相关
	RoutePlanSearch mRoutePlanSearch = null; // 搜索模块
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon;

	BitmapDescriptor bd_enforce;
	BitmapDescriptor bd_accident;
	BitmapDescriptor bd_choking;
	BitmapDescriptor bd_construction;

	BitmapDescriptor bdGround;
	BitmapDescriptor bdB;
	BitmapDescriptor bdcar;
	BitmapDescriptor bduser;

	/* 百度SDK相关 */
	private BaiduMap mBaiduMap;
	LocationReceiver locationReceiver;
	BitmapDescriptor mCurrentMarker = null;

	CoordinateConverter coordinateConverter;// 用于坐标转换

	Model_location model_location_position;

	public Fragment_location()
	{
	}

	/**
	 * Converts the stored car position, adds the marker or moves the existing one, turns it to
	 * car_direction and animates the map centre there; when the map is missing or the fragment is
	 * hidden it returns without drawing.
	 */
	void moveMapToCar()
	{

		if (mBaiduMap == null || isVisible() == false)
		{
			MyLog.e("moveMapToCar", "moveMapToCar");
			return;
		}

		// LatLng takes latitude first, then longitude.
		LatLng llB = new LatLng(car_lat, car_lon);

		// 加密
		coordinateConverter.coord(llB);
		// 转换坐标
		llB = coordinateConverter.convert();

		if (mMarker_car == null)
		{
			// bdcar is set to null in onDestroy, so the icon is reloaded here if needed.
			if (bdcar == null)
			{
				bdcar = BitmapDescriptorFactory
						.fromResource(R.drawable.ico_navicar_b25);

			}

			if (bdcar == null)
			{
				MyLog.e("bdcar", "bdcar");
				return;
			}

			OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdcar)
					.zIndex(5);

			if (ooB == null)
			{
				MyLog.e("ooB", "ooB");
				return;
			}

			mMarker_car = (Marker) mBaiduMap.addOverlay(ooB);
		} else
		{
			mMarker_car.setPosition(llB);
		}

		// 锚点设置为图片的中心点
		mMarker_car.setAnchor(0.5f, 0.5f);

		// With the anchor at the centre, the rotation turns the icon about its middle.
		mMarker_car.setRotate(car_direction);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llB);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		acView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_location, null);
		// Enabled so that the share action can read this view's drawing cache as a bitmap.
		acView.setDrawingCacheEnabled(true);
		acView.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.EXACTLY));
		acView.layout(0, 0, acView.getMeasuredWidth(),
				acView.getMeasuredHeight());

		bd_enforce = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_enforce);
		bd_accident = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_accident);
		bd_choking = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_choking);
		bd_construction = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_construction);

		bdGround = BitmapDescriptorFactory
				.fromResource(R.drawable.img_ground_overlay);
		bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);

		bdcar = BitmapDescriptorFactory
				.fromResource(R.drawable.ico_navicar_b25);

		bduser = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location_user);

		// The receiver reports positions back through this fragment's Interface_location methods.
		locationReceiver = new LocationReceiver(Fragment_location.this);
		coordinateConverter = new CoordinateConverter();
		coordinateConverter.from(CoordinateConverter.CoordType.GPS);

		// Order matters: listeners and init() need the views found here, and initMapView() needs
		// mMapView and the bduser icon loaded above.
		findView(acView);
		setListener();
		init();
		initMapView();

		return acView;

	}

	void findView(View view)
	{
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		bt_distance = (ImageButton) view.findViewById(R.id.bt_distance);
		bt_change = (ImageButton) view.findViewById(R.id.bt_change);
		layout_top_select = view.findViewById(R.id.layout_top_select);
		iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		iv_share = (ImageView) view.findViewById(R.id.iv_share);

		bt_findcar = (ImageButton) view.findViewById(R.id.bt_findcar);
		bt_electron = (ImageButton) view.findViewById(R.id.bt_electron);

		layout_take_picture = view.findViewById(R.id.layout_take_picture);
		layout_record = view.findViewById(R.id.layout_record);
	}

	void setListener()
	{
		bt_distance.setOnClickListener(this);
		bt_change.setOnClickListener(this);
		iv_arrow.setOnClickListener(this);
		iv_share.setOnClickListener(this);

		bt_findcar.setOnClickListener(this);
		bt_electron.setOnClickListener(this);

		layout_take_picture.setOnClickListener(this);
		layout_record.setOnClickListener(this);
	}

	void init()
	{
		bShowTrafficState = false;
		bShowShareState = false;
		bDistanceState = false;
		car_lon = 0;
		car_lat = 0;
		// Tag "d" marks the top select layout as shown; the iv_arrow click switches between "d"
		// and "u".
		iv_arrow.setTag("d");
		bSelectCar = true;
		bSelectLocation = false;

		task = new myTimerTask();
		task.myTimerFlag = true;
		// A view made again replaces the timer of the one before, which is stopped first.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// myTimerFlag is already true, so the first tick at time zero is not dropped.
		timer.schedule(task, 0, timer_interval);
	}

	/**
	 * Sets zoom level 16, turns on the my-location layer with the bduser icon and hooks up route
	 * planning; it has to run after findView.
	 */
	void initMapView()
	{
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// onMapLoaded centres the map on the phone once the map has loaded, if the phone has been
		// located.
		mBaiduMap.setOnMapLoadedCallback(this);

		// 设置缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false, bduser));
		mBaiduMap.setMyLocationEnabled(true);
		// 初始化路线规划
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// Walking search results arrive in onGetWalkingRouteResult.
		mRoutePlanSearch.setOnGetRoutePlanResultListener(this);

		// 处理缩放控件
		int childCount = mMapView.getChildCount();
		View zoom = null;
		// Looks through the map view's children for the first ZoomControls and hides it.
		for (int i = 0; i < childCount; i++)
		{
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		int count = mMapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++)
		{
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				scale = child;
				break;
			}
		}
		scale.setVisibility(View.GONE);

		// 设置指南针
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);

		// 去除百度Logo
		mMapView.removeViewAt(1);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_share:
				// 截屏
				final Bitmap acBitmap = acView.getDrawingCache();

				// 将地图转成位图
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback()
				{
					@Override
					public void onSnapshotReady(Bitmap arg0)
					{
						// 地图背景位图
						Bitmap newbmp = Bitmap.createBitmap(
								acBitmap.getWidth(), acBitmap.getHeight(),
								Bitmap.Config.ARGB_8888);

						Canvas cv = new Canvas(newbmp);

						cv.drawBitmap(arg0, 0, 150, null);

						cv.drawBitmap(acBitmap, 0, 0, null);

						cv.save(Canvas.ALL_SAVE_FLAG);
						cv.restore();

						UMShare.ShareUMData(getActivity(), newbmp, "嘟嘟车心",
								"嘟嘟分享");

					}
				});

				break;
			case R.id.iv_arrow:// 底部下拉选择框
				String state = (String) iv_arrow.getTag();
				// From "d" the top layout is hidden and the tag becomes "u"; any other tag shows
				// it again and sets "d".
				if (state.equals("d"))
				{
					iv_arrow.setImageResource(R.drawable.ico_location_arrow_up);
					iv_arrow.setTag("u");
					layout_top_select.setVisibility(View.GONE);
				} else
				{
					iv_arrow.setImageResource(R.drawable.ico_location_arrow_down);
					iv_arrow.setTag("d");
					layout_top_select.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.layout_take_picture:

				// The command is only sent when Tools.getUserInfoState returns true for this
				// activity.
				if (Tools.getUserInfoState(getActivity()))
				{
					postTakePicturesByNet();
				}

				break;
			case R.id.layout_record:

				Intent intent = new Intent(getActivity(),
						Activity_track_playback.class);

				intent.putExtra("start_time", "9999-12-31 00:00:00");
				intent.putExtra("end_time", "9999-12-31 23:59:59");
				startActivity(intent);

				break;
			case R.id.bt_electron:
				// Visitor accounts get a tip toast instead of the fence screen.
				if (UserInfo.IsVisiter()) {
					showToast(getResources().getString(R.string.tip_visiter_register));
				} else {
					startActivity(new Intent(getActivity(), Activity_electron_rail_new.class));
				}

				break;
			case R.id.bt_findcar:
				// The phone is treated as unlocated if either coordinate is 0, but the car counts
				// as missing only when both are 0.
				if (AppConstants.lon == 0 || AppConstants.lat == 0)
				{
					showToast("抱歉，还未定位，无法做步行导航规划");
					return;
				} else if (car_lat == 0 && car_lon == 0)
				{
					showToast("抱歉，未加载到车辆位置，无法做步行导航规划");
					return;
				} else// 定位已获取，并且车位置也已加载
				{

					showToast("正在计算步行导航路线");

					// clear() removes the old route, any distance line and the car marker, so the
					// marker reference is nulled and moveMapToCar draws it again.
					route = null;
					mBaiduMap.clear();
					mMarker_car = null;
					moveMapToCar();

					// The start is the phone position as it is; the end is the car position
					// converted the same way as the marker.
					LatLng myLatLng = new LatLng(AppConstants.lat, AppConstants.lon);

					LatLng carLatLng = new LatLng(car_lat, car_lon);

					// 加密
					coordinateConverter.coord(carLatLng);
					// 转换坐标
					carLatLng = coordinateConverter.convert();

					PlanNode stNode = PlanNode.withLocation(myLatLng);
					PlanNode enNode = PlanNode.withLocation(carLatLng);

					mRoutePlanSearch.walkingSearch((new WalkingRoutePlanOption())
							.from(stNode).to(enNode));

				}

				break;
			case R.id.bt_distance:
				locationRagning();
				break;
			case R.id.bt_change:
				locationChange();
				break;
		}
	}

	/**
	 * Only when neither share nor traffic display is on: wipes the map and, if the car position is
	 * known, redraws the car marker.
	 */
	void clearSharePoi()
	{

		if (bShowShareState == false && bShowTrafficState == false)
		{
			bIsTrafficPostState = false;
			mBaiduMap.clear();
			mMarker_car = null;
			if (car_lat != 0 && car_lon != 0)
			{
				moveMapToCar();
			}
		}

	}

	private void getUpdateCarLocation()
	{

		// Nothing is sent without a connection; the result comes back through
		// updateCarLocationSuccess or updateCarLocationFailed.
		if (getConnectNetState())
		{

			Protocol_updateCarLocation _protocol = new Protocol_updateCarLocation()
					.setDelegate(this);

			new Network().send(_protocol, 1);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();

		// 暂停车位置定时刷新
		task.myTimerFlag = false;

		// Pairs with the registration in onResume.
		unregisterMessageReceiver();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Any exception here is ignored, and the remaining steps in the block are skipped.
		try
		{
			mMapView.onResume();
			task.myTimerFlag = true;
			// Keeps parent views from taking touch events, so map drags stay with the map.
			getView().getParent().requestDisallowInterceptTouchEvent(true);

			// 在fragment中开启广播接收器
			registerMessageReceiver();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Stops the timer thread; the task alone could only drop ticks.
		timer.cancel();

		mRoutePlanSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mMarker_car = null;

		bd_enforce.recycle();
		bd_accident.recycle();
		bd_choking.recycle();
		bd_construction.recycle();

		bdGround.recycle();
		bdB.recycle();
		bdcar.recycle();
		// Set to null so that moveMapToCar reloads the icon instead of using the released one.
		bdcar = null;
		bduser.recycle();

	}

	/**
	 * Switches between following the car and following the phone: bSelectCar lets _handler redraw
	 * the car on updates, and bSelectLocation lets refreshLocation_position recentre on the phone.
	 */
	private void locationChange()
	{

		if (bSelectLocation == true)
		{
			bSelectCar = true;
			bSelectLocation = false;

			if (car_lat != 0 && car_lon != 0)
			{
				moveMapToCar();
			} else
			{
				showToast("未获得车的位置");
			}

		} else
		{
			bSelectCar = false;
			bSelectLocation = true;

			if (AppConstants.lon != 0 && AppConstants.lat != 0)
			{
				// 开启中心为定位位置
				LatLng cenpt = new LatLng(AppConstants.lat, AppConstants.lon);

				// 定义地图状态
				MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
						.build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			} else
			{
				showToast("未获得手机定位");

			}

		}

	}

	private void locationRagning()
	{

		// If either position is missing, the toast names the phone first and only mentions the car
		// when the phone is located.
		if (AppConstants.lon == 0 || AppConstants.lat == 0 || car_lon == 0 || car_lat == 0)
		{

			if (AppConstants.lon == 0 || AppConstants.lat == 0)
			{
				showToast("未获得手机定位");
			} else
			{
				showToast("未获得车位置");
			}

		} else if (bDistanceState == true)
		{

			// Turning off clears the whole map, so the car marker reference is dropped as well.
			bDistanceState = false;
			bt_distance.setSelected(false);
			// 清除从手机到车辆的折线
			mMapView.getMap().clear();
			// 清除车位置
			if (mMarker_car != null)
			{
				mMarker_car = null;
			}

		} else
		{

			// Turning on draws a line from the phone to the converted car position, shows the
			// distance and zooms to fit both points.
			bDistanceState = true;
			bt_distance.setSelected(true);

			LatLng p1 = new LatLng(AppConstants.lat, AppConstants.lon);
			LatLng p2 = new LatLng(car_lat, car_lon);
			coordinateConverter.coord(p2);
			p2 = coordinateConverter.convert();

			List<LatLng> points = new ArrayList<LatLng>();
			points.add(p1);
			points.add(p2);

			OverlayOptions ooPolyline = new PolylineOptions().width(10).color(
					0xAAFF0000).points(points);

			mBaiduMap.addOverlay(ooPolyline);

			// The distance is in metres; for example, 2345.6 m is divided by 1000 and formatted
			// with one decimal as 2.3.
			double FromPersonToCar = DistanceUtil.getDistance(p1, p2);
			String str_dis = String.format("%1$.1f公里", FromPersonToCar / 1000);

			showToast("人与车的距离为：" + str_dis, 100);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(p1);
			builder.include(p2);
			LatLngBounds bounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
			mBaiduMap.setMapStatus(u);
		}

	}

	/**
	 * 发送车内拍照指令
	 */
	public void postTakePicturesByNet()
	{

		if (getConnectNetState())
		{
			showProgressDialog("正在发送车内拍照指令");
			Protocol_postTakePictures _protocol = new Protocol_postTakePictures()
					.setDelete(this);
			new Network().send(_protocol, 1);
		} else
		{
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void postTakePicturesSuccess()
	{

		dissmissProgressDialog();
		// Forwards to _handler so the toast is shown from the handler's thread.
		_handler.sendEmptyMessage(msg_postTakePictures_success);
	}

	@Override
	public void postTakePicturesFailed(String message)
	{

		// Stored before posting, because the fail message carries no object and the handler reads
		// this field.
		str_postTakePictures = message;

		dissmissProgressDialog();
		_handler.sendEmptyMessage(msg_postTakePictures_fail);
	}

	Handler _handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msg_task_success:
				getUpdateCarLocation();
				break;
			case msg_postTakePictures_success:

				showToast("成功发送车内拍照指令");
				break;
			case msg_postTakePictures_fail:
				// The fragment may be detached by the time the message runs, and the toast and
				// logout check need an activity.
				if (getActivity() != null)
				{
					showToast(str_postTakePictures);
					Network.IsLoginOut(str_postTakePictures, getActivity());
				}

				break;
			case msg_updateCarLocation_success:

				Model_carLocation _model_carlocation = (Model_carLocation) msg.obj;

				// The position is stored even when the map is not following the car, so the
				// distance and centre-switch actions can use it; the heading is only updated when
				// the car is drawn.
				car_lat = _model_carlocation.fact_lat;
				car_lon = _model_carlocation.fact_lon;

				// 初始化车位置点
				if (bSelectCar == true && car_lat != 0 && car_lon != 0)
				{
					// 车的朝向
					car_direction = _model_carlocation.direction;
					moveMapToCar();
				}

				break;
			case msg_updateCarLocation_fail:
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void updateCarLocationFailed(String failedMsg)
	{

		Message msg = new Message();
		msg.what = msg_updateCarLocation_fail;
		// The text is attached to the message, but the fail case in _handler does not read it.
		msg.obj = failedMsg;
		_handler.sendMessage(msg);
	}

	@Override
	public void updateCarLocationSuccess(Model_carLocation _model_carlocation)
	{

		Message msg = new Message();
		msg.what = msg_updateCarLocation_success;
		msg.obj = _model_carlocation;
		_handler.sendMessage(msg);
	}

	public static View setFragmentView()
	{
		return relative_popupare;
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0)
	{

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0)
	{

	}

	/**
	 * Any error or null result gets a toast. A null result or an ambiguous address stops here;
	 * other errors fall through without drawing. On success the first route line is drawn, marker
	 * taps go to the overlay, and the map zooms to fit the route.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result)
	{
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			Toast.makeText(getActivity(), "抱歉，距离较远，无法做步行导航规划",
					Toast.LENGTH_SHORT).show();
		}
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
		{
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR)
		{
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}

	}

	/* ===========================百度地图相关=========================== */

	// ========设置广播接收器========//
	/**
	 * 在fragment中开启广播接收器
	 */
	private void registerMessageReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach locationReceiver, so the sender must use the same
		// string.
		filter.addAction("msg_action_location_position");

		getActivity().registerReceiver(locationReceiver, filter);
	}

	/**
	 * 取消广播注册
	 */
	private void unregisterMessageReceiver()
	{
		getActivity().unregisterReceiver(locationReceiver);
	}

	@Override
	public void refreshLocation_address(Model_location model)
	{

	}

	@Override
	public void refreshLocation_position(Model_location model)
	{
		if (model == null || mMapView == null)
		{
			return;
		}

		// 定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(model.bearing)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(model.bearing).latitude(model.lat)
				.longitude(model.lon).build();
		mBaiduMap.setMyLocationData(locData);

		// The map only recentres on the phone while the phone-following mode chosen in
		// locationChange is active.
		if (bSelectLocation == true)
		{
			// 以我的位置为地图中心
			LatLng ptCenter = new LatLng(model.lat, model.lon);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
			mBaiduMap.animateMapStatus(u);
		}

	}

	@Override
	public void onMapLoaded()
	{
		// An unlocated phone (either coordinate 0) leaves the map where it is.
		if(AppConstants.lon == 0 || AppConstants.lat == 0){
			return;
		} else {
			// 以我的位置为地图中心
			LatLng ptCenter = new LatLng(AppConstants.lat, AppConstants.lon);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
			mBaiduMap.animateMapStatus(u);
		}

	}

	/**
	 * Supplies the start and end icons only when useDefaultIcon is true, and returns null
	 * otherwise.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay
	{

		public MyWalkingRouteOverlay(BaiduMap baiduMap)
		{
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			if (useDefaultIcon)
			{
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			if (useDefaultIcon)
			{
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private void initViewPagerBound() {
		ScreenUtils.initScreenProperties(getActivity());
		// Sets the height to half the screen width in pixels; for example, 1080 px at xdpi 480
		// gives 2.25 in, then 1.125 in, then 540 px.
		float xInch = ((float) ScreenUtils.getScreenWidth()) / ScreenUtils.getXdpi();
		double yInch = xInch * 0.5;
		int viewPagerHeight = (int) (yInch * ScreenUtils.getXdpi());

		LinearLayout layout_top = (LinearLayout)this.getView().findViewById(R.id.layout_top);
		// Full width at the computed height, aligned to the top of the map view.
		RelativeLayout.LayoutParams layout_top_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);
		layout_top_params.addRule(RelativeLayout.ALIGN_TOP, R.id.bmapView);
		layout_top.setLayoutParams(layout_top_params);
	}

}
