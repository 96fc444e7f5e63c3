// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.http;

/**
 * Result of a KJHttp request, always called on the main thread: onSuccess with the response
 * body, or onFailure with the HTTP status (-1 when no response arrived) and a message.
 */
public class HttpCallBack {

	/**
	 * The library's callback also has onPreStart and onFinish hooks around the request; this one
	 * has only these two.
	 */
	public void onSuccess(String t) {
	}

	public void onFailure(int errorNo, String strMsg) {
	}
}
