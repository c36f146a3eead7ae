/*
 * Requests the exam report for the active car on a given date, appends each reported item to a
 * caller-supplied list, then signals the delegate. setData() must provide that list and the date
 * first. Results never come back through the return value, which is always false.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_carExamReport;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 车辆检测返回协议
 */
public class Protocol_getCarExamReport extends ProtocolBase {
	static final String CMD = "getCarExamReport";
	Protocol_getCarExamReportDelegate delegate;
	String date;

	public interface Protocol_getCarExamReportDelegate {
		void getCarExamReportSuccess();

		void getCarExamReportFailed(String error);
	}

	/**
	 * Supplied by the caller; this class only appends to it and never clears it.
	 */
	ArrayList<Model_carExamReport> array_data;

	public Protocol_getCarExamReport setDelete(
			Protocol_getCarExamReportDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(ArrayList<Model_carExamReport> array_data, String date) {
		this.array_data = array_data;
		this.date = date;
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
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id); // 车ID
			// The date goes out under the key gps_date; a null date drops the key.
			_joRequest.put("gps_date", date);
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
				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONArray array = _joData.getJSONArray("data");
					Model_carExamReport model;
					// Each element must carry all five keys; a missing one throws, leaving the
					// earlier items in the list while the failure callback fires.
					for (int i = 0; i < array.length(); i++) {
						model = new Model_carExamReport();
						JSONObject obj = array.getJSONObject(i);
						model.name = obj.getString("name");
						model.value_exam = obj.getString("value_exam");
						model.result = obj.getString("result");
						model.value_reference = obj
								.getString("value_reference");
						model.unit = obj.getString("unit");
						array_data.add(model);
					}

					// The delegate gets no arguments; the caller reads the filled list it passed
					// in.
					delegate.getCarExamReportSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getCarExamReportFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarExamReportFailed("网络请求失败！");
			}
		} else {
			delegate.getCarExamReportFailed("网络请求失败！");
		}
		return false;
	}

}
