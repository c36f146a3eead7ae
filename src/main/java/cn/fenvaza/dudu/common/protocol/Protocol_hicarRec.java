/*
 * Sends the count given to setData for the active car, together with the token and active_car_id
 * read from UserInfo when the request is packaged. The delegate receives hicarRecSuccess when code
 * is 0. Otherwise it receives hicarRecFail with the server's msg, or with a fixed network-failure
 * text when the reply is null or not valid JSON.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 上报等待发往车机的文件数
 */
public class Protocol_hicarRec extends ProtocolBase {
	static final String CMD = "hicarRec";

	public interface Protocol_hicarRecDelegate {
		void hicarRecSuccess();

		void hicarRecFail(String error);
	}

	Protocol_hicarRecDelegate delegate;
	String count;

	public Protocol_hicarRec setDelete(Protocol_hicarRecDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String count) {
		this.count = count;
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
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			// count is stored and sent as a string, so the caller passes the number already
			// formatted, e.g. "3".
			_joRequest.put("count", count);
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
					delegate.hicarRecSuccess();
				} else {
					delegate.hicarRecFail(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.hicarRecFail("网络请求失败！");
			}
		} else {
			delegate.hicarRecFail("网络请求失败！");
		}
		return false;
	}

}
