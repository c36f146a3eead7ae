/*
 * Uploads a new avatar image for the logged-in user and, on success, stores the returned image
 * address in UserInfo. setData supplies the image and its file name, which are sent with the
 * session token. The delegate then hears success or the server's msg text.
 */
package cn.fenvaza.dudu.common.protocol;

import android.content.Context;

import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_updateHeadImg extends ProtocolBase {
	public interface Protocol_updateHeadImgDelegate {
		public void updateHeadImgSuccess();

		public void updateHeadImgFailed(String error);

	}

	Protocol_updateHeadImgDelegate delegate;
	static final String CMD = "updateHeadImg";
	Context context;
	String file_name;
	/**
	 * img is public, so it can also be set directly before packageProtocol runs; setData
	 * overwrites it.
	 */
	public String img;

	public Protocol_updateHeadImg setDelegate(
			Protocol_updateHeadImgDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Context context, String img, String file_name) {
		this.context = context;
		this.file_name = file_name;
		this.img = img;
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
			_joRequest.put("file_name", file_name);
			_joRequest.put("img", img);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {

			try {
				JSONObject _joRoot = new JSONObject(strResponse);

				// The code is read through getString and converted with Integer.valueOf; 0 means
				// success and any other value is a failure.
				int _status = Integer.valueOf(_joRoot.getString("code"));
				if (_status == 0) {
					String headImg = _joRoot.getString("imgUrl");
					// The avatar address is updated before the delegate is called, so a success
					// handler already sees the new value.
					UserInfo.getInstance().avatar_url = headImg;
					delegate.updateHeadImgSuccess();

				} else {
					String _error = _joRoot.getString("msg");
					delegate.updateHeadImgFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.updateHeadImgFailed("网络请求失败！");
			}
		} else {
			delegate.updateHeadImgFailed("网络请求失败！");
		}
		return false;
	}

}
