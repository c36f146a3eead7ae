/*
 * Sends one new maintenance record for the active car and reports the outcome through a delegate,
 * not through the return value. Callers register the delegate with setDelete() and set the fields
 * with setDate() before the request is built and the reply is parsed.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @describe 保养管理添加保养记录接口协议类
 *
 */
public class Protocol_addMaintenanceRecord extends ProtocolBase {
	static final String CMD = "addMaintenanceRecord";
	String date;
	String plan_mileage;
	String fact_mileage;
	String money;
	String type;
	String remark;
	String video_file;
	String photo_file;
	String add_person;
	String mitem_id;

	/**
	 * Callback pair: success receives the server's msg or "", and failure receives "-1", "-2", the
	 * server's msg or a fixed local message.
	 */
	public interface Protocol_addMaintenanceRecordDelegate {
		void addMaintenanceRecordSuccess(String error);

		void addMaintenanceRecordFailed(String error);

	}

	Protocol_addMaintenanceRecordDelegate delegate;

	public Protocol_addMaintenanceRecord setDelete(
			Protocol_addMaintenanceRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * Stores all ten record fields; any left null are dropped from the request, because org.json's
	 * put() removes a key when given null.
	 */
	public void setDate(String date, String plan_mileage, String fact_mileage,
			String money, String type, String remark, String video_file,
			String photo_file, String add_person, String mitem_id) {
		this.date = date;
		this.plan_mileage = plan_mileage;
		this.fact_mileage = fact_mileage;
		this.money = money;
		this.type = type;
		this.remark = remark;
		this.video_file = video_file;
		this.photo_file = photo_file;
		this.add_person = add_person;
		this.mitem_id = mitem_id;
	}

	@Override
	public String getUrl() {
		return URL + CMD;
	}

	@Override
	public String packageProtocol() {
		JSONObject _joRequest = new JSONObject();
		try {
			// Token and car id are read from the UserInfo singleton when the request is built, not
			// when setDate() runs.
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", UserInfo.getInstance().active_car_id);
			_joRequest.put("date", date);
			_joRequest.put("plan_mileage", plan_mileage);
			_joRequest.put("fact_mileage", fact_mileage);
			_joRequest.put("money", money);
			_joRequest.put("type", type);
			_joRequest.put("remark", remark);
			_joRequest.put("video_file", video_file);
			_joRequest.put("photo_file", photo_file);
			_joRequest.put("add_person", add_person);
			_joRequest.put("mitem_id", mitem_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _joRequest.toString();
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		MyLog.e("addRecord解析：", strResponse);
		if (strResponse != null) {
			JSONTokener _jtParser = new JSONTokener(strResponse);
			try {
				JSONObject _joRoot = (JSONObject) _jtParser.nextValue();
				// getString() accepts code as a JSON number or a string, so 0 and "0" both give 0.
				int _code = Integer.valueOf(_joRoot.getString("code"));
				if (_code == 0) {
					if (_joRoot.has("msg")) {
						delegate.addMaintenanceRecordSuccess(_joRoot
								.getString("msg"));
					} else {
						delegate.addMaintenanceRecordSuccess(""); // 返回成功信息
					}
				} else if (_code == -1) {
					delegate.addMaintenanceRecordFailed("-1");
				} else if (_code == -2) {
					delegate.addMaintenanceRecordFailed("-2");
				} else {
					String _error = _joRoot.getString("msg");
					delegate.addMaintenanceRecordFailed(_error);
				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				delegate.addMaintenanceRecordFailed("添加记录失败！");
			}
		} else {
			delegate.addMaintenanceRecordFailed("添加记录失败！");
		}
		// Always false; the outcome travels only through the delegate.
		return false;
	}

}
