package cn.fenvaza.dudu.common.activity.driverrecord;

import android.app.Activity;

/**
 * 行程详情
 */
public class Activity_driving_record_detail extends Activity {
}
