/*
 * Deletes one trip record. packageProtocol sends the token together with the car and record ids
 * passed to setData, and parseProtocol reports the result through the delegate set with setDelete.
 * When code is 0, the optional msg goes to the success callback; for any other code, the required
 * msg goes to the failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 删除一条行程记录
 */
public class Protocol_delRunRecord extends ProtocolBase {
	static final String CMD = "delRunRecord";

	public interface Protocol_delRunRecordDelegate {
		void delRunRecordSuccess(String msg);

		void delRunRecordFailed(String error);
	}

	Protocol_delRunRecordDelegate delegate;
	String car_id;
	String record_id;

	public Protocol_delRunRecord setDelete(Protocol_delRunRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String car_id, String record_id) {
		this.car_id = car_id;
		this.record_id = record_id;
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
			_joRequest.put("car_id", car_id);
			_joRequest.put("record_id", record_id);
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
					// optString tolerates a missing msg on success. The failure branch uses
					// getString, so a failure reply without msg falls into the catch and reports
					// the network-failure text instead.
					delegate.delRunRecordSuccess(_joData.optString("msg"));
				} else {
					delegate.delRunRecordFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.delRunRecordFailed("网络请求失败！");
			}
		} else {
			delegate.delRunRecordFailed("网络请求失败！");
		}
		return false;
	}

}
