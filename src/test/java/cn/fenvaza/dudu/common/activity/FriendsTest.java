/*
 * Robolectric checks of the friends screens, run without logging in: the pinyin-grouped friend
 * list with its letter index bar, the new-friends list, and the ranking screen's back button.
 * touch turns a letter into a y coordinate on the index bar and returns the popup's text, or null
 * when no popup is showing; opens clicks a view and checks which activity it started.
 */
package cn.fenvaza.dudu.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.pinyin.HashList;
import cn.fenvaza.dudu.common.pinyin.PinyinAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static void opens(Activity a, int id, Class<?> next) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the recorded intent, so consecutive calls each see only
		// their own click.
		assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static String touch(View bar, int action, char letter) {
		// The bar is split into 27 equal bands, # then A to Z, and + .5f aims at a band's middle;
		// F has index 6, so on a 270 px bar y = 6.5 × 270 / 27 = 65.
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + .5f) * bar.getHeight() / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		// Idling runs the posted show or dismiss work before the popup is read.
		ShadowLooper.idleMainLooper();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that is no longer showing gives null, as after ACTION_UP.
		return p.isShowing() ? ((TextView) p.getContentView()).getText().toString() : null;
	}

	@Test
	public void myFriends() {
		Activity_my_friends a = Robolectric.buildActivity(Activity_my_friends.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elist);
		// Reads the adapter's grouping directly, so keys and members are checked without depending
		// on row rendering.
		HashList groups = ((PinyinAdapter) list.getExpandableListAdapter()).getAssort().getHashList();
		String keys = "";
		int names = 0;
		for (int i = 0; i < groups.size(); i++) {
			keys += groups.getKey(i);
			names += groups.getValueIndex(i).size();
			assertTrue(list.isGroupExpanded(i));
		}
		// Only letters that have friends get a group: 10 groups holding 17 names between them.
		assertEquals("ADFHJLMNXY", keys);
		assertEquals(17, names);
		// Latin and Chinese names share group A, in this order.
		assertEquals(Arrays.asList("A酱", "a妹", "aYa"), groups.getValueIndex(0));
		assertEquals(Arrays.asList("芙兰"), groups.getValueIndex(groups.indexOfKey("F")));

		View bar = a.findViewById(R.id.assort);
		assertEquals("F", touch(bar, MotionEvent.ACTION_DOWN, 'F'));
		int at = list.getFirstVisiblePosition();
		// F is group index 2 (A 0, D 1, F 2), so touching F must scroll the list to that group's
		// header row.
		assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), at);
		// Q has no group: the popup still shows Q, but the list must not move.
		assertEquals("Q", touch(bar, MotionEvent.ACTION_MOVE, 'Q'));
		assertEquals(at, list.getFirstVisiblePosition());
		// Lifting the finger must hide the popup.
		assertNull(touch(bar, MotionEvent.ACTION_UP, 'Q'));

		opens(a, R.id.rel_new_friends, ActivityNewFriends.class);
		opens(a, R.id.rel_ranking, ActivityRanking.class);
		opens(a, R.id.iv_add_friends, ActivityAddFriends.class);
		a.findViewById(R.id.iv_my_friends_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void newFriends() {
		ActivityNewFriends a = Robolectric.buildActivity(ActivityNewFriends.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_new_friends);
		// getChildCount counts laid-out rows; the new-friends list must show two.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("大苹果", ((TextView) row.findViewById(R.id.tv_new_friend_name)).getText().toString());
		ImageView head = (ImageView) row.findViewById(R.id.iv_new_fridend_head);
		// The second row's head image must come from a drawable resource.
		assertEquals(R.drawable.img_avatar_1, shadowOf(head.getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.btn_add_new_friend).performClick();
		assertEquals("点击了加好友", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_new_friends_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void ranking() {
		ActivityRanking a = Robolectric.buildActivity(ActivityRanking.class).setup().get();
		a.findViewById(R.id.iv_ranking_back).performClick();
		assertTrue(a.isFinishing());
	}
}
