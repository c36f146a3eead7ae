/*
 * Holds app-wide constants: the no-network toast text and the phone's last known coordinates.
 */
package cn.fenvaza.dudu.tools;

public class AppConstants {
	public static final String net_connect_tip = "网络连接不可用，请检查网络设置";

	/** 手机最近一次定位（0 表示尚未定位） */
	public static double lon = 0;
	public static double lat = 0;
}
