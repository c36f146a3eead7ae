/*
 * Registers a new account from a user name and password and reports the server's verdict to the
 * delegate. The request carries the user and an MD5 string of the password from Tools. On code 0
 * the response's type value is passed to registerSuccess; otherwise msg goes to registerFailed. No
 * shared state is written here.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_register extends ProtocolBase {
	public interface Protocol_registerDelegate {
		public void registerSuccess(String type);

		public void registerFailed(String error);
	}

	Protocol_registerDelegate delegate;
	Context context;
	String user;
	String password;
	final String CMD = "register";

	public Protocol_register setDelete(Protocol_registerDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * The context is stored but never read by this class.
	 */
	public void setData(Context context, String user, String pwd) {
		this.context = context;
		this.user = user;
		this.password = pwd;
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
					// type is required on success; without it the parse throws and the failure
					// path runs with the fixed message.
					String type = _joResult.getString("type");
					delegate.registerSuccess(type);

				} else {
					String error = _joResult.getString("msg");
					delegate.registerFailed(error);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.registerFailed("网络请求失败！");
			}
		} else {
			delegate.registerFailed("网络请求失败！");
		}
		return false;
	}

}
