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

					Model_carLocation model = new Model_carLocation();

					JSONObject _car_location = _joresult.getJSONObject("data");
					model.gps_time = _car_location.getString("gps_time");
					model.gps_speed = Double.valueOf(_car_location
							.optString("gps_speed"));
					model.gps_mileage = Double.valueOf(_car_location
							.optString("gps_mileage"));
					model.lon = Double
							.valueOf(_car_location.optString("lon"));
					model.lat = Double.valueOf(_car_location.optString("lat"));

					
					model.fact_lon =Double.valueOf(_car_location
							.optString("fact_lon"));
					model.fact_lat = Double.valueOf(_car_location
							.optString("fact_lat"));
					model.direction = Integer.valueOf(_car_location
							.getInt("direction"));
					model.altitude = Double
							.valueOf(_car_location.optString("altitude"));

					MyLog.e("获取更新车位置", model.lon+"-"+model.lat+"_"+model.fact_lon+"_"+model.fact_lat);
					delegate.updateCarLocationSuccess(model);

				}
				
				if (code == 1) {

					String errorMsg = _joresult.getString("msg");

					delegate.updateCarLocationFailed(errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			delegate.updateCarLocationFailed("网络异常 ,请重试！");

		}
		return false;
	}

}
