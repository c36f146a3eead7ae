/*
 * Asks for the latest position of the active car and hands a new Model_carLocation to the
 * delegate. The request carries the session token and the active car id from UserInfo. The
 * response's data object is mapped field by field, logged and passed on, and the response code
 * alone decides between success and failure.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_carLocation;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateCarLocation extends ProtocolBase {
	public interface Protocol_updateCarLocationDelegate {
		public void updateCarLocationSuccess(Model_carLocation model);

		public void updateCarLocationFailed(String error);

	}

	Protocol_updateCarLocationDelegate delegate;
	static final String CMD = "updateCarLocation";

	public Protocol_updateCarLocation setDelegate(
			Protocol_updateCarLocationDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	@Override
	public String getUrl() {
		return "http://app.service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {

		if (strResponse != null) {
			try {
				JSONObject _joresult = new JSONObject(strResponse);

				int code = _joresult.getInt("code");

				if (code == 0) {

					// A fresh model is built for each response and given to the delegate, so
					// successive updates never share one instance.
					Model_carLocation model = new Model_carLocation();

					JSONObject _car_location = _joresult.getJSONObject("data");
					// gps_time and direction are required; if either is missing the parse throws
					// and the failure message is sent instead.
					model.gps_time = _car_location.getString("gps_time");
					// A number that is absent reads as 0, as the model starts.
					model.gps_speed = _car_location.optDouble("gps_speed", 0);
					model.gps_mileage = _car_location.optDouble("gps_mileage", 0);
					model.lon = _car_location.optDouble("lon", 0);
					model.lat = _car_location.optDouble("lat", 0);

					
					// Both the plain and the fact coordinates are kept, and the log line below
					// prints all four together.
					model.fact_lon = _car_location.optDouble("fact_lon", 0);
					model.fact_lat = _car_location.optDouble("fact_lat", 0);
					model.direction = _car_location.getInt("direction");
					model.altitude = _car_location.optDouble("altitude", 0);

					MyLog.e("获取更新车位置", model.lon+"-"+model.lat+"_"+model.fact_lon+"_"+model.fact_lat);
					delegate.updateCarLocationSuccess(model);

				}
				
				// Only code 1 reports a failure; a code other than 0 or 1 calls neither delegate
				// method.
				if (code == 1) {

					String errorMsg = _joresult.getString("msg");

					delegate.updateCarLocationFailed(errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.updateCarLocationFailed("网络异常 ,请重试！");
			}
		} else {
			delegate.updateCarLocationFailed("网络异常 ,请重试！");

		}
		// Always false; the delegate carries the result.
		return false;
	}

}
