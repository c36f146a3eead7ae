/*
 * Runs the location fragment inside MainActivity against the backend and reads results off the
 * Baidu map: overlays filtered by class, the map status target and its location data. Phone
 * positions arrive as msg_action_location_position broadcasts carrying a Model_location. The car
 * position comes from the backend, and car() waits for it as the first marker. Each case logs in
 * as a non-visitor with AppConstants.lat and lon reset to 0, which the cases treat as no phone
 * position.
 */
package cn.fenvaza.dudu.common.fragment;

import static cn.fenvaza.dudu.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail_new;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the location screen, run from MainActivity against the backend; the seed car 201 stands at CAR. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLocationTest {
	/**
	 * LAT and LON are the backend car's position, as the marker asserts show.
	 */
	static final double LAT = 39.9835, LON = 116.3162, NEAR = LAT + 0.0135; // 0.0135° of latitude = 1.50 km
	MainActivity act;
	BaiduMap map;

	@Before
	public void setUp() {
		TestSupport.login();
		UserInfo.getInstance().bVisiter = false;
		AppConstants.lat = AppConstants.lon = 0;
	}

	void start(boolean net) {
		if (!net) {
			// Cleared before the activity is built, so its first requests already see no network.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = ((MapView) act.findViewById(R.id.bmapView)).getMap();
	}

	<T> List<T> overlays(Class<T> c) {
		// Keeps the overlays of the given class in map order.
		return map.getOverlays().stream().filter(c::isInstance).map(c::cast).collect(Collectors.toList());
	}

	Marker car() {
		// The car marker appears only after the backend reply, so this waits and then returns the
		// first marker.
		waitFor(() -> !overlays(Marker.class).isEmpty());
		return overlays(Marker.class).get(0);
	}

	void fix(double lat, double lon) {
		Model_location m = new Model_location();
		m.lat = lat;
		m.lon = lon;
		// Sent through the activity's context and idled, so the fragment has applied the position
		// by the time this returns.
		act.sendBroadcast(new Intent("msg_action_location_position").putExtra("location", m));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id, String toast) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A null toast skips the check, for clicks that show no toast or whose toast comes later.
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	static void at(double lat, double lon, LatLng p) {
		// A tolerance of 1e-9 means positions must match up to rounding.
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lon, p.longitude, 1e-9);
	}

	@Test
	public void carMarkerFollowsBackendPosition() {
		start(true);
		Marker m = car();
		at(LAT, LON, m.getPosition());
		assertEquals(90f, m.getRotate(), 0);
		assertEquals(R.drawable.ico_navicar_b25, m.getIcon().getResourceId());
		// The map centres on the car.
		at(LAT, LON, map.getMapStatus().target);
	}

	@Test
	public void viewMadeAgainStopsTheTimerBefore() {
		start(true);
		Fragment_location f = (Fragment_location) act.getSupportFragmentManager().findFragmentById(R.id.layout_main);
		Timer before = f.timer;
		// Detaching and attaching destroys and remakes the fragment's view, which must replace the
		// timer.
		act.getSupportFragmentManager().beginTransaction().detach(f).commit();
		act.getSupportFragmentManager().executePendingTransactions();
		act.getSupportFragmentManager().beginTransaction().attach(f).commit();
		act.getSupportFragmentManager().executePendingTransactions();
		assertNotSame(before, f.timer);
		// java.util.Timer throws IllegalStateException on schedule once it is cancelled, which
		// proves the old timer was cancelled.
		assertThrows(IllegalStateException.class, () -> before.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void phoneFixSetsLocationData() {
		start(true);
		fix(40.01, 116.35);
		assertEquals(40.01, map.getLocationData().latitude, 0);
		assertEquals(116.35, map.getLocationData().longitude, 0);
		assertEquals(40.01, AppConstants.lat, 0);
		assertEquals(116.35, AppConstants.lon, 0);
	}

	@Test
	public void distanceDrawsLineAndSecondTapClears() {
		start(true);
		car();
		fix(NEAR, LON);
		// NEAR lies 1.50 km north of the car, and the toast shows it as 1.5.
		click(R.id.bt_distance, "人与车的距离为：1.5公里");
		// The line runs from the phone to the car.
		List<LatLng> line = overlays(Polyline.class).get(0).getPoints();
		at(NEAR, LON, line.get(0));
		at(LAT, LON, line.get(1));
		assertTrue(act.findViewById(R.id.bt_distance).isSelected());
		// A second tap clears every overlay and the selection.
		click(R.id.bt_distance, null);
		assertTrue(map.getOverlays().isEmpty());
		assertFalse(act.findViewById(R.id.bt_distance).isSelected());
	}

	@Test
	public void findCarDrawsWalkingRoute() {
		start(true);
		car();
		fix(NEAR, LON);
		// The walking route starts at the phone position and ends at the car, and the car marker
		// stays in place.
		click(R.id.bt_findcar, "正在计算步行导航路线");
		List<LatLng> route = overlays(Polyline.class).get(0).getPoints();
		at(NEAR, LON, route.get(0));
		at(LAT, LON, route.get(route.size() - 1));
		at(LAT, LON, car().getPosition());
	}

	@Test
	public void changeSwitchesBetweenCarAndPhone() {
		start(true);
		car();
		// Before any phone position, switching only shows a toast.
		click(R.id.bt_change, "未获得手机定位");
		fix(40.01, 116.35);
		at(40.01, 116.35, map.getMapStatus().target);
		// Switching again centres the map on the car.
		click(R.id.bt_change, null);
		at(LAT, LON, map.getMapStatus().target);
		// While the car is chosen, a new phone position leaves the map on the car; switching back
		// centres it on the latest position.
		fix(40.02, 116.36);
		at(LAT, LON, map.getMapStatus().target);
		click(R.id.bt_change, null);
		at(40.02, 116.36, map.getMapStatus().target);
	}

	@Test
	public void missingPositionsOnlyToast() {
		// Without a network the car position never loads, so each action that needs the car only
		// shows a toast.
		start(false);
		click(R.id.bt_distance, "未获得手机定位");
		click(R.id.bt_findcar, "抱歉，还未定位，无法做步行导航规划");
		fix(NEAR, LON);
		click(R.id.bt_distance, "未获得车位置");
		click(R.id.bt_findcar, "抱歉，未加载到车辆位置，无法做步行导航规划");
		// With a phone position set, the first switch goes to the phone silently; switching back
		// finds no car.
		click(R.id.bt_change, null);
		click(R.id.bt_change, "未获得车的位置");
		click(R.id.layout_take_picture, AppConstants.net_connect_tip);
		assertTrue(map.getOverlays().isEmpty());
	}

	@Test
	public void takePictureSendsCommand() throws Exception {
		// The backend's stored commands are counted before the tap, so the new command lands at
		// index n.
		JSONArray commands = TestSupport.backend().store().getJSONArray("commands");
		int n = commands.length();
		start(true);
		click(R.id.layout_take_picture, null);
		waitFor(() -> "成功发送车内拍照指令".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + 1, commands.length());
		assertEquals("201", commands.getJSONObject(n).getString("car_id"));
		// A visitor is stopped with a toast and sends no command.
		UserInfo.getInstance().bVisiter = true;
		click(R.id.layout_take_picture, act.getString(R.string.tip_visiter_register));
		UserInfo.getInstance().bVisiter = false;
		// An expired token clears the stored token and adds no command, so the count stays at n +
		// 1.
		UserInfo.getInstance().token = "expired";
		click(R.id.layout_take_picture, null);
		waitFor(() -> Network.LOGIN_OUT.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", UserInfo.getInstance().token);
		assertEquals(n + 1, commands.length());
	}

	@Test
	public void panelAndScreens() {
		start(true);
		View panel = act.findViewById(R.id.layout_top_select);
		click(R.id.iv_arrow, null);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.iv_arrow, null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.layout_record, null);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_track_playback.class.getName(), i.getComponent().getClassName());
		// The start and end extras span one whole day, from midnight to 23:59:59.
		assertEquals("9999-12-31 00:00:00", i.getStringExtra("start_time"));
		assertEquals("9999-12-31 23:59:59", i.getStringExtra("end_time"));
		click(R.id.bt_electron, null);
		assertEquals(Activity_electron_rail_new.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// As a visitor, the fence button shows a toast and starts nothing; setUp clears the flag
		// for the next case.
		UserInfo.getInstance().bVisiter = true;
		click(R.id.bt_electron, act.getString(R.string.tip_visiter_register));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void shareHandsScreenToPanel() {
		start(true);
		car();
		click(R.id.iv_share, null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("嘟嘟车心", shadowOf(d).getTitle());
		assertEquals("嘟嘟分享", shadowOf(d).getMessage());
		// The dialog's view is an ImageView holding a bitmap the size of the main layout, a
		// capture of the screen.
		Bitmap b = ((BitmapDrawable) ((ImageView) shadowOf(d).getView()).getDrawable()).getBitmap();
		View root = act.findViewById(R.id.layout_main);
		assertEquals(root.getWidth(), b.getWidth());
		assertEquals(root.getHeight(), b.getHeight());
	}
}
