/** Stand-in for the Alipay SDK's PayTask (a billing service, not served): it takes the order and answers
 * unpaid ("6001"); only a test's own call to payNext() makes the next order answer paid ("9000"). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean sPayNext;
	private static String sLastOrder;

	public PayTask(Activity activity) {
	}

	/** For tests: the next order is paid. */
	public static synchronized void payNext() {
		sPayNext = true;
	}

	/** For tests: the last order taken. */
	public static synchronized String lastOrder() {
		return sLastOrder;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			sLastOrder = orderInfo;
			boolean paid = sPayNext;
			sPayNext = false;
			return paid ? "9000" : "6001";
		}
	}
}
