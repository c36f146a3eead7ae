/*
 * Lists every city offered by the static offline map object on Activity_offline_map and starts a
 * download on tap. InitData copies the city list and local update info into this fragment's lists.
 * The adapter shares allMapList, so rerunning InitData and notifying the adapter refreshes the
 * rows. Each adapter change also refreshes the download tab through the activity, and the nested
 * OfflineMapAdapter also serves Fragment_download_offline_map.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.activity.Activity_offline_map;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.util.ArrayList;

/**
 * 城市列表：所有可下载的离线地图，点击开始下载
 */
public class Fragment_all_offline_map extends Fragment {
	public ArrayList<MKOLUpdateElement> allMapList = new ArrayList<MKOLUpdateElement>();
	public ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	public OfflineMapAdapter lAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_offline_map_list, container, false);
		// The cast requires the host activity to be Activity_offline_map.
		final Activity_offline_map activity = (Activity_offline_map) getActivity();
		InitData();
		lAdapter = new OfflineMapAdapter(activity, allMapList);
		// 城市列表有变化（新下载、下载进度）时，下载管理一并刷新
		lAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs on every notifyDataSetChanged of lAdapter.
				activity.refreshDownloadOfflineMap();
			}
		});
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a start that returns true refreshes the list; a false return leaves it as
				// it is.
				if (Activity_offline_map.mOffline.start(allMapList.get(position).cityID)) {
					activity.refreshAllOfflineMap();
				}
			}
		});
		return listView;
	}

	public void InitData() {
		// Clearing before adding keeps the list instance the adapter holds, and stops entries from
		// piling up on repeated calls.
		allMapList.clear();
		allMapList.addAll(Activity_offline_map.mOffline.getOfflineCityList());
		localMapList.clear();
		localMapList.addAll(Activity_offline_map.mOffline.getAllUpdateInfo());
	}

	/** 离线地图列表：城市名，大小和下载状态 */
	public static class OfflineMapAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MKOLUpdateElement> list;

		public OfflineMapAdapter(Context context, ArrayList<MKOLUpdateElement> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			MKOLUpdateElement e = list.get(position);
			// A ratio of 100 reads as downloaded, 1 to 99 as downloading with its percent, 0 or
			// below as not downloaded.
			String state = e.ratio == 100 ? "已下载" : e.ratio > 0 ? "下载中 " + e.ratio + "%" : "未下载";
			((TextView) convertView.findViewById(android.R.id.text1)).setText(e.cityName);
			((TextView) convertView.findViewById(android.R.id.text2)).setText((e.size >> 20) + "M　" + state);
			return convertView;
		}
	}
}
