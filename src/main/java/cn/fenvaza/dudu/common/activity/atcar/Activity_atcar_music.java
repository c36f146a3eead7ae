/*
 * Music picker that scans the public music directory and queues picks as type 0.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.os.Environment;

public class Activity_atcar_music extends Activity_atcar_pick {
	public Activity_atcar_music() {
		super(Environment.DIRECTORY_MUSIC, 0, "选择音乐");
	}
}
