/*
 * Fetches fault data for one car, writes it into a caller-owned Model_car_condition_index, then
 * signals completion through the delegate. setData() must supply the model and car id before
 * parsing, since the parser writes straight into that model. The reply's data_total array becomes
 * the per-type totals, data is grouped by fault type into the map, and data2 fills the summary
 * strings.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getCarConditionIndex extends ProtocolBase {
	static final String CMD = "getCarConditionIndex";

	public interface Protocol_getCarConditionIndexDelegate {
		void getCarConditionIndexSuccess();
		void getCarConditionIndexFailed(String error);

	}

	Protocol_getCarConditionIndexDelegate delegate;
	/**
	 * Owned by the caller; results are appended, so a reused model needs clear() first or its
	 * earlier entries remain.
	 */
	Model_car_condition_index model_data;
	String car_id;

	public Protocol_getCarConditionIndex setDelegate(
			Protocol_getCarConditionIndexDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(Model_car_condition_index model_data, String car_id) {
		this.model_data = model_data;
		this.car_id = car_id;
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
			_joRequest.put("car_id", car_id);
			// Both time bounds are sent as empty strings.
			_joRequest.put("begin_time", "");
			_joRequest.put("end_time", "");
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
					JSONArray json_data_total = _joData
							.getJSONArray("data_total");
					for (int i = 0; i < json_data_total.length(); i++) {
						JSONObject obj = json_data_total.getJSONObject(i);
						// Model_total is an inner class and so needs an outer instance;
						// model_data.new ties each total to the target model.
						Model_car_condition_index.Model_total model = model_data.new Model_total();
						model.fault_count = obj.getString("fault_count");
						model.fault_type = obj.getString("fault_type");
						model_data.array_model_total.add(model);
					}

					// 按故障类型分组
					JSONArray json_data = _joData.getJSONArray("data");
					for (int i = 0; i < json_data.length(); i++) {
						JSONObject obj = json_data.getJSONObject(i);
						// optString() gives "" when fault_type is absent, so such entries are
						// grouped under the "" key.
						String fault_type = obj.optString("fault_type");
						// Group lookup example: entries typed A, B, A yield A mapped to two
						// details in reply order and B mapped to one.
						ArrayList<Model_car_condition_index.Model_data> array_data = model_data.map_model_data.get(fault_type);
						if (array_data == null) {
							array_data = new ArrayList<Model_car_condition_index.Model_data>();
							model_data.map_model_data.put(fault_type, array_data);
						}
						Model_car_condition_index.Model_data model = model_data.new Model_data();
						model.gps_time = obj.optString("gps_time");
						model.fault_code = obj.optString("fault_code");
						model.fault_definition_cn = obj.optString("fault_definition_cn");
						model.fault_definition_en = obj.optString("fault_definition_en");
						model.category = obj.optString("category");
						model.fault_information = obj.optString("fault_information");
						array_data.add(model);
					}

					// data2 is required; if it is missing, the totals and grouped details already
					// added stay in the model while the failure callback fires.
					JSONObject json_obj = _joData.getJSONObject("data2");
					model_data.vel_condi_score = json_obj
							.getString("vel_condi_score");
					model_data.vel_brand = json_obj.getString("vel_brand");
					model_data.vel_model = json_obj.getString("vel_model");
					model_data.vel_carno = json_obj.getString("vel_carno");
					model_data.last_gps_time = json_obj
							.getString("last_gps_time");

					// Success is signalled only after all three sections have parsed.
					delegate.getCarConditionIndexSuccess();
				} else {
					String _error = _joData.getString("msg");
					delegate.getCarConditionIndexFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarConditionIndexFailed("网络请求失败！");
			}
		} else {
			delegate.getCarConditionIndexFailed("网络请求失败！");
		}
		return false;
	}

}
