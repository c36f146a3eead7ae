/*
 * Loads the car exam report and shows it as a two-line list. onCreateView starts the request; the
 * protocol fills array_data and reports through the delegate methods, which only post a message to
 * _handler, and the handler builds the list or shows the error. The progress dialog opened before
 * sending is dismissed first on either message.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.Model_carExamReport;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarExamReport;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测报告：当前车辆的检测项（名称、检测值、参考值、单位、结果）
 */
public class Fragment_CarExamReport extends mYBaseFragment implements
		Protocol_getCarExamReport.Protocol_getCarExamReportDelegate {
	static final int msg_success = 1;
	static final int msg_fail = 2;

	private ListView lv_exam;
	private ArrayList<Model_carExamReport> array_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_car_exam_report, container, false);
		lv_exam = (ListView) view.findViewById(R.id.lv_exam);
		getCarExamReport();
		return view;
	}

	void getCarExamReport() {
		if (getConnectNetState()) {
			showProgressDialog("正在获取检测报告…");
			// A fresh list for each request, so old and new items never mix; the success branch
			// reads this same list.
			array_data = new ArrayList<Model_carExamReport>();
			Protocol_getCarExamReport _protocol = new Protocol_getCarExamReport().setDelete(this);
			// 日期为空：取最近一次的检测报告
			_protocol.setData(array_data, "");
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void getCarExamReportSuccess() {
		// Posting to _handler moves all view work onto the thread that created the handler.
		_handler.sendEmptyMessage(msg_success);
	}

	@Override
	public void getCarExamReportFailed(String error) {
		// The error text travels in msg.obj.
		_handler.sendMessage(_handler.obtainMessage(msg_fail, error));
	}

	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgressDialog();
			// The dialog is dismissed even when the fragment is detached, but views are only
			// touched while it is attached.
			if (getActivity() == null) return;
			switch (msg.what) {
			case msg_success:
				ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Model_carExamReport model : array_data) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", model.name + "：" + model.result);
					row.put("detail", "检测值 " + model.value_exam + model.unit + "　参考值 " + model.value_reference + model.unit);
					rows.add(row);
				}
				lv_exam.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
						new String[] { "title", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				break;
			case msg_fail:
				showToast((String) msg.obj);
				// The same error text is also handed to Network.IsLoginOut with the activity.
				Network.IsLoginOut((String) msg.obj, getActivity());
				break;
			}
		}
	};
}
