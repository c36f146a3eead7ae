/*
 * Fetches the condition index for UserInfo's active car and fills three text views: score, car
 * description with last GPS time, and per-type fault counts. A request first checks connectivity
 * and opens a progress dialog, then the protocol fills model_data. The delegate callbacks only
 * post messages to _handler, which dismisses the dialog and updates the views or shows the error.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarConditionIndex;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

/**
 * 车况分析：当前车辆的车况指数、车辆信息和各类故障个数
 */
public class Fragment_vehicleAnalysis extends mYBaseFragment implements
		Protocol_getCarConditionIndex.Protocol_getCarConditionIndexDelegate {
	static final int msg_success = 1;
	static final int msg_fail = 2;

	private TextView tv_score, tv_car, tv_faults;
	/**
	 * One model reused for every request; it is cleared and handed to the protocol before each
	 * send, and the success branch reads it back.
	 */
	private Model_car_condition_index model_data = new Model_car_condition_index();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vehicle_analysis, container, false);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		tv_car = (TextView) view.findViewById(R.id.tv_car);
		tv_faults = (TextView) view.findViewById(R.id.tv_faults);
		getCarConditionIndex();
		return view;
	}

	void getCarConditionIndex() {
		if (getConnectNetState()) {
			showProgressDialog("正在获取车况…");
			model_data.clear();
			Protocol_getCarConditionIndex _protocol = new Protocol_getCarConditionIndex().setDelegate(this);
			// The car id is read when the request is built, so switching cars needs a new request.
			_protocol.setData(model_data, UserInfo.getInstance().active_car_id);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void getCarConditionIndexSuccess() {
		_handler.sendEmptyMessage(msg_success);
	}

	@Override
	public void getCarConditionIndexFailed(String error) {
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
				tv_score.setText("车况指数：" + model_data.vel_condi_score);
				// Brand, model and plate number go on the first line and the last GPS time on the
				// second.
				tv_car.setText(model_data.vel_brand + " " + model_data.vel_model + "  " + model_data.vel_carno
						+ "\n最近上报：" + model_data.last_gps_time);
				StringBuilder faults = new StringBuilder();
				for (Model_car_condition_index.Model_total total : model_data.array_model_total) {
					// Example: totals 发动机/2 and 电池/1 give two lines that each end in a newline,
					// and trim drops the last newline. No totals leaves the builder empty, and
					// 未发现故障 is shown instead.
					faults.append(total.fault_type).append("：").append(total.fault_count).append(" 个故障\n");
				}
				tv_faults.setText(faults.length() == 0 ? "未发现故障" : faults.toString().trim());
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
