/*
 * One exam item; Fragment_CarExamReport shows the name with the result, and each value followed by
 * its unit.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 车辆检测报告项
 */
public class Model_carExamReport {
	public String name = "";
	public String value_exam = "";
	public String result = "";
	public String value_reference = "";
	public String unit = "";
}
