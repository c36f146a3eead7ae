package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 添加好友
 */
public class ActivityAddFriends extends Activity {
}
