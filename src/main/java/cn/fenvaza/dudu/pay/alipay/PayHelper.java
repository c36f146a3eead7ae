/*
 * pay runs PayTask on a new thread because the call blocks until the payment finishes. It then
 * posts the result to the main looper, so listener calls happen on the UI thread. A listener must
 * be set before pay is called.
 */
package cn.fenvaza.dudu.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

// 支付宝支付：在后台线程下单并等待支付结果，回到主线程通知
public class PayHelper {
	public interface PayResultListener {
		public void PaySuccess(String result);

		public void PayFailed(String result);
	}

	static final String RESULT_PAID = "9000";
	private Activity mActivity;
	private PayResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PayHelper(Activity activity) {
		mActivity = activity;
	}

	public void setPayListener(PayResultListener listener) {
		mListener = listener;
	}

	public void pay(String subject, String body, String price) {
		// Fields are joined exactly as given, with no encoding: subject A, body B and price 0.01
		// give subject=A&body=B&total_fee=0.01.
		final String orderInfo = "subject=" + subject + "&body=" + body + "&total_fee=" + price;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String status = new PayTask(mActivity).pay(orderInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only a status equal to RESULT_PAID counts as success. Any other value,
						// including null, goes to PayFailed.
						if (RESULT_PAID.equals(status)) {
							mListener.PaySuccess("支付成功");
						} else {
							mListener.PayFailed("支付失败");
						}
					}
				});
			}
		}).start();
	}
}
