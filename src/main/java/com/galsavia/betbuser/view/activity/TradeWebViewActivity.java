/*
 * Opens the member's trade page, an address computed here instead of passed in. It overrides
 * getUrl, which WebViewActivity reads in initData, and supplies a fixed title that is shown until
 * the page sends its own.
 */
package com.galsavia.betbuser.view.activity;

import android.net.Uri;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;

/**
 * 我的交易网页：由“我的”页面打开，不带参数，页面地址在这里拼出
 * 
 */

public class TradeWebViewActivity extends WebViewActivity {
	/**
	 * Path of the member's trade page on the API host (a guess: the server side of this page is
	 * not part of the app).
	 */
	private static final String TRADE_PATH = "/h5/trade.html";

	/**
	 * Built like the other member pages: the host of the API, then the member id (and the login
	 * token) as query parameters, e.g. "https://api.example/h5/trade.html?memberId=42&token=abc".
	 * Read at open time, so a changed BaseURL is honoured.
	 */
	@Override
	protected String getUrl() {
		ConfigPreferences config = ConfigPreferences.getInstance(mContext);
		// Uri.encode escapes characters such as & and =, so an id or token containing them cannot
		// break the query.
		return UrlConstant.BaseURL + TRADE_PATH + "?memberId=" + Uri.encode(config.getUserId())
				+ "&token=" + Uri.encode(config.getToken());
	}

	@Override
	protected int getDefaultTitle() {
		return R.string.webview_trade_title;
	}
}
