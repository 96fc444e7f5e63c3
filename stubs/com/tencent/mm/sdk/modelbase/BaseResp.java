package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class: no WeChat app here; responses are made by the
 * stand-in IWXAPI and delivered to the app's IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

	/** 0 done; -1 general error, -2 cancelled, -3 sent failed, -4 denied, -5 unsupported. */
	public int errCode;

	/** Kind of response; 5 is a pay response. */
	public abstract int getType();
}
