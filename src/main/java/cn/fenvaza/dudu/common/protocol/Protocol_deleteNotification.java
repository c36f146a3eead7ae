/*
 * Deletes one notification, identified by the id given to setNotification_id and sent with the
 * session token. parseProtocol passes the optional msg to the success callback when code is 0;
 * otherwise it passes the server's msg to the failure callback. A null or malformed reply reports
 * a fixed network-failure text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 删除一条消息
 */
public class Protocol_deleteNotification extends ProtocolBase {
	static final String CMD = "deleteNotification";

	public interface ProtocolNotificationDelDelegate {
		void getNotificationDelSuccess(String msg);

		void getNotificationDelFailed(String error);
	}

	ProtocolNotificationDelDelegate delegate;
	String notification_id;

	public Protocol_deleteNotification setDelete(ProtocolNotificationDelDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setNotification_id(String notification_id) {
		this.notification_id = notification_id;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("notification_id", notification_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				if (_joData.getInt("code") == 0) {
					// On success, msg is read with optString, so its absence is tolerated. On
					// failure it is read with getString, so a missing msg there throws and is
					// reported as a network failure.
					delegate.getNotificationDelSuccess(_joData.optString("msg"));
				} else {
					delegate.getNotificationDelFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getNotificationDelFailed("网络请求失败！");
			}
		} else {
			delegate.getNotificationDelFailed("网络请求失败！");
		}
		return false;
	}

}
