package cn.fenvaza.dudu.common.model;

/**
 * 保养记录
 */
public class Model_maintenance_record {
}
