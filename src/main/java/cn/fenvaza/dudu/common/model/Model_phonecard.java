/*
 * Plain holder of one card offer; every field starts at false, zero or "" until assigned.
 */
package cn.fenvaza.dudu.common.model;

public class Model_phonecard {
	public boolean isCheck = false;
	public int id = 0;
	public String title = "";//名称
	public float traffic = 0f;//流量（单位：M）
	public float original_price = 0f;//原价
	public float price = 0f;//现价
	public float valid_duration = 0f;//有效期（单位：月）
}
