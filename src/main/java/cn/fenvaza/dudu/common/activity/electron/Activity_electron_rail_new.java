package cn.fenvaza.dudu.common.activity.electron;

import android.app.Activity;

/**
 * 电子围栏
 */
public class Activity_electron_rail_new extends Activity {
}
