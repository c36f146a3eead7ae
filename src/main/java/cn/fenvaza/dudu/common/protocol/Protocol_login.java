/*
 * Logs a user or visitor in, then loads the returned profile and car list into the shared UserInfo
 * singleton. setData supplies the credentials, the login type and a token. packageProtocol sends
 * the password as an MD5 string from Tools. parseProtocol branches on the response code into
 * success, an activation request or failure. Only non-visitor logins are persisted through
 * AccessUserInfoKeeper, and an active car is chosen when the server names none.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_login extends ProtocolBase{
	public interface ProtocolLoginDelegate{
		public void getLoginSuccess(String password);
		public void getLoginFailed(String error);
		public void getLoginActivate(String user,String password,String type,String msg);
	}
		ProtocolLoginDelegate delegate;
	final String CMD = "login";
	Context context;
	String user;
	String password;
	String token;
	int type;
	public Protocol_login setDelete(ProtocolLoginDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
	/**
	 * The plain password is kept so it can be hashed for the request, then later handed back to
	 * the delegate and stored in UserInfo.
	 */
	public void setData(Context context, String use, String pwd, int type,String token) {
		this.context = context;
		user = use;
		password = pwd;
		this.type = type;
		this.token = token;
	}

	@Override
	public String getUrl() {
		
		return "http://app.service.example:151/NewVehicle/"+CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("phone", user);
			_joRequest.put("password", Tools.getMD5Str(password));
			_joRequest.put("type", type);
			_joRequest.put("token", token);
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

					userInfo.token = _joResult.getString("token");
					userInfo.nick_name = _joResult.getString("name");
					userInfo.avatar_url = _joResult.getString("avatar_url");

					// An empty count string is treated as zero messages; any other text is parsed
					// as an int.
					if (_joResult.getString("new_message_count").equals("")) {

						userInfo.new_message_count = 0;
					} else {
						userInfo.new_message_count = Integer
								.parseInt(_joResult.getString("new_message_count"));
					}

				
					userInfo.gold_coin = _joResult.getString("gold_coin");
					// optString gives an empty string when active_car_id is absent, which is the
					// case the fallback after the car loop handles.
					userInfo.active_car_id = _joResult.optString("active_car_id");
					userInfo.isSign = _joResult.optString("isSign");
					userInfo.username = user;
					userInfo.password = password;
					userInfo.user_id = _joResult.getString("user_id");
					userInfo.user_mobile = _joResult.optString("user_mobile");
					// Type 1 marks a visitor session, which is flagged but not written to storage;
					// other types are persisted with the filled UserInfo.
					if (type ==1) {          //访客
						userInfo.bVisiter = true;
					}
					else {
						userInfo.bVisiter = false;
						AccessUserInfoKeeper.writeUserInfo(context, userInfo);
						MyLog.e("Protocol_login", userInfo.username);
					}

					// The list is cleared before refilling, so a repeated login does not keep cars
					// from an earlier session.
					userInfo.array_cars.clear();
					/*car*/
					JSONArray array_cars = _joResult.getJSONArray("cars");
					for (int i = 0; i < array_cars.length(); i++) {
						JSONObject _jocar = array_cars.getJSONObject(i);

						Model_car _car = new Model_car();
						_car.devNo = _jocar.getString("devNo");

						_car.card = _jocar.getString("velCarNo");
						_car.isBand = "" + _jocar.getInt("isBand");
						_car.id = "" + _jocar.getString("velId");
						_car.velMobile = _jocar.getString("velMobile");
						_car.vel_brand =_jocar.getString("vel_brand");
						
						// The active car's card number is copied when its id matches; with no
						// active id set this never matches, and the fallback below fills it
						// instead.
						if (_car.id.equals(userInfo.active_car_id)) {
							userInfo.active_car_card = _car.card;
						}
						userInfo.array_cars.add(_car);

					}

					// Example: an active_car_id of "" with cars whose ids are "7" and "9" makes
					// car "7" active and copies its card.
					if (userInfo.active_car_id.equals("")
							&& userInfo.array_cars.size() > 0) {

						userInfo.active_car_id = userInfo.array_cars.get(0).id;
						userInfo.active_car_card = userInfo.array_cars.get(0).card;
					}
					delegate.getLoginSuccess(password);
					// Returning here keeps the code 0 path out of the checks below, so only
					// non-zero codes reach them.
					return false;
				}
				// Code 2 asks for activation, passing the entered credentials along with the
				// server's type and msg; every other non-zero code is a failure carrying msg.
				if (code == 2) {
					// This local String shadows the int type field only inside this block.
					String type = _joResult.getString("type");
					String msg = _joResult.getString("msg");
					delegate.getLoginActivate(user,password,type, msg);
					
				} else {
					String error = _joResult.getString("msg");
					delegate.getLoginFailed(error);
				}

				

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getLoginFailed("网络请求失败！");
			}
		} else {
			delegate.getLoginFailed("网络请求失败！");
		}
		return false;
	}

}
