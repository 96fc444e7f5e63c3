package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's factory: no WeChat app here. createWXAPI returns a handle that
 * records every request it is sent and answers a PayReq the way the pay flow returns to the app:
 * it starts the app's <package>.wxapi.WXPayEntryActivity with an Intent carrying the answer, which
 * that activity hands to IWXAPI.handleIntent. The answer is unpaid (errCode -1) unless a test
 * called setPayAnswer.
 */
public final class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.ERR_CODE";

	private static int payAnswer = -1;
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	/** context is where a PayReq's answer is started from (the app pays from activities). */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the SDK, which hands the request to the WeChat app, this only adds it to
				// the static list shared by every handle. A share request therefore never gets an
				// answer.
				sentRequests.add(req);
				if (req instanceof PayReq) {
					String pkg = context.getPackageName();
					context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
							.putExtra(EXTRA_ERR_CODE, payAnswer));
				}
				return true;
			}
		};
	}

	/**
	 * For tests only: the errCode the next PayReq answers are given (0 paid, -2 cancelled, ...).
	 */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	/** For tests only: every request sent through any handle (share and pay), oldest first. */
	public static List<BaseReq> getSentRequests() {
		return sentRequests;
	}

	/** For tests only: forgets the sent requests and restores the unpaid answer. */
	public static void reset() {
		sentRequests.clear();
		payAnswer = -1;
	}
}
