/*
 * For action msg_action_location_position, reads the Model_location extra "location", copies its
 * lat and lon into the shared AppConstants fields, then passes the model to the delegate's
 * refreshLocation_position. Other actions are ignored, and nothing here calls
 * refreshLocation_address.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.tools.AppConstants;

/**
 * 接收手机定位广播（msg_action_location_position，extra "location" 为 Model_location），
 * 记录最近一次定位并通知页面刷新
 */
public class LocationReceiver extends BroadcastReceiver {
	public interface Interface_location {
		public void refreshLocation_address(Model_location model);

		public void refreshLocation_position(Model_location model);
	}

	Interface_location delegate;

	public LocationReceiver(Interface_location delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("msg_action_location_position".equals(intent.getAction())) {
			Model_location model = (Model_location) intent.getSerializableExtra("location");
			// A missing extra leaves AppConstants unchanged, but the delegate is still called,
			// with null.
			if (model != null) {
				AppConstants.lat = model.lat;
				AppConstants.lon = model.lon;
			}
			delegate.refreshLocation_position(model);
		}
	}
}
