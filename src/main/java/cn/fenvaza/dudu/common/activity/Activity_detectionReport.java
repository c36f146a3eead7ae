package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 检测报告
 */
public class Activity_detectionReport extends Activity {
}
