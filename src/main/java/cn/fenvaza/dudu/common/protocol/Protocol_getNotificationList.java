/*
 * Loads one page of notifications and appends them to the caller's list instead of returning a new
 * one. setData supplies that list plus page, count and type, and packageProtocol sends those
 * values with the token. When code is 0, each data entry becomes a ModelNotification added to the
 * list. The success callback carries no data, so the caller reads the list it passed in.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 消息列表（分页，type 1 为未读），结果追加到传入的列表
 */
public class Protocol_getNotificationList extends ProtocolBase {
	static final String CMD = "getNotificationList";

	public interface ProtocolNotificationListDelegate {
		void getNotificationListSuccess();

		void getNotificationListFailed(String error);
	}

	ProtocolNotificationListDelegate delegate;
	/**
	 * This list is shared with the caller. parseProtocol only appends to it, so clearing it for a
	 * refresh is up to the caller.
	 */
	ArrayList<ModelNotification> array_data;
	String page;
	String count;
	int type;

	public Protocol_getNotificationList setDelete(ProtocolNotificationListDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(ArrayList<ModelNotification> array_data, String page, String count, int type) {
		this.array_data = array_data;
		this.page = page;
		this.count = count;
		this.type = type;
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
			_joRequest.put("page", page);
			_joRequest.put("count", count);
			// type is sent as a number, while page and count go out as the strings given to
			// setData.
			_joRequest.put("type", type);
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
					JSONArray array = _joData.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ModelNotification model = new ModelNotification();
						model.id = obj.getString("id");
						model.title = obj.getString("title");
						model.time = obj.getString("time");
						model.content = obj.getString("content");
						// url is optional and uses optString. The other fields use getString, so a
						// missing one stops the loop partway. Entries appended before that point
						// stay in the list when the failure callback runs.
						model.url = obj.optString("url");
						model.type = obj.getString("type");
						array_data.add(model);
					}
					delegate.getNotificationListSuccess();
				} else {
					delegate.getNotificationListFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getNotificationListFailed("网络请求失败！");
			}
		} else {
			delegate.getNotificationListFailed("网络请求失败！");
		}
		return false;
	}

}
