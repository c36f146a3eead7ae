/*
 * Sends the session token and a list of notification ids to the changeNotificationStatus command,
 * then reports the server's answer through a delegate. Callers set the delegate with setDelete and
 * the ids with setNotification_id before the request is packaged. packageProtocol reads the token
 * from UserInfo at the moment it runs. parseProtocol calls the success callback when code is 0;
 * for any other code, it calls the failure callback with the server's msg.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 把消息标记为已读
 */
public class Protocol_changeNotificationStatus extends ProtocolBase {
	static final String CMD = "changeNotificationStatus";

	public interface ProtocolNotificationChangeStatusDelegate {
		void getNotificationChangeStatusSuccess();

		void getNotificationChangeStatusFailed(String error);
	}

	ProtocolNotificationChangeStatusDelegate delegate;
	String[] notification_id;

	public Protocol_changeNotificationStatus setDelete(ProtocolNotificationChangeStatusDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setNotification_id(String[] notification_id) {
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
			JSONArray ids = new JSONArray();
			// Each id becomes one array element, so an empty array sends an empty list. The ids
			// must be set before packaging because this loop walks the array.
			for (String id : notification_id) {
				ids.put(id);
			}
			_joRequest.put("notification_id", ids);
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
				// A missing code field or an unparsable body throws JSONException. The catch then
				// reports the same network-failure text that a null response gets.
				if (_joData.getInt("code") == 0) {
					delegate.getNotificationChangeStatusSuccess();
				} else {
					delegate.getNotificationChangeStatusFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getNotificationChangeStatusFailed("网络请求失败！");
			}
		} else {
			delegate.getNotificationChangeStatusFailed("网络请求失败！");
		}
		return false;
	}

}
