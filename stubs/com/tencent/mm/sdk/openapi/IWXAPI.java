package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API handle: no WeChat app here; made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

	/** Registers the app id; always true. */
	boolean registerApp(String appId);

	/**
	 * Reads a response the stand-in put in the Intent and reports it to the handler's onResp.
	 * False (and no call) for an Intent that carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a share or pay request; always true. */
	boolean sendReq(BaseReq req);
}
