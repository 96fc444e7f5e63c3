/*
 * Builds payment request bodies and sends each one through DoHttp.execute with the caller's
 * callback. Methods named pay* settle an existing order at UrlConstant.PAY, sending member id,
 * login name, order id, a payType string and sumAmout. Methods named qPay* pay a shop at
 * UrlConstant.QPAY, sending member id and shop id but no order id or login name. Each payType has
 * a plain variant and a ByCoupon variant. All methods are static and share no state, and on any
 * exception they print the stack trace and call ViewUtil.hideshowProgressDialog.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaPay {

	/**
	 * Pays an order with payType "weixin" and no coupon: discountAmt is the literal string "0" and
	 * no vouchers key is added.
	 */
	public static void payWX(Context context, int orderId, double sumAmout,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			// memberId and loginName are read from ConfigPreferences on each call, so they reflect
			// whichever user is stored when the request is built.
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "weixin");
			// The body carries whatever StringUtil.doubleFormat returns for the amount, not the
			// raw double, and every pay method formats its amounts the same way.
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", "0");
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			// Catching Exception covers the checked JSONException from put as well as runtime
			// failures from ConfigPreferences or DoHttp. In each case this method never calls the
			// callback itself.
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Coupon variant of payWX: the top-level discountAmt and the voucher entry's vouterAmt are
	 * both formatted from the same vouterAmt argument, so they carry the same value.
	 */
	public static void payWXByCoupon(Context context, int orderId, double sumAmout,String vouterId,String vouterAmt,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "weixin");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", StringUtil.doubleFormat(vouterAmt));
			// Each call builds exactly one voucher object holding vouterId and vouterAmt. The PAY
			// endpoint receives this as an array, whereas the qPay coupon methods send a bare
			// vouterIds value.
			JSONArray vouchers = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vouterId", vouterId);
			jsonObject.put("vouterAmt", StringUtil.doubleFormat(vouterAmt));
			vouchers.put(jsonObject);
			
			postData.put("vouchers", vouchers);
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}

	/**
	 * Same body as payWX except that payType is "alipay".
	 */
	public static void payZFB(Context context, int orderId, double sumAmout,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "alipay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", "0");
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Same body as payWXByCoupon except that payType is "alipay".
	 */
	public static void payZFBByCoupon(Context context, int orderId, double sumAmout,String vouterId,String vouterAmt,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "alipay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", StringUtil.doubleFormat(vouterAmt));
			JSONArray vouchers = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vouterId", vouterId);
			jsonObject.put("vouterAmt", StringUtil.doubleFormat(vouterAmt));
			vouchers.put(jsonObject);
			postData.put("vouchers", vouchers);
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}

	/**
	 * Same body as payWX except that payType is "quickpay".
	 */
	public static void payKQ(Context context, int orderId, double sumAmout,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "quickpay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", "0");
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Same body as payWXByCoupon except that payType is "quickpay".
	 */
	public static void payKQByCoupon(Context context, int orderId, double sumAmout,String vouterId,String vouterAmt,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "quickpay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", StringUtil.doubleFormat(vouterAmt));
			
			JSONArray vouchers = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vouterId", vouterId);
			jsonObject.put("vouterAmt", StringUtil.doubleFormat(vouterAmt));
			vouchers.put(jsonObject);
			
			postData.put("vouchers", vouchers);
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}

	/**
	 * Same body as payWX except that payType is "accountPay".
	 */
	public static void payAccount(Context context, int orderId,
			double sumAmout, final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "accountPay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", "0");
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Same body as payWXByCoupon except that payType is "accountPay".
	 */
	public static void payAccountByCoupon(Context context, int orderId, double sumAmout,String vouterId,String vouterAmt,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("loginName",
					ConfigPreferences.getInstance(context).getLoginName());
			postData.put("orderId", orderId);
			postData.put("payType", "accountPay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("discountAmt", StringUtil.doubleFormat(vouterAmt));
			
			JSONArray vouchers = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vouterId", vouterId);
			jsonObject.put("vouterAmt", StringUtil.doubleFormat(vouterAmt));
			vouchers.put(jsonObject);
			
			postData.put("vouchers", vouchers);
			DoHttp.execute(postData, UrlConstant.PAY,
					myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	
	/**
	 * Pays a shop directly with payType "weixin" and no coupon. payAmout and sumAmout are both
	 * formatted from the single sumAmout argument, so a call with 50.0 sends 50.0 for both fields.
	 */
	public static void qPayWX(Context context, int shopId, double sumAmout,final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "weixin");
			postData.put("payAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Coupon variant of qPayWX: sumAmout is the total and payAmout is passed separately by the
	 * caller. Nothing here derives one from the other or checks that payAmout is not above
	 * sumAmout.
	 */
	public static void qPayWXByCoupon(Context context, int shopId, double sumAmout,double payAmout,int vouterIds,final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "weixin");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("payAmout", StringUtil.doubleFormat(payAmout));
			// vouterIds is a single int written as a JSON number, so only one coupon id fits in
			// this request.
			postData.put("vouterIds", vouterIds);
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);
			

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}

	/**
	 * Same body as qPayWX except that payType is "alipay".
	 */
	public static void qPayZFB(Context context, int shopId, double sumAmout,final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "alipay");
			postData.put("payAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Same body as qPayWXByCoupon except that payType is "alipay".
	 */
	public static void qPayZFBByCoupon(Context context, int shopId, double sumAmout,double payAmout,int vouterIds,final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "alipay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("payAmout", StringUtil.doubleFormat(payAmout));
			postData.put("vouterIds", vouterIds);
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}

	/**
	 * Same body as qPayWX except that payType is "quickpay".
	 */
	public static void qPayKQ(Context context, int shopId, double sumAmout,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "quickpay");
			postData.put("payAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * Same body as qPayWXByCoupon except that payType is "quickpay".
	 */
	public static void qPayKQByCoupon(Context context, int shopId, double sumAmout,double payAmout,int vouterIds,
			final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "quickpay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("payAmout", StringUtil.doubleFormat(payAmout));
			postData.put("vouterIds", vouterIds);
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	
	/**
	 * shopId is a String here, so the body carries it as a JSON string. The weixin, alipay and
	 * quickpay qPay methods take an int and send a JSON number.
	 */
	public static void qPayAccount(Context context, String shopId,double sumAmout, final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "accountPay");
			postData.put("payAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
	/**
	 * shopId and vouterIds are both Strings here and are sent as JSON strings. The other qPay
	 * coupon methods send both as numbers, so callers must pass matching types.
	 */
	public static void qPayAccountByCoupon(Context context, String shopId,double sumAmout, double payAmout,String vouterIds,final MyHttpCallBack myHttpCallBack) {

		try {
			JSONObject postData = new JSONObject();
			postData.put("memberId",
					ConfigPreferences.getInstance(context).getUserId());
			postData.put("shopId", shopId);
			postData.put("payType", "accountPay");
			postData.put("sumAmout", StringUtil.doubleFormat(sumAmout));
			postData.put("payAmout", StringUtil.doubleFormat(payAmout));
			postData.put("vouterIds", vouterIds);
			DoHttp.execute(postData, UrlConstant.QPAY,myHttpCallBack);

		} catch (Exception e) {
			e.printStackTrace();
			ViewUtil.hideshowProgressDialog();
		}
	}
}
