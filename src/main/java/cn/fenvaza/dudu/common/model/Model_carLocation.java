/*
 * Plain holder of one GPS position report; the numeric fields start at zero and the time string at
 * "".
 */
package cn.fenvaza.dudu.common.model;

public class Model_carLocation {
	public String gps_time = "";
	public double gps_speed = 0d;
	public double gps_mileage = 0d;
	public double lon = 0d;
	public double lat = 0d;
	public double fact_lon = 0d;
	public double fact_lat = 0d;
	public int direction = 0;
	public double altitude = 0;
}
