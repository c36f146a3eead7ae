/*
 * Fence circle given by center longitude, latitude and an int radius, with name and config
 * strings.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 电子围栏
 */
public class Model_ranges {
	public String id = "";
	public String name = "";
	public double center_lon = 0d;
	public double center_lat = 0d;
	public int radius = 0;
	public String elec_config = "";
}
