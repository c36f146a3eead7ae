/*
 * Submits a verification code with the user's credentials and, on success, loads the returned
 * profile and cars into the UserInfo singleton. The password is sent as an MD5 string from Tools,
 * and the delegate gets either success or the server's msg text. Unlike login, it neither persists
 * the user nor picks an active car; it only reuses the active car id already held.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_postVertify extends ProtocolBase {
	public interface Protocol_postVertifyDelegate {
		public void postVertifySuccess();

		public void postVertifyFailed(String error);
	}

	Protocol_postVertifyDelegate delegate;
	Context context;
	String user;
	String password;
	String vertify;
	final String CMD = "postVertify";

	public Protocol_postVertify setDelete(Protocol_postVertifyDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * The code parameter becomes the vertify value sent in the request.
	 */
	public void setData(Context context, String user, String pwd, String code) {
		this.context = context;
		this.user = user;
		this.password = pwd;
		this.vertify = code;
	}

	@Override
	public String getUrl() {

		return "http://app.service.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("user", user);
			_joRequest.put("password", Tools.getMD5Str(password));
			_joRequest.put("vertify", vertify);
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
					UserInfo userInfo = UserInfo.getInstance();
					// Username and password are overwritten only when non-empty, so a call without
					// credentials keeps what an earlier login stored.
					if (user != null && !user.equals("")) {
						userInfo.username = user;
					}
					if (password != null && !password.equals("")) {
						userInfo.password = password;
					}

					userInfo.token = _joResult.getString("token");
					userInfo.nick_name = _joResult.getString("name");
					userInfo.avatar_url = _joResult.getString("avatar_url");
					// Here the message count must be a JSON integer or text that parses as one; a
					// failure lands in the JSONException handler.
					userInfo.new_message_count = _joResult
							.getInt("new_message_count");

					userInfo.user_mobile = _joResult.getString("user_mobile");
					userInfo.user_id = _joResult.getString("user_id");
					// isSign is read strictly here, so a response without it fails the whole call.
					userInfo.isSign = _joResult.getString("isSign");

					/* car */
					JSONArray array_cars = _joResult.getJSONArray("cars");
					// The list is cleared only after the cars array is found, so a response
					// lacking cars leaves the previous list untouched.
					userInfo.array_cars.clear();
					if (array_cars != null) {

						for (int i = 0; i < array_cars.length(); i++) {
							JSONObject _jocar = array_cars.getJSONObject(i);

							Model_car _car = new Model_car();
							_car.devNo = _jocar.getString("devNo");
							_car.card = _jocar.getString("velCarNo");
							_car.isBand = "" + _jocar.getInt("isBand");
							_car.id = "" + _jocar.getString("velId");
							_car.velMobile = _jocar.getString("velMobile");
							_car.vel_brand = _jocar.getString("vel_brand");

							// Matching against the active car id already held refreshes that car's
							// card number; no fallback choice is made if nothing matches.
							if (_car.id.equals(userInfo.active_car_id)) {
								userInfo.active_car_card = _car.card;
							}

							userInfo.array_cars.add(_car);

						}
					}
					delegate.postVertifySuccess();

				} else {
					String error = _joResult.getString("msg");
					delegate.postVertifyFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postVertifyFailed("网络请求失败！");
			}
		} else {
			delegate.postVertifyFailed("网络请求失败！");
		}
		// Always false; the delegate carries the result.
		return false;
	}

}
