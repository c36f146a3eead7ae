/*
 * Tests the flow-package purchase screen against the test backend. The cards it lists come from
 * the backend store's phonecards array, and each test logs in first so requests carry a valid
 * token. Helpers open the activity, wait for its list to fill, tap submit and wait for a given
 * toast. The store is a static shared by every test in the run, so any test that edits it must put
 * things back.
 */
package cn.fenvaza.dudu.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowSetMealTest {
	JSONArray cards;

	@Before
	public void setUp() throws Exception {
		TestSupport.login();
		// cards is the live store array, so assertions compare with exactly what the backend will
		// serve.
		cards = TestSupport.backend().store().getJSONArray("phonecards");
	}

	ActivityFlowSetMeal open() {
		return Robolectric.buildActivity(ActivityFlowSetMeal.class).setup().get();
	}

	ListView list(ActivityFlowSetMeal a) {
		return (ListView) a.findViewById(R.id.lv_flow_recharge);
	}

	ActivityFlowSetMeal loaded() {
		ActivityFlowSetMeal a = open();
		// Waits through the background load; getCount stays 0 until the reply has been applied to
		// the list.
		TestSupport.waitFor(() -> list(a).getCount() > 0);
		return a;
	}

	void submit(ActivityFlowSetMeal a, String toast) {
		a.findViewById(R.id.btn_flow_order_submit).performClick();
		// Only the latest toast is compared, so an earlier toast with the same text would satisfy
		// the wait at once.
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	boolean shownChecked(ListView lv, int i) {
		// Builds a fresh row from the adapter rather than reading an on-screen child, so the check
		// shows the adapter's current checked state even for rows not laid out.
		return ((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_flow_check)).isChecked();
	}

	@Test
	public void opensWithBackendCardsFirstCheckedAndTapChecksAnother() throws Exception {
		ActivityFlowSetMeal a = open();
		assertEquals("流量套餐", ((TextView) a.findViewById(R.id.tv_title_bar)).getText().toString());
		// Checked before waiting, while the request is still in flight and the loading dialog is
		// up.
		assertEquals(a.getString(R.string.activityFlow_tip_12),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		TestSupport.waitFor(() -> list(a).getCount() > 0);
		ListView lv = list(a);
		assertEquals(cards.length(), lv.getCount());
		assertEquals(cards.getJSONObject(1).getString("title"), ((Model_phonecard) lv.getItemAtPosition(1)).title);
		// The first card starts checked; tapping row 1 moves the single check off row 0.
		assertTrue(shownChecked(lv, 0) && !shownChecked(lv, 1));
		shadowOf(lv).performItemClick(1);
		assertTrue(!shownChecked(lv, 0) && shownChecked(lv, 1));
	}

	@Test
	public void unpaidSubmitBuysNothingAndNeedsNetwork() throws Exception {
		JSONObject card = cards.getJSONObject(0);
		String title = card.getString("title");
		// The changed title lasts only for the load and is restored in finally for later tests;
		// the screen keeps its own copy. The order assertion below expects only the text before
		// the slash as subject.
		card.put("title", "月包/30M");
		ActivityFlowSetMeal a;
		try {
			a = loaded();
		} finally {
			card.put("title", title);
		}
		int bills = TestSupport.backend().store().getJSONArray("bills").length();
		// With no payNext beforehand, submitting ends in the failure toast and the bill count must
		// stay the same.
		submit(a, "购买失败");
		// The duration and fee are expected as float text, so a stored price of 10 appears as
		// 10.0.
		assertEquals("subject=月包&body=星星全国流量包  有效期：" + (float) card.getDouble("valid_duration")
				+ "&total_fee=" + (float) card.getDouble("price"), PayTask.lastOrder());
		assertEquals(bills, TestSupport.backend().store().getJSONArray("bills").length());
		// With no active network, the next submit stops at the connectivity check and shows the
		// shared no-network toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit(a, AppConstants.net_connect_tip);
	}

	@Test
	public void withoutCardListSubmitSaysSo() {
		// Connectivity goes before the activity opens, so the list load is refused at once and the
		// list stays empty.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityFlowSetMeal a = open();
		assertEquals(AppConstants.net_connect_tip, ShadowToast.getTextOfLatestToast());
		// With no cards loaded, submit shows the activityFlow_tip_18 string and does not start an
		// order.
		submit(a, a.getString(R.string.activityFlow_tip_18));
	}

	@Test
	public void paidOrderCreatesBillOnBackend() throws Exception {
		JSONArray bills = TestSupport.backend().store().getJSONArray("bills");
		int before = bills.length();
		ActivityFlowSetMeal a = loaded();
		shadowOf(list(a)).performItemClick(1);
		// Called before submit; after it, the submit must end in the order-created toast and
		// produce exactly one new bill.
		PayTask.payNext();
		submit(a, "订单已生成，请确认支付");
		// bills was fetched before the order and grows in place, so the new bill sits at index
		// before.
		assertEquals(before + 1, bills.length());
		assertEquals(cards.getJSONObject(1).getInt("id"), bills.getJSONObject(before).getInt("card_id"));
		assertEquals(TestSupport.SEED_PHONE, bills.getJSONObject(before).getString("mobile"));
	}

	@Test
	public void backByButtonOrKeyOpensFlowAndFinishes() {
		ActivityFlowSetMeal a = loaded();
		a.findViewById(R.id.btn_title_left).performClick();
		// A second screen covers the hardware back key; both ways must start ActivityFlow and
		// finish the screen.
		ActivityFlowSetMeal b = loaded();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (ActivityFlowSetMeal x : new ActivityFlowSetMeal[] { a, b }) {
			assertEquals(ActivityFlow.class.getName(), shadowOf(x).getNextStartedActivity().getComponent().getClassName());
			assertTrue(x.isFinishing());
		}
	}

	@Test
	public void loadFailureToastsBackendMessage() {
		// A token the backend does not know gets the login-expired text back, which the screen
		// must show as a toast with an empty list.
		UserInfo.getInstance().token = "expired";
		ActivityFlowSetMeal a = open();
		TestSupport.waitFor(() -> Network.LOGIN_OUT.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(a).getCount());
	}
}
