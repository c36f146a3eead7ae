/*
 * Tests the at-car send screen opened inside MainActivity with the atcar extra, together with the
 * CarSendService the screen starts. Robolectric does not run started services by itself, so the
 * service is built by hand from the started intent. Files are made in public external storage
 * folders and queued through the picker activities. They are then tracked through rows in the
 * record content layout and through ProgressDBHelper statuses. Wi-Fi connectivity broadcasts to
 * the service let it find the car, and the looper is idled on Robolectric's clock where the
 * service waits out its timers.
 */
package cn.fenvaza.dudu.common.fragment;

import static android.os.Environment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.atcar.*;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.dudu.tools.UserInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentAtCarTest {
	ActivityController<MainActivity> main;
	CarSendService service;

	/** The seed user logged in (bound car DUDU-CAR-01 unless carBound is false), the at-car screen and its service. */
	void start(boolean carBound) {
		TestSupport.login();
		// With the car list empty, the user has no bound car to search for.
		if (!carBound)
			UserInfo.getInstance().array_cars.clear();
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("atcar", true)).setup();
		// The screen starts CarSendService, and the service is created from that intent so tests
		// can send it broadcasts and read its database.
		Intent started = shadowOf(main.get()).getNextStartedService();
		service = Robolectric.buildService(CarSendService.class, started).create().get();
	}

	/** Taps the screen's button, picks the only file of the picker's folder and comes back to the screen. */
	void queue(int button, Class<? extends Activity> picker, String dir, String name) throws Exception {
		file(dir, name);
		main.get().findViewById(button).performClick();
		Intent pick = shadowOf(main.get()).getNextStartedActivity();
		// The screen is paused and stopped as if the picker covered it, then restarted and resumed
		// once the pick is done; the queued row then appears.
		main.pause().stop();
		Activity activity = Robolectric.buildActivity(picker, pick).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.atcar_file_list);
		// The picker lists only the file of its own folder, so there is exactly one row.
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		main.restart().resume();
		TestSupport.waitFor(() -> row(name) != null);
	}

	static void file(String dir, String name) throws Exception {
		File file = new File(getExternalStoragePublicDirectory(dir), name);
		file.getParentFile().mkdirs();
		// 1572864 bytes is 1.5 × 1048576, which the row shows as 1.50MB.
		new RandomAccessFile(file, "rw").setLength(1572864);
	}

	/**
	 * Scans the content layout for the row whose name text matches, skipping children without a
	 * name view such as time headers; returns null until the row exists.
	 */
	View row(String name) {
		ViewGroup content = (ViewGroup) main.get().findViewById(R.id.layout_record_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView t = (TextView) content.getChildAt(i).findViewById(R.id.item_atcar_name);
			if (t != null && t.getText().toString().equals(name))
				return content.getChildAt(i);
		}
		return null;
	}

	int progress(String name) {
		return ((ProgressBar) row(name).findViewById(R.id.item_atcar_progress)).getProgress();
	}

	String state() {
		return ((TextView) main.get().findViewById(R.id.tv_send_state)).getText().toString();
	}

	/** Wi-Fi connects: as on a device, the state read before is a snapshot and a new one is given out. */
	void connectWifi() {
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void pickedMusicIsListedUnderItsTimeAndNoCarIsFound() throws Exception {
		start(false);
		// A picture made first, which the music picker must not list.
		file(DIRECTORY_PICTURES, "b.jpg");
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The time header is taken to the minute at queue time, and the assert accepts the minute
		// before or after in case the queue crosses a minute.
		String before = minute.format(new Date());
		queue(R.id.bt_music_manage, Activity_atcar_music.class, DIRECTORY_MUSIC, "a.mp3");
		ViewGroup content = (ViewGroup) main.get().findViewById(R.id.layout_record_content);
		String time = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(time.equals(before) || time.equals(minute.format(new Date())));
		assertEquals("1.50MB", ((TextView) row("a.mp3").findViewById(R.id.item_atcar_size)).getText().toString());
		assertEquals(0, progress("a.mp3"));
		// The waiting record for the music file is stored with type 0.
		assertEquals(0, new ProgressDBHelper(service).getByStatus("等待发送").get(0).getType());
		TestSupport.waitFor(() -> state().startsWith("连接中"));
		// With no bound car, a minute of looper time ends the search in the no-hotspot state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		TestSupport.waitFor(() -> state().equals("未检测到车机热点"));
	}

	@Test
	public void queuedFilesAreSentWhenTheBoundCarConnects() throws Exception {
		start(true);
		queue(R.id.bt_music_manage, Activity_atcar_music.class, DIRECTORY_MUSIC, "a.mp3");
		queue(R.id.bt_video_manage, Activity_atcar_video.class, DIRECTORY_MOVIES, "v.mp4");
		TestSupport.waitFor(() -> state().startsWith("连接中"));
		// Wi-Fi connects only after two seconds of looper time in the connecting state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		connectWifi();
		TestSupport.waitFor(() -> progress("a.mp3") == 100 && progress("v.mp4") == 100);
		assertEquals(2, new ProgressDBHelper(service).getByStatus("发送成功").size());
		Thread.sleep(5000); // the service reports completion 10 s after the last result
		TestSupport.waitFor(() -> state().equals("发送完成"));
	}

	@Test
	public void editShowsDeleteAndDeletingTheLastRecordDropsItsGroup() throws Exception {
		start(false);
		queue(R.id.bt_picture_manage, Activity_atcar_picture.class, DIRECTORY_PICTURES, "p.jpg");
		View delete = row("p.jpg").findViewById(R.id.item_atcar_delete);
		View edit = main.get().findViewById(R.id.iv_edit);
		assertEquals(View.GONE, delete.getVisibility());
		// Edit toggles the delete buttons on and off; a third press leaves them shown so delete
		// can be tapped.
		edit.performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		edit.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		edit.performClick();
		delete.performClick();
		ViewGroup content = (ViewGroup) main.get().findViewById(R.id.layout_record_content);
		// Deleting the only record also removes its time header, leaving the layout empty.
		TestSupport.waitFor(() -> content.getChildCount() == 0);
		ProgressDBHelper db = new ProgressDBHelper(service);
		// Both the waiting record and its time entry are gone from the database.
		assertTrue(db.getByStatus("等待发送").isEmpty() && db.getAllTime().isEmpty());
	}

	@Test
	public void receiverStaysOnceAcrossResumesAndAStoppedScreenSendsNothing() throws Exception {
		start(true);
		queue(R.id.bt_music_manage, Activity_atcar_music.class, DIRECTORY_MUSIC, "a.mp3");
		Intent startSend = new Intent(Fragment_atCar_new.ATCAR_START_SEND);
		// Exactly one receiver for start-send remains after the pause and resume that queue
		// performed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(startSend).size());
		main.pause().stop();
		// A connect success sent while the screen is stopped must leave the file waiting.
		main.get().sendBroadcast(new Intent(CarSendService.ATCAR_CONNECT_CAR_SUCCESS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new ProgressDBHelper(service).getByStatus("等待发送").size());
	}

	@Test
	public void fileManagerIsForALaterVersion() {
		start(false);
		main.get().findViewById(R.id.bt_file_manage).performClick();
		assertEquals("后续版本支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkQueueCountIsSaved() throws Exception {
		start(true);
		queue(R.id.bt_music_manage, Activity_atcar_music.class, DIRECTORY_MUSIC, "a.mp3");
		service.sendBroadcast(new Intent(CarSendService.ATCAR_REFRESH_NETWORKLINE));
		TestSupport.waitFor(() -> "保存网络队列成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved count is read back from the backend store; one queued file gives "1".
		JSONArray cars = TestSupport.backend().store().getJSONArray("cars");
		assertEquals("1", cars.getJSONObject(0).getString("hicar_count"));
		// With an expired token the save is refused and a failure toast follows.
		UserInfo.getInstance().token = "expired";
		service.sendBroadcast(new Intent(CarSendService.ATCAR_REFRESH_NETWORKLINE));
		TestSupport.waitFor(() -> "保存网络队列失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serviceSendsWaitingRecordsInTheBackground() throws Exception {
		start(true);
		queue(R.id.bt_picture_manage, Activity_atcar_picture.class, DIRECTORY_PICTURES, "p.jpg");
		// The screen is destroyed first, so only the service can send the record.
		main.pause().stop().destroy();
		service.sendBroadcast(new Intent(CarSendService.ATCAR_SEND_BACKSTAGE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		connectWifi();
		ProgressDBHelper db = new ProgressDBHelper(service);
		TestSupport.waitFor(() -> db.getByStatus("发送成功").size() == 1);
	}
}
