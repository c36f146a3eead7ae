/*
 * Fetches SIM and traffic figures for the active car and writes them into a flow model supplied by
 * the caller. The caller sets a delegate and the model. The base class is expected to send
 * packageProtocol's body to getUrl. parseProtocol then fills the model and reports through the
 * delegate. Both the request and the response rely on the shared UserInfo singleton for the token
 * and the active car id.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_flowInfo;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getTrafficInfo extends ProtocolBase {
	public interface Protocol_getTrafficInfoDelegate {
		public void getTrafficInfoSuccess();

		public void getTrafficInfoFailed(String error);

	}

	Protocol_getTrafficInfoDelegate delegate;
	Model_flowInfo model_trafficInfo;
	static final String CMD = "getTrafficInfo";

	/**
	 * Stores the callback and returns this, so the call can be chained after construction.
	 */
	public Protocol_getTrafficInfo setDelete(
			Protocol_getTrafficInfoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * The model must be set before a successful response is parsed, because parseProtocol writes
	 * straight into it rather than creating one.
	 */
	public void setData(Model_flowInfo data) {

		this.model_trafficInfo = data;
	}

	@Override
	public String getUrl() {

		return "http://app.service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();

		try {
			// A JSONException here is only printed, so the body may lack a key instead of the call
			// failing.
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("vel_id", UserInfo.getInstance().active_car_id);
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

				int _code = _joData.getInt("code");

				// Code 0 is success; any other code passes the server's msg text to the failure
				// callback.
				if (_code == 0) {

					// optString gives an empty string when a key is absent, so a response that
					// omits these keys never leaves the fields null.
					model_trafficInfo.sim_active_time = _joData
							.optString("sim_active_time");
					model_trafficInfo.sim_valid_time = _joData
							.optString("sim_valid_time");

					// Only a missing key gives 0. A present value goes through optDouble, which
					// also parses numeric text, so "12.5" becomes 12.5f, while a value that is not
					// a number gives NaN.
					if (_joData.has("total_traffic")) {

						model_trafficInfo.total_traffic = (float) _joData
								.optDouble("total_traffic");

					} else {
						model_trafficInfo.total_traffic = 0;
					}

					if (_joData.has("remain_traffic")) {
						model_trafficInfo.remain_traffic = (float) _joData
								.optDouble("remain_traffic");
					} else {
						model_trafficInfo.remain_traffic = 0;

					}
					model_trafficInfo.remain_phone_bill = _joData.optString("remain_phone_bill");
					model_trafficInfo.remain_call_time = _joData.optString("remain_call_time");
					model_trafficInfo.remain_sms = _joData.optString("remain_sms");
					
					MyLog.e("model_trafficInfo.total_traffic","aaa   "+model_trafficInfo.total_traffic);

					delegate.getTrafficInfoSuccess();

				} else {

					String _error = _joData.getString("msg");

					delegate.getTrafficInfoFailed(_error);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getTrafficInfoFailed("网络请求失败！");

			}
		} else {
			delegate.getTrafficInfoFailed("网络请求失败！");
		}
		// Always returns false; the outcome travels only through the delegate.
		return false;
	}

}
