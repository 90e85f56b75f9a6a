package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask). Billing: every payment answers
 * unpaid (resultStatus 6001, cancelled by the user), unless a test has called setNextPaid, which
 * makes only the next answer paid (resultStatus 9000).
 */
public class PayTask {

	private static boolean sNextPaid;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the next pay call answers paid.
	 */
	public static synchronized void setNextPaid() {
		sNextPaid = true;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			if (sNextPaid) {
				sNextPaid = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
