/*
 * Request that buys a phone card plan. Callers chain setDelete, call setData with a Model_bill to
 * fill, a mobile number and a plan id, then send it. packageProtocol builds the JSON body with
 * token, mobile and id; parseProtocol fills the bill and reports through the delegate.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_bill;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 购买流量套餐：生成订单，填入传入的订单对象
 */
public class Protocol_buyNewPhoneCard extends ProtocolBase {
	static final String CMD = "buyNewPhoneCard";

	public interface Protocol_buyNewPhoneCardDelegate {
		void buyNewPhoneCardSuccess(String msg);

		void buyNewPhoneCardFailed(String error);
	}

	Protocol_buyNewPhoneCardDelegate delegate;
	Model_bill model_bill;
	String mobile;
	int id;

	public Protocol_buyNewPhoneCard setDelete(Protocol_buyNewPhoneCardDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Model_bill model_bill, String mobile, int id) {
		this.model_bill = model_bill;
		this.mobile = mobile;
		this.id = id;
	}

	@Override
	public String getUrl() {
		// CMD is appended to the URL inherited from ProtocolBase.
		return URL + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("mobile", mobile);
			_joRequest.put("id", id);
		} catch (JSONException e) {
			// The exception is only printed; the body then holds whatever keys were put before it.
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);
				// Code 0 means success; any other code passes the server's msg to
				// buyNewPhoneCardFailed.
				if (_joData.getInt("code") == 0) {
					JSONObject obj = _joData.getJSONObject("data");
					// Each field is read with getString, so a missing one throws and ends in the
					// failed callback with the fixed text, possibly after earlier fields were
					// already set.
					model_bill.id = obj.getString("id");
					model_bill.generate_time = obj.getString("generate_time");
					model_bill.serial_number = obj.getString("serial_number");
					model_bill.title = obj.getString("title");
					model_bill.count = obj.getString("count");
					model_bill.total_cost = obj.getString("total_cost");
					delegate.buyNewPhoneCardSuccess(_joData.getString("msg"));
				} else {
					delegate.buyNewPhoneCardFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.buyNewPhoneCardFailed("网络请求失败！");
			}
		} else {
			// A null response gets the same fixed failure text.
			delegate.buyNewPhoneCardFailed("网络请求失败！");
		}
		// false is returned on every path; outcomes reach the caller only through the delegate.
		return false;
	}

}
