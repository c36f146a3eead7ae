/*
 * Drives the my-report screen under Robolectric after a TestSupport login, waiting for the backend
 * reply to fill the score, car and fault texts before asserting them. Tabs are checked by text
 * colour: the pressed button takes the white colour and the other one the blue. The second case
 * sets an expired token before the screen starts, waits for the Network.LOGIN_OUT toast, and then
 * checks that the stored token was emptied.
 */
package cn.fenvaza.dudu.common.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyReportTest {
	/**
	 * Returns an empty string when the view is absent, so waitFor conditions can poll before the
	 * layout holds the view without throwing.
	 */
	static String text(Activity a, int id) {
		TextView view = (TextView) a.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void myReport() {
		TestSupport.login();
		ActivityMyReport a = Robolectric.buildActivity(ActivityMyReport.class).setup().get();
		// The screen loads over the network, so the asserts below hold only once the score text is
		// non-empty.
		TestSupport.waitFor(() -> text(a, R.id.tv_score).length() > 0);
		assertEquals("车况指数：86", text(a, R.id.tv_score));
		assertEquals("大众 朗逸  京N12345\n最近上报：2015-06-09 09:38:40", text(a, R.id.tv_car));
		assertEquals("动力系统：2 个故障\n电气系统：1 个故障", text(a, R.id.tv_faults));

		Button analyze = (Button) a.findViewById(R.id.btn_vehicleAnalysis_list);
		Button exam = (Button) a.findViewById(R.id.btn_carExamReport_count);
		exam.performClick();
		// The exam list may not exist, or may lack an adapter, until the click's reply arrives, so
		// both checks are needed.
		TestSupport.waitFor(() -> a.findViewById(R.id.lv_exam) != null
				&& ((ListView) a.findViewById(R.id.lv_exam)).getAdapter() != null);
		ListView list = (ListView) a.findViewById(R.id.lv_exam);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are maps keyed by title and detail, and index 1 is the second of the three rows.
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("蓄电池电压：偏低", row.get("title"));
		assertEquals("检测值 12.1V　参考值 12.5-14.5V", row.get("detail"));
		int white = a.getResources().getColor(R.color.accoutn_by_car_white);
		int blue = a.getResources().getColor(R.color.account_by_car_blue);
		assertEquals(white, exam.getCurrentTextColor());
		assertEquals(blue, analyze.getCurrentTextColor());
		analyze.performClick();
		// Switching back reloads the analysis, so the colours are compared only after the score is
		// filled again.
		TestSupport.waitFor(() -> text(a, R.id.tv_score).length() > 0);
		assertEquals(white, analyze.getCurrentTextColor());
		assertEquals(blue, exam.getCurrentTextColor());
		a.findViewById(R.id.iv_back).performClick();
		// The back image finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void expiredLoginIsForgotten() {
		TestSupport.backend();
		UserInfo.getInstance().token = "expired";
		Robolectric.buildActivity(ActivityMyReport.class).setup();
		TestSupport.waitFor(() -> Network.LOGIN_OUT.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", UserInfo.getInstance().token);
	}
}
