/*
 * Car record with string fields starting empty; isBand starts at "0".
 */
package cn.fenvaza.dudu.common.model;

public class Model_car {
	public String devNo = "";// 车机号（OBD）
	public String card = "";// 车牌号
	public String isBand = "0";// 是否绑定车机
	public String id = "";
	public String velMobile = "";
	public String vel_brand = "";
}
