/*
 * Requests one month of drive records for the active car. It hands the delegate a monthly summary
 * list, a list of trip lists and the month the server reported. Both result lists live on the
 * protocol object and grow with each successful parse, so one instance can accumulate several
 * months. setDelete() and one setData() overload must run before the request is built.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getDriverRecord extends ProtocolBase {
	static final String CMD = "getDriveRecordByMonth";

	/**
	 * The lists passed to success are this object's own fields, not copies, so later parses on the
	 * same instance change what the caller holds.
	 */
	public interface Protocol_getDriverRecordDelegate {
		void getDriverRecordSuccess(
				ArrayList<Model_driver_record_permonth> permonthList,
				ArrayList<List<Model_driver_record>> recordLists,
				String yearMonth);

		void getDriverRecordFailed(String error);

	}

	Protocol_getDriverRecordDelegate delegate;
	String year_month;
	String query_flag;
	
	/**
	 * Index-aligned with array_driverrecord: each successful parse adds one summary here and one
	 * trip list there.
	 */
	ArrayList<Model_driver_record_permonth> array_driverpermonth = new ArrayList<Model_driver_record_permonth>();//月列表
	ArrayList<List<Model_driver_record>> array_driverrecord = new ArrayList<List<Model_driver_record>>();//天行程列表

	public Protocol_getDriverRecord setDelete(
			Protocol_getDriverRecordDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * Leaves year_month untouched; on a fresh instance it stays null and no month is sent.
	 */
	public void setData( String query_flag) {
		this.query_flag = query_flag;
	}
	
	public void setData(String year_month, String query_flag) {
		this.year_month = year_month;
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
			// The car id goes out under the key car_vid, unlike the car_id key used by the other
			// commands.
			_joRequest.put("car_vid", UserInfo.getInstance().active_car_id);
			// A null or empty year_month is left out of the request entirely.
			if(year_month != null && !year_month.equals("")) {
				_joRequest.put("year_month", year_month);
			}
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
				int _code = _joData.getInt("code");
				if (_code == 0) {
					JSONObject array_joResult = _joData.getJSONObject("data");
					
					// Summary object; getString() makes each of its five keys required.
					JSONObject _joresult_driverpermonth = array_joResult.getJSONObject("driveRecordsAllCost");
					Model_driver_record_permonth permmonth = new Model_driver_record_permonth();
					permmonth.per_oil_consume = _joresult_driverpermonth.getString("per_oil_consume");
					permmonth.total_cost = _joresult_driverpermonth.getString("total_cost");
					permmonth.run_mileage = _joresult_driverpermonth.getString("run_mileage");
					permmonth.run_duration = _joresult_driverpermonth.getString("run_duration");
					permmonth.year_month = _joresult_driverpermonth.getString("the_month");
					// Overwrites year_month with the month the server reports, so a later
					// packageProtocol() on this instance requests that month, and the success
					// callback passes it on.
					year_month = _joresult_driverpermonth.getString("the_month");
					array_driverpermonth.add(permmonth);
										
					JSONArray _joresult_driver = array_joResult.getJSONArray("driveRecords");
					if(_joresult_driver != null) {
						// The trips in this reply are collected into one list and appended as a
						// single element; for example, a reply with three trips adds one list of
						// size three.
						ArrayList<Model_driver_record> recordlist = new ArrayList<Model_driver_record>();
						for(int i=0;i<_joresult_driver.length();i++) {
							// All fifteen trip keys are required; a missing one throws after the
							// summary has already been added, and the failure callback fires.
							JSONObject _joresult_record = _joresult_driver.getJSONObject(i);
							Model_driver_record driverrecord = new Model_driver_record();
							driverrecord.per_oil_consume = _joresult_record.getString("per_oil_consume");
							driverrecord.flameout_time = _joresult_record.getString("flameout_time");
							driverrecord.ignition_time = _joresult_record.getString("ignition_time");
							driverrecord.total_cost = _joresult_record.getString("total_cost");
							driverrecord.begin_position = _joresult_record.getString("begin_position");
							driverrecord.vel_id = _joresult_record.getString("vel_id");
							driverrecord.end_position = _joresult_record.getString("end_position");
							driverrecord.gold_amount = _joresult_record.getString("gold_amount");
							driverrecord.run_mileage = _joresult_record.getString("run_mileage");
							driverrecord.run_duration = _joresult_record.getString("run_duration");
							driverrecord.drive_score = _joresult_record.getString("drive_score");
							driverrecord.id = _joresult_record.getString("id");
							driverrecord.run_remark = _joresult_record.getString("run_remark");
							driverrecord.begin_pos = _joresult_record.getString("begin_pos");
							driverrecord.end_pos = _joresult_record.getString("end_pos");
							
							recordlist.add(driverrecord);
						}
						array_driverrecord.add(recordlist);
					}
										
					delegate.getDriverRecordSuccess(array_driverpermonth, array_driverrecord, year_month);
				} else {
					String _error = _joData.getString("msg");
					delegate.getDriverRecordFailed(_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getDriverRecordFailed("网络请求失败！");
			}
		} else {
			delegate.getDriverRecordFailed("网络请求失败！");
		}
		// Always false; results reach the caller only through the delegate.
		return false;
	}

}
