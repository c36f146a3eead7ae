package cn.fenvaza.dudu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.tools.Network;

import dudu.backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the backend replacement, logs in as its seed user and waits for the app's background work. */
public final class TestSupport {
	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PASSWORD = "123456";
	private static BackendServer server;

	public static synchronized BackendServer backend() {
		if (server == null) {
			server = BackendServer.start();
		}
		System.setProperty("dudu.server", server.url());
		return server;
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in as the seed user (type 0) through Protocol_login and Network. */
	public static void login() {
		backend();
		final String[] result = new String[1];
		Protocol_login login = new Protocol_login().setDelete(new Protocol_login.ProtocolLoginDelegate() {
			public void getLoginSuccess(String password) { result[0] = "ok"; }
			public void getLoginFailed(String error) { result[0] = error; }
			public void getLoginActivate(String user, String password, String type, String msg) { result[0] = msg; }
		});
		login.setData(RuntimeEnvironment.getApplication(), SEED_PHONE, SEED_PASSWORD, 0, "");
		new Network().send(login, 1);
		waitFor(() -> result[0] != null);
		if (!"ok".equals(result[0])) {
			fail("login: " + result[0]);
		}
	}
}
