package cn.fenvaza.dudu.common.activity.atcar.filemanage;

import android.app.Activity;

/**
 * 文件管理
 */
public class Activity_atcar_filemanage extends Activity {
}
