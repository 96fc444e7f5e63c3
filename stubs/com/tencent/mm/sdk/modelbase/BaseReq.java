package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class: no WeChat app here; a request is only a plain
 * object handed to IWXAPI.sendReq (see openapi.WXAPIFactory for what the stand-in does with it).
 */
public abstract class BaseReq {

	/** Caller's tag for the request (ShareUtil sets the current time). */
	public String transaction;
}
