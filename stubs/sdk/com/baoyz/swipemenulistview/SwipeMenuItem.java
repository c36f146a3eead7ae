/** Stand-in for the SwipeMenuListView library's SwipeMenuItem (not served): one button of a row's menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	final Context context;
	int width, titleColor, titleSize;
	String title;
	Drawable background;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	/** in sp */
	public void setTitleSize(int size) {
		titleSize = size;
	}
}
