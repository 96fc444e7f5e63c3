/*
 * Sends the stored city code to UrlConstant.GET_BTNS through DoHttp.execute, and the response goes
 * to the caller's callback. On any exception the stack trace is printed and nothing else happens.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;

import org.json.JSONObject;

public class DaPublic {

	public static void getBtns(Context context,
			final MyHttpCallBack myHttpCallBack) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("cityCode",
					ConfigPreferences.getInstance(context).getCityCode());

			DoHttp.execute(postData, UrlConstant.GET_BTNS,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
