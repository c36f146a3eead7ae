/*
 * Checks the offline-map screen end to end. Files placed under BaiduMapSDK/vmp in external storage
 * before launch produce an import toast. The 'all' and 'download' fragments are found by tag, and
 * their lists are read through the first child of each fragment's root. A tap on a city row starts
 * a download whose progress shows in both lists, advanced by idling the main looper on
 * Robolectric's clock. A second launch shows no toast, and a download started from it still
 * finishes after that screen is destroyed.
 */
package cn.fenvaza.dudu.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.fragment.Fragment_all_offline_map;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
	/**
	 * Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
	 * outside the visible area can be read as well; text2 holds the size and the state.
	 */
	static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2)).getText().toString();
	}

	/**
	 * Relies on the list being the first child of the fragment's root view group.
	 */
	static ListView list(Fragment f) {
		return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
	}

	@Test
	public void offlineMap() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "BaiduMapSDK/vmp");
		dir.mkdirs();
		// The toast below reports two packages imported from these three files.
		for (String name : new String[] { "4.dat", "5.dat", "9.dat" }) new File(dir, name).createNewFile();
		Activity_offline_map a = Robolectric.buildActivity(Activity_offline_map.class).setup().get();
		assertEquals("成功导入 2 个离线包，可以在地图管理查看", ShadowToast.getTextOfLatestToast());
		Fragment allTab = a.getSupportFragmentManager().findFragmentByTag("all");
		Fragment downTab = a.getSupportFragmentManager().findFragmentByTag("download");
		ListView all = list(allTab), down = list(downTab);
		// 打开时只看得见城市列表，占满按钮下面的空间
		assertTrue(all.getHeight() > 0 && all.getHeight() == a.findViewById(R.id.linear_fragment).getHeight());
		assertEquals(0, down.getHeight());
		assertEquals(5, all.getAdapter().getCount());
		assertEquals(2, down.getAdapter().getCount());
		assertEquals("49M　已下载", row(all, 3));

		// Row 0 of the all list starts downloading and appears as row 2 of the download list,
		// after the two entries already there.
		all.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("86M　下载中 10%", row(all, 0));
		assertEquals("86M　下载中 10%", row(down, 2));
		// Three seconds of looper time carry the download from 10% to done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("86M　已下载", row(all, 0));
		assertEquals("86M　已下载", row(down, 2));

		Button btnAll = (Button) a.findViewById(R.id.btn_all), btnDown = (Button) a.findViewById(R.id.btn_download);
		btnDown.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(allTab.isHidden() && !downTab.isHidden());
		assertEquals(a.getResources().getColor(R.color.white), btnDown.getCurrentTextColor());
		btnAll.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!allTab.isHidden() && downTab.isHidden());
		assertEquals(a.getResources().getColor(R.color.white), btnAll.getCurrentTextColor());

		ShadowToast.reset();
		ActivityController<Activity_offline_map> again = Robolectric.buildActivity(Activity_offline_map.class).setup();
		assertEquals(0, ShadowToast.shownToastCount());
		// 离开页面后下载继续，但已销毁的页面不再收到进度
		Fragment_all_offline_map tab = (Fragment_all_offline_map) again.get().getSupportFragmentManager().findFragmentByTag("all");
		list(tab).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		again.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The destroyed tab's model stays at the 10% it reached before destroy, while a freshly
		// built screen shows the same row as downloaded.
		assertEquals(10, tab.allMapList.get(1).ratio);
		assertEquals("74M　已下载", row(list(Robolectric.buildActivity(Activity_offline_map.class).setup().get()
				.getSupportFragmentManager().findFragmentByTag("all")), 1));
	}
}
