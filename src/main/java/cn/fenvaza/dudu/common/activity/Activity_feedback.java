package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 意见反馈
 */
public class Activity_feedback extends Activity {
}
