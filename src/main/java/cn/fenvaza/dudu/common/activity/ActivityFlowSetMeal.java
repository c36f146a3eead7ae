/*
 * Shows a list of data-plan cards, lets the user pick one, pays for it, and then places the
 * purchase order. On start, init loads the card list over the network. The result comes back
 * through the protocol callbacks, which post codes to the handler, and the handler calls updateUI
 * to fill the adapter and select the first card. The submit button runs startPay, which hands the
 * chosen card to PayHelper. Only a success result from the payment runs sbumit, which sends the
 * purchase request, and its reply is shown as a toast.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvaza.dudu.R;
import cn.fenvaza.dudu.common.adapter.AdapterFlowSetMeal;
import cn.fenvaza.dudu.common.model.Model_bill;
import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.common.protocol.Protocol_buyNewPhoneCard;
import cn.fenvaza.dudu.common.protocol.Protocol_buyPhoneCard;
import cn.fenvaza.dudu.common.protocol.Protocol_getPhoneCardList;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.pay.alipay.PayHelper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

// 更改流量套餐
public class ActivityFlowSetMeal extends TitleBaseActivity implements Protocol_getPhoneCardList.Protocol_getPhoneCardListDelegate , Protocol_buyPhoneCard.Protocol_buyPhoneCardDelegate,PayHelper.PayResultListener, Protocol_buyNewPhoneCard.Protocol_buyNewPhoneCardDelegate{
	/**
	 * Payment helper built in init; its results come back through PaySuccess and PayFailed.
	 */
	private PayHelper mPay;
	@ViewInject(R.id.lv_flow_recharge)
	private ListView mListView;

	/**
	 * Cards from the last successful fetch; each entry's isCheck flag marks the selection, and the
	 * code keeps at most one flag set after each update or tap.
	 */
	private ArrayList<Model_phonecard> mPhonecard;
	private Model_bill model_bill = new Model_bill();
	AdapterFlowSetMeal mAdapter;
	/**
	 * Set to true only after a successful list fetch; startPay and sbumit both refuse to go on
	 * while it is false.
	 */
	private Boolean mHasCardList = false;



	@Override
	public int setContentContainer() {
		return R.layout.activity_flow_set_meal;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText(getResources().getString(
				R.string.activityFlow_tip_16));
		// The title-bar back button opens ActivityFlow and finishes this screen, the same as the
		// hardware back key in onKeyDown.
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityFlowSetMeal.this,
						ActivityFlow.class);
				startActivity(intent);
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}

	/**
	 * Codes that move network callback results onto the handler, which is created with the
	 * activity and so handles them on that activity's thread.
	 */
	static final int msg_getPhoneCardList_success = 0;
	static final int msg_getPhoneCardList_fail = 1;
	static final int msg_buyPhoneCard_success = 2;
	static final int msg_buyPhoneCard_fail = 3;

	/**
	 * Latest server messages; each callback writes its text here before posting, so the handler
	 * toasts the current text.
	 */
	String str_getPhoneCardList = "";
	String str_buyPhoneCard = "";

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msg_getPhoneCardList_success:
					mHasCardList = true;
					updateUI();
					break;
				case msg_getPhoneCardList_fail:
					mHasCardList = false;
					showToast(str_getPhoneCardList);
					break;
				case msg_buyPhoneCard_success:
					showToast(str_buyPhoneCard);
					break;
				case msg_buyPhoneCard_fail:
					showToast(str_buyPhoneCard);
					break;
			}
		}
	};

	/**
	 * Gives the new list to the adapter, then clears every flag and checks the first entry, so a
	 * freshly loaded list starts with one card selected; an empty list leaves nothing selected.
	 */
	private void updateUI() {
		mAdapter.setArrayParks(mPhonecard);
		mAdapter.notifyDataSetChanged();
		if (mPhonecard.size() > 0) {
			for (Model_phonecard IModel : mPhonecard) {
				IModel.isCheck = false;
			}
			mPhonecard.get(0).isCheck = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 确认订单
	 */
	void gotoActivityConfirmOrder() {
		Intent intent = new Intent(ActivityFlowSetMeal.this,
				ActivityConfirmOrder.class);
		intent.putExtra("id", model_bill.id);
		intent.putExtra("generate_time", model_bill.generate_time);
		intent.putExtra("serial_number", model_bill.serial_number);
		intent.putExtra("title", model_bill.title);
		intent.putExtra("count", model_bill.count);
		intent.putExtra("total_cost", model_bill.total_cost);
		startActivity(intent);
	}

	/**
	 * 获取流量充值套餐
	 *
	 * @param token
	 */
	private void getPhoneCardByNetWork(String token) {
		// With no connection the fetch is skipped and the flag is cleared, so paying stays blocked
		// until a list loads.
		if (getConnectNetState()) {
			showProgressDialog(R.string.activityFlow_tip_12);
			Protocol_getPhoneCardList _protocol = new Protocol_getPhoneCardList()
					.setDelete(ActivityFlowSetMeal.this);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
			mHasCardList = false;
		}
	}

	/**
	 * 提交订单
	 */
	void sbumit() {
		// Runs after a successful payment: finds the checked card (the last checked one if several
		// are) and sends a purchase request with the user's mobile number; an id of 0 is treated
		// as no selection.
		Model_phonecard IModel = null;
		int id = 0;
		if (mHasCardList) {
			for (Model_phonecard mIModel : mPhonecard) {
				if (mIModel.isCheck) {
					IModel = mIModel;
					id = IModel.id;
				}
			}
			if (id == 0) {
				showToast(R.string.activityFlow_tip_13);
				return;
			}
			if (getConnectNetState()) {
				showProgressDialog(R.string.activityFlow_tip_14);
				Protocol_buyNewPhoneCard _protocol = new Protocol_buyNewPhoneCard()
						.setDelete(this);
				_protocol.setData(model_bill, UserInfo.getInstance().user_mobile, id);
				new Network().send(_protocol, 1);
			} else {
				showToast(AppConstants.net_connect_tip);
			}
		} else {
			showToast(R.string.activityFlow_tip_18);
		}
	}

	/**
	 * 网络回调
	 */
	public void getPhoneCardListFailed(String message) {
		dissmissProgress();
		str_getPhoneCardList = message;
		handler.sendEmptyMessage(msg_getPhoneCardList_fail);
	}
	public void getPhoneCardListSuccess(ArrayList<Model_phonecard> mPhoneCard) {
		dissmissProgress();
		mPhonecard = mPhoneCard;
		handler.sendEmptyMessage(msg_getPhoneCardList_success);
	}
	public void buyPhoneCardFailed(String message) {
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_fail);
	}


	public void buyPhoneCardSuccess(String message) {
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_success);
	}

	void init() {
		// The adapter is attached before the fetch starts, so the list stays empty until updateUI
		// fills it.
		mAdapter = new AdapterFlowSetMeal().setParent(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clears every flag before checking the tapped row, which keeps the selection to a
				// single card.
				for (Model_phonecard IModel : mPhonecard) {
					IModel.isCheck = false;
				}
				Model_phonecard mModelphonecard = mPhonecard.get(position);
				mModelphonecard.isCheck = true;
				mAdapter.notifyDataSetChanged();
			}
		});
		getPhoneCardByNetWork(UserInfo.getInstance().token);
		mPay = new PayHelper(this);
		mPay.setPayListener(this);
	}

	// 交易缴费
	@OnClick({ R.id.btn_flow_order_submit })
	public void itemOnClick(View view) {
		startPay();
	}



	@Override
	public void PaySuccess(String result) {
		// Only the exact success text moves on to sbumit; any other result is just shown, and no
		// order is sent.
		if(result.equals("支付成功")){
			sbumit();
		}else{
			Toast.makeText(ActivityFlowSetMeal.this, result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void PayFailed(String result) {
		Toast.makeText(ActivityFlowSetMeal.this, "购买失败", Toast.LENGTH_SHORT)
				.show();
	}
	/**
	 * Applies the same selection and network checks as sbumit, then builds a payment title from
	 * the chosen card and starts the payment.
	 */
	private void startPay() {
		Model_phonecard IModel = null;
		Model_phonecard choseCard = null;
		String result_title = "";
		int id = 0;
		if (mHasCardList) {
			for (Model_phonecard mIModel : mPhonecard) {
				if (mIModel.isCheck) {
					IModel = mIModel;
					id = IModel.id;
					choseCard = IModel;
				}
			}
			if (id == 0) {
				showToast(R.string.activityFlow_tip_13);
				return;
			}
			if (getConnectNetState()) {

				// For a title "X/100M Y", index1 is 1 and index2 is 5, so the pay title is "X"
				// plus " Y", which gives "X Y".
				if(choseCard.title.contains("/")){
					int index1 = choseCard.title.indexOf("/");
					int index2 = 0;
					// M is searched for before G; when neither is present, index2 stays 0 and the
					// kept tail starts at index 1.
					if(choseCard.title.contains("M")){
						index2 = choseCard.title.lastIndexOf("M");
					}else if(choseCard.title.contains("G")){
						index2 = choseCard.title.lastIndexOf("G");
					}

					result_title = choseCard.title.subSequence(0, index1)+ choseCard.title.subSequence(index2+1,choseCard.title.length()).toString() ;

					// The description joins a fixed label with the card's validity text, and the
					// price is passed in string form.
					mPay.pay(result_title,"星星全国流量包  有效期："+choseCard.valid_duration,
							String.valueOf(choseCard.price));
				}else{
					mPay.pay(choseCard.title,"星星全国流量包  有效期："+choseCard.valid_duration,
							String.valueOf(choseCard.price));
				}
			} else {
				showToast(AppConstants.net_connect_tip);
			}
		} else {
			showToast(R.string.activityFlow_tip_18);
		}

	}

	/**
	 * The handler shows the same toast for both buy codes, so the user sees the server message
	 * from either callback.
	 */
	@Override
	public void buyNewPhoneCardSuccess(String message) {
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_fail);
	}

	@Override
	public void buyNewPhoneCardFailed(String message) {
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_success);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Only the first back-key event is handled, and it returns to ActivityFlow; repeats and
		// other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			Intent intent = new Intent(ActivityFlowSetMeal.this,
					ActivityFlow.class);
			startActivity(intent);
			finish();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
