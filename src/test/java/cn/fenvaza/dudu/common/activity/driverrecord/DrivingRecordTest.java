/*
 * Exercises the driving-record screen against the in-process BackendServer. Each case restores the
 * first car's seed trips, logs in, and waits for one month group and its trips to fill the
 * expandable list. Steps that reach the backend run with the server held, and the main looper is
 * idled inside that block; waitFor then polls until the reply has filled the screen. Pulling up
 * the PullView pages back a month, and the manage popup switches between trips, week sums, month
 * sums and edit mode. REFRESH_UI broadcasts reload the first page.
 */
package cn.fenvaza.dudu.common.activity.driverrecord;

import static cn.fenvaza.dudu.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.UserInfo;

import dudu.backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrivingRecordTest {
	BackendServer server;
	/**
	 * Kept so that a case can drive the lifecycle itself, as the last case does when it destroys
	 * the screen.
	 */
	ActivityController<Activity_driving_record> screen;
	Activity_driving_record a;
	/**
	 * getCount is the flat count of group and child rows, so 4 on open is the one expanded month
	 * with three trips.
	 */
	ExpandableListView list;

	/** The seed trips on car 201, before each case and after it, for the other tests of the run. */
	@After
	public void seedTrips() throws Exception {
		server = TestSupport.backend();
		// Reads seed.json fresh and copies the first car's records over the store, undoing any
		// delete or replacement a case made.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/dudu/backend/seed.json")), "UTF-8"));
		// The store is changed only inside the server's monitor, as every store access in these
		// tests is.
		synchronized (server) {
			server.store().getJSONArray("cars").getJSONObject(0).put("records", seed.getJSONArray("cars").getJSONObject(0).getJSONArray("records"));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Also called here, because @After restores only after a case has run, and each case must
		// start from the seed.
		seedTrips();
		TestSupport.login();
		// The activity is built inside request, so its first-page request goes out with the server
		// held; the step is done once one month group has arrived.
		request(() -> a = (screen = Robolectric.buildActivity(Activity_driving_record.class).setup()).get(), () -> a.childList.size() == 1);
		list = (ExpandableListView) a.findViewById(R.id.expandablelist);
		// Four flat rows plus more than one child view means the month has expanded and laid out
		// its trips.
		waitFor(() -> list.getCount() == 4 && list.getChildCount() > 1);
	}

	/** Runs step with the backend held and lets the screen settle, then waits until the reply has filled the screen. */
	void request(Runnable step, BooleanSupplier filled) {
		synchronized (server) {
			step.run();
			// Idling inside the monitor lets the screen run the work the step posted before the
			// server is let go.
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(filled);
	}

	/**
	 * Runs step with the backend held, waits without running the main looper until the reply waits in the screen's
	 * handler, then lays the view out with new bounds and no measure, as a frame does when the footer shows or goes.
	 */
	void arrive(Runnable step, int what, View view) throws InterruptedException {
		synchronized (server) {
			step.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls for up to about ten seconds for the reply message to be queued, without idling the
		// looper, so the handler has not run it yet.
		for (int i = 0; i < 1000 && !a.handler.hasMessages(what); i++) Thread.sleep(10);
		assertTrue(a.handler.hasMessages(what));
		// A frame one pixel shorter, with no measure, forces a layout pass while the reply message
		// is still waiting in the handler.
		view.layout(0, 0, view.getWidth(), view.getHeight() - 1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	void pullUp() {
		// Scrolls to the last flat row so that the pull view takes the upward drag as a pull for
		// more.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = a.findViewById(R.id.pullView);
		long t = SystemClock.uptimeMillis();
		// The drag goes down at y 300, moves to 200 and then 50, and lifts at 50: 250 pixels
		// upward over 150 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	View popup(int id) {
		a.findViewById(R.id.iv_manage).performClick();
		// Each call opens the manage popup and returns one of its items, ready to be clicked.
		return a.pop_manage.getContentView().findViewById(id);
	}

	@Test
	public void opensLatestMonthExpandedWithPinnedHeader() {
		View group = list.getChildAt(0), trip = list.getChildAt(1);
		assertEquals("6月", text(group, R.id.driver_record_month));
		assertEquals("56.3KM", text(group, R.id.driver_mileage_permonth));
		assertEquals("1'55''", text(group, R.id.driver_duration_permonth));
		assertEquals("9.4L/100KM", text(group, R.id.driver_oil_consume_permonth));
		assertTrue(list.isGroupExpanded(0));
		assertEquals("2015-06-09 09:00:00", text(trip, R.id.driver_ignition_time));
		assertEquals("91", text(trip, R.id.driver_score));
		assertEquals("00'38''", text(trip, R.id.driver_duration));
		assertEquals("14.0  元", text(trip, R.id.driver_cost));
		assertEquals("26.0  KM", text(trip, R.id.driver_mileage));
		assertEquals("8.8  L/100KM", text(trip, R.id.driver_oil));
		assertEquals("望京", text(trip, R.id.driver_begin_position));
		assertEquals("首都机场", text(trip, R.id.driver_end_position));
		// a place without a name: its address up to the character before 附近, less the province
		assertEquals("哈尔滨市中央大街", a.editAddress("哈尔滨市中央大街,附近"));
		assertEquals("哈尔滨市中央大街", a.editAddress("黑龙江省哈尔滨市中央大街,附近"));
		// The pinned header view is private to the list class, so it is read by reflection; it
		// shows the month of the top group.
		View header = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals("6月", text(header, R.id.driver_record_month));
	}

	@Test
	public void pullUpAppendsPreviousMonthOrTipsWithoutNetwork() throws Exception {
		// Paging adds May as a second group, expanded like the first.
		request(this::pullUp, () -> a.childList.size() == 2);
		assertEquals("5月", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.driver_record_month));
		assertTrue(list.isGroupExpanded(1));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5月", text(ReflectionHelpers.getField(list, "mHeaderView"), R.id.driver_record_month));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the pull only shows the tip toast and hides the footer again.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppConstants.net_connect_tip, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((PullView) a.findViewById(R.id.pullView)).mFooterView.getVisibility());
	}

	@Test
	public void manageShowsWeekAndMonthSumsThenAll() throws Exception {
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.record_viewFlipper);
		ListView query = (ListView) a.findViewById(R.id.query_list);
		// Week sums switch the flipper to its second child, the query list.
		request(() -> popup(R.id.ll_query_byweek).performClick(), () -> a.queryList.size() > 0);
		assertEquals(1, flipper.getDisplayedChild());
		waitFor(() -> query.getChildCount() > 0);
		assertEquals("6月8日-6月14日", text(query.getChildAt(0), R.id.record_query_month));
		assertEquals("26.0公里", text(query.getChildAt(0), R.id.record_query_mileage));
		// Month sums fill four rows, with June 2015 in row 0.
		request(() -> popup(R.id.ll_query_bymonth).performClick(), () -> a.queryList.size() == 4);
		waitFor(() -> text(query.getChildAt(0), R.id.record_query_month).equals("2015年6月"));
		assertEquals("1'55''", text(query.getChildAt(0), R.id.record_query_duration));
		assertEquals(4, query.getCount());
		// The list comes back at once, so it is asserted with no wait.
		popup(R.id.ll_query_all).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void aLayoutBeforeTheHandlerRunsReadsTheRowsTheListWasToldOf() throws Exception {
		ListView query = (ListView) a.findViewById(R.id.query_list);
		arrive(this::pullUp, Activity_driving_record.get_driverRecordSuccess, list);
		waitFor(() -> list.getCount() > 4);
		assertEquals("5月", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.driver_record_month));
		// Week sums and month sums go to the same query list, each arriving while a layout pass is
		// pending.
		arrive(() -> popup(R.id.ll_query_byweek).performClick(), Activity_driving_record.get_driverRecordByFlagSuccess, query);
		waitFor(() -> query.getChildCount() > 0);
		int weeks = query.getCount();
		arrive(() -> popup(R.id.ll_query_bymonth).performClick(), Activity_driving_record.get_driverRecordByFlagSuccess, query);
		waitFor(() -> query.getCount() == 4);
		// Shows that the count of four came from the month reply and was not left over from the
		// week rows.
		assertNotEquals(4, weeks);
		assertEquals("2015年6月", text(query.getChildAt(0), R.id.record_query_month));
	}

	@Test
	public void editModeDeletesTripOrCancels() throws Exception {
		popup(R.id.ll_manage_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View delete = list.getChildAt(1).findViewById(R.id.driver_record_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The sure button of the delete popup deletes trip 3012, and the list then drops one flat
		// row.
		a.pop_delete.getContentView().findViewById(R.id.bt_record_sure).performClick();
		waitFor(() -> list.getCount() == 3 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server) {
			assertFalse(server.store().getJSONArray("cars").getJSONObject(0).toString().contains("\"3012\""));
		}
		assertEquals(View.GONE, a.findViewById(R.id.tv_cancel).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.driver_record_delete).getVisibility());

		popup(R.id.ll_manage_record).performClick();
		// Cancel leaves edit mode without deleting anything and brings the manage icon back.
		a.findViewById(R.id.tv_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.driver_record_delete).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_manage).getVisibility());

		// A visitor is turned away with a toast and edit mode stays off; the flag is reset right
		// after the click.
		UserInfo.getInstance().bVisiter = true;
		popup(R.id.ll_manage_record).performClick();
		UserInfo.getInstance().bVisiter = false;
		assertEquals(a.getString(R.string.tip_visiter_register), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isEdit);
	}

	@Test
	public void tapOpensDetailAndRefreshReloadsFirstPage() throws Exception {
		list.getChildAt(1).findViewById(R.id.rl_item_content).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_driving_record_detail.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the tapped trip as a serializable extra; 3012 is the trip at
		// flat row 1.
		assertEquals("3012", ((Model_driver_record) next.getSerializableExtra(Activity_driving_record.DRIVER_RECORD_ITEM)).id);
		request(this::pullUp, () -> a.childList.size() == 2);
		// After paging to two groups, a refresh broadcast reloads only the first page.
		request(() -> a.sendBroadcast(new Intent(Activity_driving_record.REFRESH_UI)), () -> a.childList.size() == 1);
		waitFor(() -> list.getCount() == 4);
		assertEquals("6月", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.driver_record_month));

		// trips of January 2016 and December 2015: the list empties at once, and paging crosses into the year before
		synchronized (server) {
			server.store().getJSONArray("cars").getJSONObject(0).put("records", new JSONArray()
					.put(new JSONObject("{id:'4002',ignition_time:'2016-01-04 08:00:00',flameout_time:'2016-01-04 08:30:00',run_mileage:10,oil:1,drive_score:90,from:'望京',to:'国贸'}"))
					.put(new JSONObject("{id:'4001',ignition_time:'2015-12-28 08:00:00',flameout_time:'2015-12-28 08:40:00',run_mileage:12,oil:1,drive_score:85,from:'国贸',to:'望京'}")));
		}
		request(() -> {
			a.sendBroadcast(new Intent(Activity_driving_record.REFRESH_UI));
			shadowOf(Looper.getMainLooper()).idle();
			// Asserted inside the step, while the server is held, so the list must already be
			// empty before any reply.
			assertEquals(0, list.getCount());
		}, () -> a.childList.size() == 1);
		waitFor(() -> list.getCount() == 2);
		request(this::pullUp, () -> a.childList.size() == 2);
		assertEquals("12月", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.driver_record_month));

		// a closed screen no longer hears the refresh
		screen.pause().stop().destroy();
		a.getApplication().sendBroadcast(new Intent(Activity_driving_record.REFRESH_UI));
		shadowOf(Looper.getMainLooper()).idle();
		// The two groups from the paging above stay, since no reload happened.
		assertEquals(2, a.childList.size());
	}
}
