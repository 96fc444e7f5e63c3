package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task: no Alipay app or billing service here. payV2 (called
 * on a worker thread) returns at once with the result map the app parses (keys resultStatus,
 * memo, result); the answer is unpaid ("6001", cancelled) unless a test called setAnswer.
 */
public class PayTask {

	private static final Map<String, String> answer = new HashMap<String, String>();

	static {
		reset();
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order string; the result map has resultStatus ("9000" paid, "8000"
	 * pending, "6001" cancelled, ...), memo and result.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// orderInfo and showLoading are ignored; the real task submits the order and may show a
		// loading dialog.
		return new HashMap<String, String>(answer);
	}

	/**
	 * For tests only: the answer later payV2 calls give (e.g. "9000", "", "..." for paid).
	 */
	public static void setAnswer(String resultStatus, String memo, String result) {
		answer.put("resultStatus", resultStatus);
		answer.put("memo", memo);
		answer.put("result", result);
	}

	/** For tests only: restores the unpaid answer. */
	public static void reset() {
		setAnswer("6001", "no payment service", "");
	}
}
