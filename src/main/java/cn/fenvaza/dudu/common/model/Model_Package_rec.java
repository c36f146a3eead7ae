/*
 * Plain holder of one package offer, with every field a string that stays null until whoever fills
 * it assigns it.
 */
package cn.fenvaza.dudu.common.model;

public class Model_Package_rec {
	public String id;
	public String name;
	public String fluxAmount;
	public String callAmount;
	public String smsAmount;
	public String validDays;
	public String originalPrice;
	public String discountPrice;
	public String beginDate;
	public String endDate;
	public String packageDesp;
}
