package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 确认订单
 */
public class ActivityConfirmOrder extends Activity {
}
