package cn.fenvaza.dudu.common.model;

/**
 * @describe 保养项目列表项实体类
 *
 */
public class Model_maintenance_item {
	public String id = "";// 保养项目id
	public String name = "";// 保养项目名称
	public String type = "";// 保养项目类型
}
