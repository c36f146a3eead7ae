/*
 * Video picker over the public movies directory, queuing picked files as type 1.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.os.Environment;

public class Activity_atcar_video extends Activity_atcar_pick {
	public Activity_atcar_video() {
		super(Environment.DIRECTORY_MOVIES, 1, "选择视频");
	}
}
