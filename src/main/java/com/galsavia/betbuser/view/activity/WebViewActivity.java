/*
 * Shows one web page with a title bar, a loading layout and a no-network layout. initData takes
 * the address from getUrl and the first title from getDefaultTitle, both hooks a subclass may
 * override, then configures the WebView and calls load. The WebViewClient callbacks and load share
 * isLoadSuccess. After an error the page stays hidden until a tap on the no-network layout calls
 * load again, and back walks the page history only while the last load succeeded.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavia.betbuser.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 网页界面：打开 intent 中 "url" 指定的页面（首页广告、快钱支付页等）
 * 
 */

public class WebViewActivity extends BaseSwipeBackActivity {
	@BindView(id = R.id.webWebView)
	private WebView webView;
	@BindView(id = R.id.webLoadLayout)
	private View webLoadLayout;
	@BindView(click = true, id = R.id.webNoNetworkLayout)
	private View webNoNetworkLayout;
	@BindView(click = true, id = R.id.webBackLayout)
	private RelativeLayout webBackLayout;
	@BindView(click = true, id = R.id.webCloseTv)
	private TextView webCloseTv;
	@BindView(id = R.id.webTitleTv)
	private TextView webTitleTv;

	/**
	 * Protected so that subclasses can use it in getUrl.
	 */
	protected Context mContext;
	/**
	 * Cleared by onReceivedError, so that onPageFinished (which still follows an error) keeps the
	 * page hidden behind the no-network layout.
	 */
	private boolean isLoadSuccess = true;
	/**
	 * Read once in initData; a retry reloads this same address.
	 */
	private String url;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_webview);
		mContext = this;
	}

	/**
	 * The address to open. Callers put it into the extra "url".
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}

	/**
	 * Title shown until the page reports its own; 0 for none.
	 */
	protected int getDefaultTitle() {
		return 0;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		super.initData();
		url = getUrl();
		if (getDefaultTitle() != 0) {
			webTitleTv.setText(getDefaultTitle());
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		// Together with the next line, pages are laid out at the width their viewport asks for and
		// then zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		// Pinch zoom works, but no zoom buttons are drawn.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Some pages have no <title>; the WebView then reports the address, which is not
				// worth showing.
				if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
					webTitleTv.setText(title);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				webLoadLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				isLoadSuccess = false;
				webLoadLayout.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				webNoNetworkLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webLoadLayout.setVisibility(View.GONE);
				if (isLoadSuccess) {
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		load();
	}

	private void load() {
		// Every load starts out as successful; only a new error clears the flag again.
		isLoadSuccess = true;
		webNoNetworkLayout.setVisibility(View.GONE);
		if (TextUtils.isEmpty(url)) {
			// Nothing to open: show the failure panel rather than a blank page.
			isLoadSuccess = false;
			webView.setVisibility(View.GONE);
			webNoNetworkLayout.setVisibility(View.VISIBLE);
			return;
		}
		webView.setVisibility(View.VISIBLE);
		// Made visible again before loading, because an earlier error may have left it hidden.
		webView.loadUrl(url);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.webBackLayout:
			goBack();
			break;
		case R.id.webCloseTv:
			finish();
			break;
		case R.id.webNoNetworkLayout:
			// A tap on the no-network panel retries the same address.
			load();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history and closes the screen when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// After a failed load the history behind the hidden page is not offered, so back closes
		// the screen instead.
		if (isLoadSuccess && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped and the WebView is taken out of its parent before destroy, which
		// expects a detached view.
		webView.stopLoading();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
		super.onDestroy();
	}
}
