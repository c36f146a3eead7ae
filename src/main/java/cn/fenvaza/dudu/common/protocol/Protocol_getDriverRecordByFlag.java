/*
 * Fetches trip summaries for the active car, grouped by the query flag passed to setData, and
 * hands them to the delegate as a new list. The request carries the token and active_car_id, both
 * read from UserInfo when packageProtocol runs, so the active car must be chosen before then. When
 * code is 0, every entry of data becomes one Model_driver_record_permonth. For any other code, the
 * server's msg goes to the failure callback.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 行程按周（flag "2"）或按月（flag "3"）汇总
 */
public class Protocol_getDriverRecordByFlag extends ProtocolBase {
	static final String CMD = "getDriveRecordByFlag";

	public interface Protocol_getDriverRecordByFlagDelegate {
		void getDriverRecordByFlagSuccess(ArrayList<Model_driver_record_permonth> query_result);

		void getDriverRecordByFlagFailed(String error);
	}

	Protocol_getDriverRecordByFlagDelegate delegate;
	String query_flag;

	public Protocol_getDriverRecordByFlag setDelete(Protocol_getDriverRecordByFlagDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(String query_flag) {
		this.query_flag = query_flag;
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
			_joRequest.put("query_flag", query_flag);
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
					// A fresh list is built for each response, so the delegate receives its own
					// list and earlier results are left untouched.
					ArrayList<Model_driver_record_permonth> list = new ArrayList<Model_driver_record_permonth>();
					JSONArray array = _joData.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						// All five fields are read with getString. An entry missing any one of
						// them aborts the whole list and reports a network failure instead of a
						// partial result.
						JSONObject obj = array.getJSONObject(i);
						Model_driver_record_permonth model = new Model_driver_record_permonth();
						model.year_month = obj.getString("year_month");
						model.run_mileage = obj.getString("run_mileage");
						model.run_duration = obj.getString("run_duration");
						model.total_cost = obj.getString("total_cost");
						model.per_oil_consume = obj.getString("per_oil_consume");
						list.add(model);
					}
					delegate.getDriverRecordByFlagSuccess(list);
				} else {
					delegate.getDriverRecordByFlagFailed(_joData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getDriverRecordByFlagFailed("网络请求失败！");
			}
		} else {
			delegate.getDriverRecordByFlagFailed("网络请求失败！");
		}
		return false;
	}

}
