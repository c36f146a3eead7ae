/*
 * Shows the offline maps already on the device or being downloaded, using the shared
 * OfflineMapAdapter over a private list filled from getAllUpdateInfo.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.activity.Activity_offline_map;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.util.ArrayList;

/**
 * 下载管理：已下载和正在下载的离线地图
 */
public class Fragment_download_offline_map extends Fragment {
	private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	public Fragment_all_offline_map.OfflineMapAdapter lAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_offline_map_list, container, false);
		initData();
		lAdapter = new Fragment_all_offline_map.OfflineMapAdapter(getActivity(), localMapList);
		listView.setAdapter(lAdapter);
		return listView;
	}

	/**
	 * Refills the same list instance the adapter holds, so a caller can rerun it and then notify
	 * lAdapter to refresh the rows.
	 */
	public void initData() {
		localMapList.clear();
		localMapList.addAll(Activity_offline_map.mOffline.getAllUpdateInfo());
	}
}
