/*
 * Requests the list of ranges set for the user's cars and appends each one to a list supplied by
 * the caller. Only the session token is sent. The response's ranges array is mapped entry by entry
 * into Model_ranges objects, and the delegate then hears success or a failure message.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Protocol_getcarRange extends ProtocolBase{
	public interface Protocol_getcarRangeDelegate {
		public void getCarRangeSuccess();

		public void getCarRangeFailed(String error);

	}
static final String CMD = "getCarRange";
Protocol_getcarRangeDelegate delegate;
ArrayList<Model_ranges> array_range;
	public Protocol_getcarRange setDelegate(
			Protocol_getcarRangeDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * The list is kept by reference and filled in place. It is never cleared here, so a list
	 * reused across calls keeps earlier entries beside the new ones.
	 */
	public void setData(ArrayList<Model_ranges> array_range) {

		this.array_range = array_range;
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
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {

		if (strResponse != null) {

			JSONTokener _jtParser = new JSONTokener(strResponse);
			try {

				// nextValue returns whatever top-level value the text holds. A non-object, such as
				// a bare array, fails the cast, which is why ClassCastException is caught
				// alongside JSONException.
				JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
				int _code = _joRoot.getInt("code");

				if (_code == 0) {

					JSONArray _rangesArrays = _joRoot.getJSONArray("ranges");

					// Every field is read with a strict getter, so one entry missing a key stops
					// the loop and reports failure, while entries already added stay in the list.
					for (int i = 0; i < _rangesArrays.length(); i++) {
						Model_ranges model = new Model_ranges();
						JSONObject obj = _rangesArrays.getJSONObject(i);
						model.id = obj.getString("id");
						model.name = obj.getString("name");
						model.center_lon = obj.getDouble("center_lon");
						model.center_lat = obj.getDouble("center_lat");
						model.radius = obj.getInt("radius");
						model.elec_config = obj.getString("elec_config");
						array_range.add(model);

					}

					delegate.getCarRangeSuccess();

				} else {

					String _error = _joRoot.getString("msg");
					delegate.getCarRangeFailed(_error);

				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				delegate.getCarRangeFailed("网络异常，请重试");
			}

		} else {

			delegate.getCarRangeFailed("网络异常，请重试");

		}
		// Always false; callers learn the result only from the delegate.
		return false;
	}

}
