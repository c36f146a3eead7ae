package cn.fenvaza.dudu.common.model;

public class Model_driver_record_permonth {
	public String per_oil_consume;//百公里平均油耗
	public String year_month;//月份
	public String total_cost;//单位时间内总油耗
	public String run_mileage;//总里程
	public String run_duration;//总时长
}
