package cn.fenvaza.dudu.common.activity;

import android.app.Activity;

/**
 * 轨迹回放
 */
public class Activity_track_playback extends Activity {
}
