/*
 * Opens a share panel on the given activity, filled with the title, text and bitmap in one chained
 * call.
 */
package cn.fenvaza.dudu.sina.sso;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.SharePanel;

/** 友盟分享：打开分享面板，分享标题、文字和图片 */
public class UMShare {
	public static void ShareUMData(Activity activity, Bitmap bitmap, String title, String text) {
		new SharePanel(activity).setTitle(title).setText(text).setImage(bitmap).open();
	}
}
