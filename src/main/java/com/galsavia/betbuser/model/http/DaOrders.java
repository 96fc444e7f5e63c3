/*
 * Builds JSON request bodies for listing, cancelling and looking up orders, and hands each body to
 * DoHttp.execute with a UrlConstant endpoint and the caller's callback. Every method is static and
 * keeps no state. Only getOrders reads the stored user id. Any exception while building or sending
 * is caught and printed.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.ViewUtil;

import org.json.JSONObject;

public class DaOrders {

	public static void getOrders(Context context, int pageNo,String status, final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			// A status of "0" leaves the status key out of the body. A null status throws here and
			// is caught below, so no request is made.
			if(!status.equals("0")){
				postData.put("status", status);
			}
			postData.put("nowPage", pageNo);
			// Page size is fixed at 20, and pageNo is sent unchanged as nowPage.
			postData.put("pageSize", 20);
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			DoHttp.execute(postData, UrlConstant.ORDERS_LIST,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancelOrder(int orderId, final MyHttpCallBack myHttpCallBack) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("orderId", orderId);
			DoHttp.execute(postData, UrlConstant.CANCEL_ORDER,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getOrder(int orderId, final MyHttpCallBack myHttpCallBack) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("orderId", orderId);
			DoHttp.execute(postData, UrlConstant.GET_ORDER,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	public static void getOrderGoods(int orderId, final MyHttpCallBack myHttpCallBack) {
		try {
			JSONObject postData = new JSONObject();
			postData.put("orderId", orderId);
			DoHttp.execute(postData, UrlConstant.GET_GOODS,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
}
