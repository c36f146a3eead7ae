/*
 * Hosts two offline-map fragments, one per tab, and owns the offline map engine while the activity
 * lives. init creates and starts the engine with this activity as its listener, adds both
 * fragments to one container, then imports any offline packages already on storage. The tab
 * buttons show one fragment, hide the other and swap their text colours, while download progress
 * reported to the listener is copied into the lists held by the all-maps fragment.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.fragment.Fragment_all_offline_map;
import cn.fenvaza.dudu.common.fragment.Fragment_download_offline_map;
import cn.fenvaza.dudu.tools.MyLog;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

public class Activity_offline_map extends FragmentActivity implements View.OnClickListener,
		MKOfflineMapListener {

	private Button btn_all;
	private Button btn_download;
	private Fragment_all_offline_map all_offline_map;
	private Fragment_download_offline_map download_offline_map;
	/**
	 * Static, so it is reachable through the class; replaced on each onCreate and destroyed in
	 * onDestroy.
	 */
	public static MKOfflineMap mOffline = null;

	/**
	 * Reloads the fragment's data before notifying its adapter so the list redraws with the new
	 * contents; lAdapter must already be set or this throws a NullPointerException.
	 */
	public void refreshAllOfflineMap() {
		all_offline_map.InitData();
		all_offline_map.lAdapter.notifyDataSetChanged();
	}

	/**
	 * Same order as above, for the download fragment.
	 */
	public void refreshDownloadOfflineMap() {
		download_offline_map.initData();
		download_offline_map.lAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);

		init();
	}

	private void init() {

		mOffline = new MKOfflineMap();
		mOffline.init(this);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		btn_all = (Button) findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);

		all_offline_map = new Fragment_all_offline_map();
		download_offline_map = new Fragment_download_offline_map();

		// Both fragments go into the same container in a single commit; onClick then switches
		// which one is visible.
		this.getSupportFragmentManager().beginTransaction()
				.add(R.id.linear_fragment, all_offline_map, "all")
				.add(R.id.linear_fragment, download_offline_map, "download")
				.commit();

		importMapFromSDCard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the engine, and with it this activity as its listener.
		mOffline.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_all:
			getSupportFragmentManager().beginTransaction().show(all_offline_map)
					.hide(download_offline_map).commit();
			btn_all.setTextColor(getResources().getColor(R.color.white));
			btn_download.setTextColor(getResources().getColor(R.color.umeng_socialize_text_share_content));
			break;
		case R.id.btn_download:
			getSupportFragmentManager().beginTransaction().show(download_offline_map)
					.hide(all_offline_map).commit();
			btn_all.setTextColor(getResources().getColor(R.color.umeng_socialize_text_share_content));
			btn_download.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		// For a progress update, state is the city id passed to getUpdateInfo; the result is
		// ignored when it is null or when the fragment's lists do not exist yet.
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null && all_offline_map != null && all_offline_map.allMapList != null
					&& all_offline_map.localMapList != null) {
				// Copies position, update flag and ratio onto every entry with the matching city
				// id in both lists; the adapter is notified only when a match is found in
				// localMapList.
				for (MKOLUpdateElement e : all_offline_map.allMapList) {
					if (e.cityID == update.cityID) {
						e.geoPt = update.geoPt;
						e.update = update.update;
						e.ratio = update.ratio;
					}
				}

				for (MKOLUpdateElement e : all_offline_map.localMapList) {
					if (e.cityID == update.cityID) {
						e.geoPt = update.geoPt;
						e.update = update.update;
						e.ratio = update.ratio;
						all_offline_map.lAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			MyLog.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
	}

	public void importMapFromSDCard() {
		int num = mOffline.importOfflineData();
		String msg = "";
		// No toast is shown when nothing was imported; 3 imported packages, for example, give a
		// toast reporting the count 3.
		if (num == 0) {
			msg = "";
		} else {
			msg = String.format("成功导入 %d 个离线包，可以在地图管理查看", num);
		}
		if (!msg.equalsIgnoreCase("")) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
