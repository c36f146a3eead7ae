/*
 * Requests the list of data-plan packages, sending only the session token, and delivers them to
 * the delegate as Model_phonecard objects. When code is 0, each data entry is converted. Any other
 * code sends the server's msg to the failure callback. A null or malformed reply sends a fixed
 * network-failure message.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 流量充值套餐列表
 */
public class Protocol_getPhoneCardList extends ProtocolBase {
	static final String CMD = "getPhoneCardList";

	public interface Protocol_getPhoneCardListDelegate {
		void getPhoneCardListSuccess(ArrayList<Model_phonecard> list);

		void getPhoneCardListFailed(String error);
	}

	Protocol_getPhoneCardListDelegate delegate;

	public Protocol_getPhoneCardList setDelete(Protocol_getPhoneCardListDelegate delegate) {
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
					// A new list is built for each reply; on any error it is discarded, so the
					// delegate never receives a partial list.
					ArrayList<Model_phonecard> list = new ArrayList<Model_phonecard>();
					JSONArray array = _joData.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Model_phonecard model = new Model_phonecard();
						model.id = obj.getInt("id");
						model.title = obj.getString("title");
						// Numeric fields are read as double and narrowed to float, so a price of
						// 19.9 arrives as the nearest float. A missing field throws, and the whole
						// list is dropped.
						model.traffic = (float) obj.getDouble("traffic");
						model.original_price = (float) obj.getDouble("original_price");
						model.price = (float) obj.getDouble("price");
						model.valid_duration = (float) obj.getDouble("valid_duration");
						list.add(model);
					}
					delegate.getPhoneCardListSuccess(list);
				} else {
					delegate.getPhoneCardListFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getPhoneCardListFailed("网络请求失败！");
			}
		} else {
			delegate.getPhoneCardListFailed("网络请求失败！");
		}
		return false;
	}

}
