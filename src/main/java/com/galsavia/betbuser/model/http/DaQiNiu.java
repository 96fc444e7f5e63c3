/*
 * Requests a token from UrlConstant.QNTOKEN through DoHttp.getExecute with an empty JSON object.
 * Because nothing is put, no checked exception arises and no try block is needed.
 */
package com.galsavia.betbuser.model.http;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;

import org.json.JSONObject;

public class DaQiNiu {

	public static void getQNToken(final MyHttpCallBack myHttpCallBack) {
		JSONObject postData = new JSONObject();
			DoHttp.getExecute(postData, UrlConstant.QNTOKEN,
					myHttpCallBack);
	}
	
}
