/*
 * Picture picker over the public pictures directory, queuing picked files as type 2.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.os.Environment;

public class Activity_atcar_picture extends Activity_atcar_pick {
	public Activity_atcar_picture() {
		super(Environment.DIRECTORY_PICTURES, 2, "选择图片");
	}
}
