package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay response: made by the stand-in IWXAPI when the app's
 * WXPayEntryActivity handles the Intent that answers a PayReq. getType() is 5.
 */
public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
