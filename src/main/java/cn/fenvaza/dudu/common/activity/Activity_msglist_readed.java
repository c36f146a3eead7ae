package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 已读消息
 */
public class Activity_msglist_readed extends Activity {
}
