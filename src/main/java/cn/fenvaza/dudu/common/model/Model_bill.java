/*
 * Order held as strings; Protocol_buyNewPhoneCard fills all six fields from its response data.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 订单
 */
public class Model_bill {
	public String id = "";
	public String generate_time = "";
	public String serial_number = "";
	public String title = "";
	public String count = "";
	public String total_cost = "";
}
