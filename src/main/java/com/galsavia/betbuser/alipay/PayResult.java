package com.galsavia.betbuser.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of an Alipay payment as returned by PayTask.payV2. resultStatus "9000" means paid,
 * "8000" still being confirmed, "6001" cancelled by the user; result is the signed payment
 * result text and memo a message to show. Missing keys read as null.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			String key = entry.getKey();
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = entry.getValue();
			} else if (TextUtils.equals(key, "result")) {
				result = entry.getValue();
			} else if (TextUtils.equals(key, "memo")) {
				memo = entry.getValue();
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
