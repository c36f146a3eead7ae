package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

/**
 * Stand-in for the Baidu map SDK's MapView (not served; the real one is a tile renderer, not rebuilt here):
 * a FrameLayout holding a plain map surface (child 0), the logo (child 1) and the zoom controls (child 2).
 */
public class MapView extends FrameLayout {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		View surface = new View(context);
		surface.setBackgroundColor(0xFFE8E4D8);
		addView(surface);
		TextView logo = new TextView(context);
		logo.setText("Baidu");
		logo.setTextColor(Color.BLUE);
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		addView(new ZoomControls(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
