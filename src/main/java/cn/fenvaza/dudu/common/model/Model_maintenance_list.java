/*
 * Groups one date's maintenance data, holding per-type totals and the records themselves; clear()
 * resets the date to "" and empties both lists so the object can be refilled.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

/**
 * 保养列表项目实体类
 *
 */
public class Model_maintenance_list {
	public String date = "";
	public ArrayList<Model_total> array_model_total = new ArrayList<Model_total>();
	public ArrayList<Model_maintenance_record> array_model_record = new ArrayList<Model_maintenance_record>();

	public void clear() {
		date = "";
		array_model_total.clear();
		array_model_record.clear();
	}

	public class Model_total {
		public String type;// 分类
		public String count;// 分类分组总数
	}
}
