/*
 * Wraps the raw map from a payment call and keeps only its resultStatus entry, which is null when
 * the map has no such key.
 */
package com.galsavia.betbuser.alipay;

import java.util.Map;

/**
 * Result of an Alipay payment as returned by PayTask.payV2. resultStatus "9000" means paid,
 * "8000" still being confirmed, "6001" cancelled by the user.
 */
public class PayResult {
	private final String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
