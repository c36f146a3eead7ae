/*
 * Serializable record of one vehicle's details, so whole instances can go wherever Java
 * serialization is used; every string field starts as "" rather than null, and is_bind starts as
 * "0".
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class ModelCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String vehicle_brand = "";
	public String vel_model = "";
	public String vel_type = "";
	public int emissions = 0;
	public String transmission_type = "";
	public String plate_number = "";
	public String VIN = "";
	public String fuel_type = "";
	public String purchase_date = "";
	public String initial_mileage = "";
	public String inspection_date = "";
	public String insurance_date = "";
	public String brand_logo = "";
	public String dev_no = "";
	public String is_bind = "0";
}
