/*
 * Sends protocol requests by HTTP POST on a new thread for each call. send takes the URL and JSON
 * body from the ProtocolBase, rewrites the host with serverUrl and posts the body. It hands the
 * reply text to parseProtocol on that same background thread, or null on any failure. IsLoginOut
 * lets callers drop the stored login when a reply carries the login-expired message.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;

import cn.fenvaza.dudu.common.protocol.ProtocolBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：在后台线程中以POST方式发送协议数据，并把结果交给协议解析。
 * 系统属性 dudu.server（如 http://127.0.0.1:8151）设置时，替换协议地址中的 http://host:port。
 */
public class Network {
	/** 服务器返回的登录过期提示 */
	public static final String LOGIN_OUT = "登录已过期，请重新登录";

	public void send(final ProtocolBase protocol, int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// parseProtocol runs on this worker thread, not the main thread, and receives null
				// whenever post fails.
				protocol.parseProtocol(post(serverUrl(protocol.getUrl()), protocol.packageProtocol()));
			}
		}).start();
	}

	static String serverUrl(String url) {
		String server = System.getProperty("dudu.server");
		if (server == null || server.equals("")) {
			return url;
		}
		return url.replaceFirst("^http://[^/]+", server);
	}

	String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is logged and yields null, the same result a caller gets
			// from a connection exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e("Network", url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			MyLog.e("Network", url + " -> " + e);
			return null;
		}
	}

	/** 服务器返回登录过期时，清除保存的登录信息 */
	public static void IsLoginOut(String msg, Context context) {
		// Only an exact match with LOGIN_OUT clears the in-memory token and the saved user info; a
		// null msg is harmless because equals is called on the constant.
		if (LOGIN_OUT.equals(msg)) {
			UserInfo.getInstance().token = "";
			AccessUserInfoKeeper.clearUserInfo(context);
		}
	}
}
