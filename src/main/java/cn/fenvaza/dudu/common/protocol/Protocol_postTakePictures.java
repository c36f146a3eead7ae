/*
 * Sends a take-pictures command for the currently active car. The car is identified only by the
 * token and active_car_id, read from UserInfo when the request is packaged, so the caller only
 * needs to set the delegate. parseProtocol calls postTakePicturesSuccess when code is 0. Otherwise
 * it calls postTakePicturesFailed with the server's msg, or with a fixed network-failure text.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 向当前车辆发送车内拍照指令
 */
public class Protocol_postTakePictures extends ProtocolBase {
	static final String CMD = "postTakePictures";

	public interface Protocol_postTakePicturesDelegate {
		void postTakePicturesSuccess();

		void postTakePicturesFailed(String error);
	}

	Protocol_postTakePicturesDelegate delegate;

	public Protocol_postTakePictures setDelete(Protocol_postTakePicturesDelegate delegate) {
		this.delegate = delegate;
		return this;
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
					delegate.postTakePicturesSuccess();
				} else {
					delegate.postTakePicturesFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.postTakePicturesFailed("网络请求失败！");
			}
		} else {
			delegate.postTakePicturesFailed("网络请求失败！");
		}
		return false;
	}

}
