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

	/** Unpaid answer given when no test has set one. */
	public static final String DEFAULT_RESULT_STATUS = "6001";
	private static final String DEFAULT_MEMO = "no payment service";

	private static volatile String answerStatus = DEFAULT_RESULT_STATUS;
	private static volatile String answerMemo = DEFAULT_MEMO;
	private static volatile String answerResult = "";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays the signed order string; the result map has resultStatus ("9000" paid, "8000"
	 * pending, "6001" cancelled, ...), memo and result.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", answerStatus);
		result.put("memo", answerMemo);
		result.put("result", answerResult);
		return result;
	}

	/**
	 * For tests only: the answer later payV2 calls give (e.g. "9000", "", "..." for paid).
	 */
	public static void setAnswer(String resultStatus, String memo, String result) {
		answerStatus = resultStatus;
		answerMemo = memo;
		answerResult = result;
	}

	/** For tests only: restores the unpaid answer. */
	public static void reset() {
		setAnswer(DEFAULT_RESULT_STATUS, DEFAULT_MEMO, "");
	}
}
