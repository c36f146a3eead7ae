/*
 * Drives the unread-message screen against the test backend. setUp copies the first user's
 * notifications from seed.json into the live store, so each test starts from the same set whatever
 * earlier tests read or deleted, and then logs in. While a test holds the server's monitor,
 * backend replies are kept back, so it can act while requests are pending. request, open and the
 * list and touch helpers build on that.
 */
package cn.fenvaza.dudu.common.activity;

import static cn.fenvaza.dudu.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfo;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail;
import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.tools.PullToRefreshView;
import cn.fenvaza.dudu.tools.UserInfo;

import dudu.backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsglistUnreadTest {
	BackendServer server;
	Activity_msglist_unread a;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.backend();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/dudu/backend/seed.json")), "UTF-8"));
		// Locked so the backend cannot touch the notifications array while it is being replaced.
		synchronized (server) {
			server.store().getJSONArray("users").getJSONObject(0).put("notifications",
					seed.getJSONArray("users").getJSONObject(0).getJSONArray("notifications"));
		}
		TestSupport.login();
	}

	JSONArray notes() throws Exception {
		return server.store().getJSONArray("users").getJSONObject(0).getJSONArray("notifications");
	}

	/**
	 * Counts notifications whose read field is 0 or missing (optInt gives 0) and reports whether
	 * exactly n are unread; the lock keeps the count consistent with backend writes.
	 */
	boolean unreadIs(int n) {
		synchronized (server) {
			try {
				for (int i = 0; i < notes().length(); i++) n -= notes().getJSONObject(i).optInt("read") == 0 ? 1 : 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return n == 0;
		}
	}

	/**
	 * Runs step with the backend held and lets the screen settle, then waits without running the main looper until
	 * the reply has filled the screen's list: the protocol fills it on the request thread and the screen notifies its
	 * list afterwards, so a layout in between would trip ListView's "content of the adapter has changed" check.
	 */
	void request(Runnable step, BooleanSupplier filled) throws InterruptedException {
		synchronized (server) {
			step.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls for about 10 s without running the looper and then just moves on, leaving waitFor
		// to fail; the 50 ms after a hit lets the rest of the reply handling finish before waitFor
		// runs the looper.
		for (int i = 0; i < 1000 && !filled.getAsBoolean(); i++) Thread.sleep(10);
		Thread.sleep(50);
		waitFor(filled);
	}

	/** Opens the screen and waits until the first page is listed and marked read. */
	void open() throws InterruptedException {
		// The first page holds 10 notifications; after they are read, the store must show exactly
		// 6 unread.
		request(() -> a = Robolectric.buildActivity(Activity_msglist_unread.class).setup().get(), () -> a.arrays.size() == 10);
		waitFor(() -> list(a).getCount() == 10 && unreadIs(6));
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.msglist_swipemenulistview);
	}

	static View withText(View root, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// Returns the first match or null; this lookup matches text case-insensitively as a
		// substring.
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() ? null : out.get(0);
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share one down time and are 50 ms apart, with a midpoint move, so the view
		// gets a gradual drag rather than a jump.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void opensListsFirstUnreadPageAndMarksItRead() throws Exception {
		request(() -> {
			a = Robolectric.buildActivity(Activity_msglist_unread.class).setup().get();
			// Checked inside the held step, before any reply can arrive, so the progress dialog is
			// still the latest one and showing.
			assertEquals("读取消息中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}, () -> a.arrays.size() == 10);
		waitFor(() -> list(a).getChildCount() > 0);
		View row = list(a).getChildAt(0);
		// Row 0 must show the notification's type, time and text.
		assertNotNull(withText(row, "startCar"));
		assertNotNull(withText(row, "2015-06-20 10:00:00"));
		assertNotNull(withText(row, "您的爱车已启动"));
		waitFor(() -> unreadIs(6));
		// The loading dialog must be gone once the reply has been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, list(a).getCount());
	}

	@Test
	public void pullUpAtEndAppendsNextPage() throws Exception {
		open();
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.msglist_pullfreshview);
		// Selects the last of the 10 rows so the pull view finds the list at its bottom.
		list(a).setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		request(() -> {
			// Dragging up 250 px, from y 300 to 50, brings up the footer; idleFor then runs 2 s of
			// main-looper time while the backend is still held.
			drag(pull, 100, 300, 100, 50);
			assertEquals(View.VISIBLE, pull.mFooterView.getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}, () -> a.arrays.size() == 16);
		waitFor(() -> list(a).getCount() == 16 && pull.mFooterView.getVisibility() == View.GONE);
	}

	@Test
	public void swipeAndDeleteRemovesRowOrToastsFailure() throws Exception {
		open();
		ListView list = list(a);
		// A leftward swipe at y 20 opens the first row's swipe menu with its delete item.
		drag(list, 250, 20, 40, 20);
		withText(list.getChildAt(0), "删除").performClick();
		waitFor(() -> list.getCount() == 9);
		synchronized (server) {
			// The deleted row held the startCar notification, which must be gone from the store
			// too.
			assertFalse(notes().toString().contains("startCar"));
			notes().remove(0); // id 2 goes behind the app's back
		}
		drag(list, 250, 20, 40, 20);
		withText(list.getChildAt(0), "删除").performClick();
		// The row whose notification vanished from the store gets the backend's not-found toast
		// and stays: the count remains 9.
		waitFor(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, list.getCount());
	}

	@Test
	public void twoDeletesBeforeTheirRepliesRemoveTheirOwnRows() throws Exception {
		open();
		ListView list = list(a);
		ModelNotification first = a.arrays.get(0), second = a.arrays.get(1), third = a.arrays.get(2);
		// Both deletes are clicked while the backend is held, so the second request goes out
		// before the first reply; the checks below make sure each reply removes its own row, not
		// whatever now sits at a shifted index.
		synchronized (server) {
			drag(list, 250, 20, 40, 20);
			withText(list.getChildAt(0), "删除").performClick();
			// Row 1 is still in place because the first reply is held back; + 20 aims inside it.
			int y = list.getChildAt(1).getTop() + 20;
			drag(list, 250, y, 40, y);
			withText(list.getChildAt(1), "删除").performClick();
		}
		waitFor(() -> list.getCount() == 8);
		assertTrue(!a.arrays.contains(first) && !a.arrays.contains(second) && a.arrays.contains(third));
	}

	@Test
	public void tapOpensScreenByTitleOrType() throws Exception {
		open();
		// Expected screen for rows 0 to 7 in order; null means tapping that row must start
		// nothing.
		Class<?>[] opens = { MainActivity.class, MainActivity.class, Activity_detectionReport.class, Activity_feedback.class,
				Activity_carInfo.class, Activity_electron_rail.class, ActivityNotificationDetail.class, null };
		for (int i = 0; i < opens.length; i++) {
			// A null view still calls the item-click listener for position i.
			list(a).performItemClick(null, i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
			// Row 0 must open MainActivity in atcar mode, row 1 in Maintenance mode, and row 3
			// must pass the reply text on as the suggest extra.
			if (i == 0) assertTrue(next.getBooleanExtra("atcar", false));
			if (i == 1) assertTrue(next.getBooleanExtra("Maintenance", false));
			if (i == 3) assertEquals("感谢您的建议，我们已修复该问题", next.getStringExtra("suggest"));
		}
	}

	@Test
	public void readedScreenResultOkReloadsFromScratch() throws Exception {
		open();
		a.findViewById(R.id.iv_readed_msg).performClick();
		Intent readed = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_msglist_readed.class.getName(), readed.getComponent().getClassName());
		// RESULT_OK from the readed screen makes the list start over: only the 6 still unread are
		// loaded, and reading them leaves none unread.
		request(() -> shadowOf(a).receiveResult(readed, Activity.RESULT_OK, null), () -> a.arrays.size() == 6);
		waitFor(() -> list(a).getCount() == 6 && unreadIs(0));
	}

	@Test
	public void loadFailureToastsAndExpiredLoginIsForgotten() {
		String token = UserInfo.getInstance().token;
		// Nothing listens on port 1 here, so the request fails, the screen shows the
		// request-failed toast, and the token must survive.
		System.setProperty("dudu.server", "http://127.0.0.1:1");
		Robolectric.buildActivity(Activity_msglist_unread.class).setup();
		waitFor(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(token, UserInfo.getInstance().token);
		// Points dudu.server back at the running backend.
		TestSupport.backend();
		// An unknown token draws the login-expired reply, after which the token must be blank.
		UserInfo.getInstance().token = "expired";
		Robolectric.buildActivity(Activity_msglist_unread.class).setup();
		waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", UserInfo.getInstance().token);
	}

	@Test
	public void detailShowsTextsAndDownloadsImage() throws Exception {
		open();
		// Row 6 is the one that opens ActivityNotificationDetail.
		list(a).performItemClick(null, 6, 6);
		Activity d = Robolectric.buildActivity(ActivityNotificationDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TextView title = (TextView) d.findViewById(R.id.tv_title), time = (TextView) d.findViewById(R.id.tv_time);
		assertEquals("夏日活动", title.getText().toString());
		assertEquals("2015-06-14 10:00:00", time.getText().toString());
		assertEquals("参加活动赢取金币", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(Gravity.CENTER, ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity);
		ImageView img = (ImageView) d.findViewById(R.id.img_url);
		// The image is fetched in the background, so the test waits for a bitmap, which must be 4
		// px wide.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals(4, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		ModelNotification m = new ModelNotification();
		// A model holding only a short time string must make the screen hide the time view.
		m.time = "2015-06";
		d = Robolectric.buildActivity(ActivityNotificationDetail.class,
				new Intent().putExtra(Activity_msglist_unread.ser_key_ModelNotification, m)).setup().get();
		assertEquals(View.GONE, d.findViewById(R.id.tv_time).getVisibility());
	}
}
