package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 流量查询
 */
public class ActivityFlow extends Activity {
}
