/*
 * Binds a device to a car. setDelete() registers the callback, setData() stores the car id and
 * device value, and packageProtocol() sends them with the user's token. parseProtocol() reports
 * code 0 as success and anything else with the server's msg.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_bindCar extends ProtocolBase {
	final String CMD = "bindCar";
	Context context;
	String car_id;
	String obd;
	
	public interface Protocol_bindCarDelegate {
		void bindCarSuccess();
		void bindCarFailed(String error);
	}
	
	Protocol_bindCarDelegate delegate;
	
	public Protocol_bindCar setDelete(Protocol_bindCarDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
	
	public void setData(Context context, String car_id, String obd) {
		this.context = context;
		this.car_id = car_id;
		this.obd = obd;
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
			// Unlike commands that read the active car from UserInfo, this one sends the car id
			// passed to setData().
			_joRequest.put("car_id", car_id); //车ID
			_joRequest.put("obd", obd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if (code == 0) {
					UserInfo.getInstance();
					
					delegate.bindCarSuccess();
				} else {
					String error = _joResult.getString("msg");
					delegate.bindCarFailed(error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable replies, or a missing code or msg, end here with a fixed message, as
				// does a null reply below.
				delegate.bindCarFailed("网络请求失败！");
			}
		} else {
			delegate.bindCarFailed("网络请求失败！");
		}
		return false;
	}

}
