package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's share request holder: no WeChat app here; a Req sent through
 * IWXAPI.sendReq is only recorded (see openapi.WXAPIFactory.getSentRequests).
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/**
	 * Unlike the SDK's Req, this one has no scene constants, getType or checkArgs; it keeps only
	 * scene and message.
	 */
	public static class Req extends BaseReq {

		/** 0 a chat (friend), 1 the timeline (moments). */
		public int scene;
		public WXMediaMessage message;
	}
}
