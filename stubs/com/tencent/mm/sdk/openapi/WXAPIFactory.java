package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's factory: no WeChat app here. createWXAPI returns a handle that
 * records every request it is sent and answers a PayReq the way the pay flow returns to the app:
 * it starts the app's <package>.wxapi.WXPayEntryActivity with an Intent carrying the answer, which
 * that activity hands to IWXAPI.handleIntent. The answer is unpaid (errCode -1) unless a test
 * called setPayAnswer.
 */
public final class WXAPIFactory {

	/** Answer for a PayReq when no test has set one: -1, general error (nothing was paid). */
	public static final int DEFAULT_PAY_ANSWER = -1;

	private static volatile int payAnswer = DEFAULT_PAY_ANSWER;
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	/** appId may be null (the application registers it afterwards). */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context, appId);
	}

	/**
	 * For tests only: the errCode the next PayReq answers are given (0 paid, -2 cancelled, ...).
	 */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	/** The errCode PayReq answers are given now. */
	public static int getPayAnswer() {
		return payAnswer;
	}

	/** Every request sent through any handle (share and pay), oldest first; a copy. */
	public static List<BaseReq> getSentRequests() {
		synchronized (sentRequests) {
			return new ArrayList<BaseReq>(sentRequests);
		}
	}

	/** For tests only: forgets the sent requests and restores the unpaid answer. */
	public static void reset() {
		synchronized (sentRequests) {
			sentRequests.clear();
		}
		payAnswer = DEFAULT_PAY_ANSWER;
	}

	static void record(BaseReq req) {
		synchronized (sentRequests) {
			sentRequests.add(req);
		}
	}
}
