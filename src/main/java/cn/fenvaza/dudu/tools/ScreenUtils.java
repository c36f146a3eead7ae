/*
 * Caches the default display's width in pixels and its horizontal dpi in static fields; until
 * initScreenProperties has run, both getters return 0.
 */
package cn.fenvaza.dudu.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/** 屏幕宽度与每英寸像素数（先调用initScreenProperties） */
public class ScreenUtils {
	private static int screenWidth;
	private static float xdpi;

	public static void initScreenProperties(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		xdpi = dm.xdpi;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static float getXdpi() {
		return xdpi;
	}
}
