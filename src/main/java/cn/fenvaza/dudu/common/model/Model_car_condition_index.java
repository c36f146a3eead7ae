/*
 * Holds one car-condition result: summary strings, fault counts per type and fault details grouped
 * by fault type. The parser appends into both collections, and clear() empties them without
 * resetting the strings.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Model_car_condition_index {
	public String vel_condi_score;
	public String vel_brand;
	public String vel_model;
	public String vel_carno;
	public String last_gps_time;// 最近一次上报数据时间
	public ArrayList<Model_total> array_model_total = new ArrayList<Model_total>();
	/**
	 * Keyed by fault type; each list keeps the details in the order they arrived.
	 */
	public HashMap<String, ArrayList<Model_data>> map_model_data = new HashMap<String, ArrayList<Model_data>>();

	public void clear() {
		array_model_total.clear();
		map_model_data.clear();
	}

	public class Model_total {
		public String fault_count;// 故障类型个数
		public String fault_type;// 故障警告类型
	}

	public class Model_data {
		public String gps_time;
		public String fault_code;
		public String fault_definition_cn;
		public String fault_definition_en;
		public String category;
		public String fault_information;
	}
}
