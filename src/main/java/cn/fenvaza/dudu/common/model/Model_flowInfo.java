/*
 * SIM card state: total and remaining traffic are floats starting at 0; the other values are
 * strings.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 车机流量卡信息
 */
public class Model_flowInfo {
	public String sim_active_time = "";
	public String sim_valid_time = "";
	public float total_traffic = 0f;
	public float remain_traffic = 0f;
	public String remain_phone_bill = "";
	public String remain_call_time = "";
	public String remain_sms = "";
}
