package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The IWXAPI handed out by the stand-in WXAPIFactory: no WeChat app here. Requests are recorded;
 * a PayReq is answered at once by starting the app's wxapi.WXPayEntryActivity with the answer in
 * the Intent extras below.
 */
class StandInWXAPI implements IWXAPI {

	static final String EXTRA_RESP_TYPE = "com.tencent.mm.sdk.standin.RESP_TYPE";
	static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.ERR_CODE";
	static final String EXTRA_PREPAY_ID = "com.tencent.mm.sdk.standin.PREPAY_ID";

	private static final int TYPE_PAY = 5;

	private final Context context;
	private String appId;

	StandInWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != TYPE_PAY) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WXAPIFactory.DEFAULT_PAY_ANSWER);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null) {
			return false;
		}
		WXAPIFactory.record(req);
		if (req instanceof PayReq) {
			return answerPay((PayReq) req);
		}
		return true;
	}

	// Returns to the app the way the pay flow does: through <package>.wxapi.WXPayEntryActivity.
	private boolean answerPay(PayReq req) {
		if (context == null) {
			return false;
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_RESP_TYPE, TYPE_PAY);
		intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.getPayAnswer());
		intent.putExtra(EXTRA_PREPAY_ID, req.prepayId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
