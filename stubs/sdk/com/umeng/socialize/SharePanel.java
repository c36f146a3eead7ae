package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the Umeng social SDK's share panel (not served; the real one hands the content to
 * social apps): a dialog showing the title, the text and the image to share.
 */
public class SharePanel {
	private final Activity activity;
	private String title = "", text = "";
	private Bitmap image;

	public SharePanel(Activity activity) {
		this.activity = activity;
	}

	public SharePanel setTitle(String title) {
		this.title = title;
		return this;
	}

	public SharePanel setText(String text) {
		this.text = text;
		return this;
	}

	public SharePanel setImage(Bitmap image) {
		this.image = image;
		return this;
	}

	public AlertDialog open() {
		ImageView iv = new ImageView(activity);
		iv.setAdjustViewBounds(true);
		iv.setImageBitmap(image);
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setView(iv)
				.setNegativeButton("取消", null).show();
	}
}
