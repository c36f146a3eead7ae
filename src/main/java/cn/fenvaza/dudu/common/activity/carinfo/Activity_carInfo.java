package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.Activity;

/**
 * 车辆信息
 */
public class Activity_carInfo extends Activity {
}
