/*
 * Robolectric tests of the receiving screen and its device list. The first test drives
 * ReceiveActivity through ShareWrapper's remote-user events and drains the main looper after each
 * event, so the activity's queued UI changes have run before the checks. The second fills
 * ReceiverAdapter with two devices and reads the rows it builds.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import static com.lenovo.channel.IUserListener.UserEventType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.fenvaza.dudu.R;

import com.lenovo.channel.UserInfo;
import com.lenovo.discovery.Device;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiveActivityTest {
	@Test
	public void pendingUsersAreAcceptedAndRecordsShowUntilTheLastGoesOffline() {
		Robolectric.buildService(CarSendService.class).create();
		ReceiveActivity activity = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		View waiting = activity.findViewById(R.id.waiting_view), records = activity.findViewById(R.id.records);
		ShareWrapper sdk = ShareWrapper.getInstance();
		UserInfo a = new UserInfo("a", "手机A", true, true), b = new UserInfo("b", "手机B", true, true);
		sdk.remoteUserChanged(ONLINE, a);
		sdk.remoteUserChanged(ONLINE, b);
		// Idling runs the work the events posted to the main thread before the assertions read the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.pending || b.pending);
		assertEquals(View.VISIBLE, records.getVisibility());
		// online is cleared before each OFFLINE event so the user's state matches the event.
		a.online = false;
		sdk.remoteUserChanged(OFFLINE, a);
		shadowOf(Looper.getMainLooper()).idle();
		// One user still online keeps the waiting view hidden.
		assertEquals(View.GONE, waiting.getVisibility());
		b.online = false;
		sdk.remoteUserChanged(OFFLINE, b);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, waiting.getVisibility());
		assertEquals(View.GONE, records.getVisibility());
		View sound = activity.findViewById(R.id.sound_switch);
		sound.performClick();
		// Two clicks toggle the sound switch off and back on, so the tone sender ends enabled.
		sound.performClick();
		assertTrue(sdk.isToneSenderEnabled());
	}

	@Test
	public void receiverRowsReadNicknameAndType() {
		ReceiverAdapter adapter = new ReceiverAdapter(RuntimeEnvironment.getApplication(), R.layout.item_receiver, null);
		adapter.addItems(Arrays.asList(new Device("车机", "AP", "DUDU-CAR-01"), new Device("手机", "LAN", null)));
		View row = adapter.getView(1, null, null);
		TextView nickname = (TextView) row.findViewById(R.id.nickname);
		assertEquals("手机(LAN)", nickname.getText().toString());
		// Passing the row back as convertView must reuse it, and its nickname view is then
		// rewritten for device 0.
		assertSame(row, adapter.getView(0, row, null));
		assertEquals("车机(AP)", nickname.getText().toString());
	}
}
