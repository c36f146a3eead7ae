package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class Model_totalrunrec implements Serializable {
	public String driveCount;//总驾驶次数
	public String driveScore;//驾驶分数
	public String perOilConsume;//百公里平均油耗
	public String totalCost;//总耗油
	public String runMileage;//总里程
	public String totalMileage;//车辆总里程
}
