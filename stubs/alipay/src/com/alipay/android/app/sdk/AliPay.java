/* Stand-in for the Alipay SDK (a billing service, not reachable here): pay() answers "not paid" in Alipay's result format. */
package com.alipay.android.app.sdk;

import java.util.concurrent.atomic.AtomicReference;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** Answer of a user who leaves the pay screen without paying. */
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static final AtomicReference<String> nextAnswer = new AtomicReference<String>();

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the real SDK while "paying" and returns the result string; without a test answer it is unpaid. */
	public String pay(String orderInfo) {
		// orderInfo is ignored, unlike the real SDK, which pays that order; a set answer serves
		// one call.
		String answer = nextAnswer.getAndSet(null);
		return answer != null ? answer : UNPAID;
	}

	/** For tests only: the next pay() call (one call) returns this answer, e.g. "resultStatus={9000};memo={};result={}". */
	public static void setNextAnswerForTest(String answer) {
		nextAnswer.set(answer);
	}
}
