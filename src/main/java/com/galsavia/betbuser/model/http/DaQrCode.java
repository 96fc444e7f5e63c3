/*
 * Posts the given code string as qrCode, together with the stored member id, to
 * UrlConstant.GET_QRCODE through DoHttp.execute, and the response goes to the caller's callback.
 * On any exception it prints the stack trace and calls ViewUtil.hideshowProgressDialog.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.ViewUtil;

import org.json.JSONObject;

public class DaQrCode {
	
	public static void getQrCode(Context context, String no,
			final MyHttpCallBack myHttpCallBack) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("qrCode", no);
			DoHttp.execute(postData, UrlConstant.GET_QRCODE,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
}
