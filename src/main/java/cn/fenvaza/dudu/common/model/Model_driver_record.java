/*
 * Serializable trip record whose fields are all strings left null until set, so numeric values
 * such as run_duration in seconds or run_mileage arrive as text for readers to parse.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 单次行程记录
 */
public class Model_driver_record implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String vel_id;
	public String ignition_time;// 点火时间
	public String flameout_time;// 熄火时间
	public String run_duration;// 行驶时长（秒）
	public String run_mileage;// 行驶里程
	public String per_oil_consume;// 百公里油耗
	public String total_cost;// 花费
	public String gold_amount;
	public String drive_score;// 驾驶评分
	public String run_remark;
	public String begin_position;
	public String end_position;
	public String begin_pos;
	public String end_pos;
}
