/*
 * Serializable so it can travel in an Intent extra; LocationReceiver copies lat and lon into
 * AppConstants.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/** 手机定位结果 */
public class Model_location implements Serializable {
	private static final long serialVersionUID = 1L;
	public double lat = 0;
	public double lon = 0;
	public float bearing = 0;
	public String address = "";
}
