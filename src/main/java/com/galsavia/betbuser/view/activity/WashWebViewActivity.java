/*
 * Hosts a car-wash web page in a WebView and, alongside it, lets the user buy and pay for a wash
 * coupon. initData loads the page and asks the server for the coupon state through DaWash;
 * myHttpCallBack turns that state into the info text and the label of washTv. widgetClick reads
 * that label to choose between placing a coupon order and opening WashListActivity. An accepted
 * order opens the payment dialog, whose pay button calls one of three DaPay methods, each with its
 * own callback. The Alipay result comes back on mHandler, and a PubEvent.PaySuccess received over
 * EventBus closes the activity.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.StringMap;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.alipay.PayResult;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.OrderInfoModel;
import com.galsavia.betbuser.model.data.WashTicketModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaPay;
import com.galsavia.betbuser.model.http.DaWash;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class WashWebViewActivity extends BaseSwipeBackActivity {
	@BindView(id = R.id.webView)
	private WebView webView;
	@BindView(id = R.id.layoutNoNetwork)
	private View layoutNoNetwork;
	@BindView(id = R.id.layoutLoad)
	private View layoutLoad;
	@BindView(click = true, id = R.id.washTv)
	private TextView washTv;
	@BindView(id = R.id.washInfoTv)
	private TextView washInfoTv;
	@BindView(click = true, id = R.id.backLayout)
	private RelativeLayout backLayout;

	private Context mContext;
	/**
	 * Set to true by onPageStarted and to false by onReceivedError; onPageFinished reveals the
	 * WebView only while it is still true, so a failed load keeps the page hidden.
	 */
	private boolean isLoadSuccess = true;
	/**
	 * Built on the thread that constructs the activity, so a what of 0 sent from the WebView
	 * client shows the no-network layout on that thread; any other what is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				layoutNoNetwork.setVisibility(View.VISIBLE);
				break;
			}
		}
	};


	@Override
	public void setRootView() {
		setContentView(R.layout.activity_washwebview);

		// Lifts every StrictMode restriction for the main thread, so work such as disk or network
		// access there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Registration here is matched by unregister in onDestroy; it is what lets
		// onEventMainThread receive PaySuccess.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the page, which runs onPageStarted again and hides the WebView
		// behind the loading layout until that load finishes.
		webView.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first walks the WebView's history and closes the activity only when no earlier page
		// is left; both branches return true so the key is treated as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void initData() {
		super.initData();
		mContext = this;
		// 第二个参数为AppID
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// The coupon request runs while the page loads; until myHttpCallBack succeeds, washTv
		// keeps its layout text and washTicketModel stays unset.
		DaWash.getWashTicket(mContext, myHttpCallBack);

		String url = getIntent().getStringExtra("url");
		layoutNoNetwork.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(wvcc);
		webSettings.setLoadWithOverviewMode(true);
		// Only the exact values 240, 160 and 120 (DENSITY_HIGH, MEDIUM and LOW), XHIGH and TV get
		// a specific zoom; any other density, such as 480, falls through to MEDIUM.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		if (mDensity == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		// This second setLayoutAlgorithm call replaces the SINGLE_COLUMN set above, so
		// NARROW_COLUMNS is the one that applies.
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// The URL comes from the "url" extra and is loaded before setWebViewClient, so the client
		// below handles only loads that begin after it is installed.
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The page is hidden behind the loading layout until onPageFinished, and shown
				// only if no error was reported for this load.
				isLoadSuccess = true;
				layoutNoNetwork.setVisibility(View.GONE);
				layoutLoad.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				Log.e("onPageStarted", "onPageStarted");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				layoutLoad.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				isLoadSuccess = false;
				// The no-network layout is shown through the handler message rather than directly,
				// and isLoadSuccess is cleared first so the onPageFinished that follows keeps the
				// WebView hidden.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				layoutLoad.setVisibility(View.GONE);
				if (isLoadSuccess) {
					webView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	/**
	 * Only delegates to the default title handling and adds nothing of its own.
	 */
	WebChromeClient wvcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Clicks that ViewUtil.isFastDoubleClick reports as too quick are dropped before any
		// branch runs.
		if (ViewUtil.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.washTv:
			// The action is chosen by the label myHttpCallBack gave washTv; the buy label is set
			// only after washTicketModel has been parsed, so its shop and goods ids are available
			// here. With the sale-out label, neither branch matches and the click does nothing.
			if (washTv.getText().toString()
					.equals(getString(R.string.button_buywash))) {
				//购买洗车券
				ViewUtil.showProgressDialog(mContext,
						getString(R.string.pd_generating));
				// The progress dialog shown just above is hidden by addOrderCallBack on every
				// outcome.
				DaWash.addWashCouponOrder(mContext,
						washTicketModel.getShopId(),
						washTicketModel.getGoodsId(), addOrderCallBack);

			} else if (washTv.getText().toString()
					.equals(getString(R.string.button_washcar))) {
				SystemUtil.startActivity(mContext, WashListActivity.class);
			}
			break;
		}
	}

	/**
	 * Written only by myHttpCallBack, and later read for the shop and goods ids, the dialog price
	 * and the amount passed to each DaPay call.
	 */
	private WashTicketModel washTicketModel;
	/**
	 * Answers the getWashTicket request made in initData; parsing and UI errors are caught and
	 * reported as a connection error.
	 */
	MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				if (httpEntity.isSuccess()) {
					// The response data is serialised back to JSON and parsed again with fastjson,
					// turning whatever object the entity holds into a WashTicketModel.
					washTicketModel = JSONObject.parseObject(
							JSONObject.toJSONString(httpEntity.getData()),
							WashTicketModel.class);
					String strs = String.format(
							getString(R.string.textview_washticketformat),
							washTicketModel.getLeftVouterNum());
					SpannableStringBuilder style = new SpannableStringBuilder(
							strs);
					// The blue span starts at index 2 and covers as many characters as the count
					// has digits, so a count of 15 colours characters 2 to 4; this matches the
					// number only when the format string puts it at index 2.
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.text_color_blue)),
							2,
							(washTicketModel.getLeftVouterNum() + "").length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					washInfoTv.setText(style);
					// An isBuy of 1 always shows the buy label whatever the count; otherwise a
					// count above 0 enables washing, and 0 or less shows the sale-out label.
					if (washTicketModel.getIsBuy() == 1) {//购买
						washTv.setText(getString(R.string.button_buywash));
					} else {
						if (washTicketModel.getLeftVouterNum() > 0) {
							washTv.setText(getString(R.string.button_washcar));
						} else {
							washTv.setText(getString(R.string.button_saleout));
						}
					}
				} else {
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.showConnectionErrorToast(mContext);
			}
		}
		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};

	/**
	 * Set by addOrderCallBack before showDialog runs; its order id is what the pay button sends to
	 * each DaPay method.
	 */
	private OrderInfoModel orderInfoModel;
	MyHttpCallBack addOrderCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				if (httpEntity.isSuccess()) {
					ViewUtil.hideshowProgressDialog();
					orderInfoModel = JSONObject.parseObject(
							JSONObject.toJSONString(httpEntity.getData()),
							OrderInfoModel.class);
					// A code of 1 only shows the washcoupon_error toast and opens no dialog; any
					// other code goes on to payment.
					if (orderInfoModel.getCode() == 1) {
						ViewUtil.showToast(mContext, getString(R.string.washcoupon_error));
					} else {
						showDialog();
					}
				} else {
					ViewUtil.hideshowProgressDialog();
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
						
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showConnectionErrorToast(mContext);
			}
		}

		@Override
		public void fail() {
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};

	// IWXAPI 是第三方app和微信通信的openApi接口
	private IWXAPI api;
	MyHttpCallBack wxHttpCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				ViewUtil.hideshowProgressDialog();
				if (httpEntity.isSuccess()) {

					// The data is cast to gson's StringMap, and its lowercase keys are copied one
					// by one into the matching PayReq fields.
					StringMap<String> stringMap = (StringMap<String>) httpEntity
							.getData();
					PayReq req = new PayReq();
					req.appId = stringMap.get("appid");
					req.partnerId = stringMap.get("partnerid");
					req.prepayId = stringMap.get("prepayid");
					req.nonceStr = stringMap.get("noncestr");
					req.timeStamp = stringMap.get("timestamp");
					req.packageValue = stringMap.get("package");
					req.sign = stringMap.get("sign");
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					api.sendReq(req);
				} else {
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showConnectionErrorToast(mContext);
			}
		}

		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
			ViewUtil.hideshowProgressDialog();
		}
	};

	MyHttpCallBack zfbHttpCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				ViewUtil.hideshowProgressDialog();
				if (httpEntity.isSuccess()) {
					final String orderInfo = (String) httpEntity.getData();
					// payV2 is a blocking call, so it runs on its own thread and hands the
					// returned map to mHandler under SDK_PAY_FLAG instead of touching the UI here.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							PayTask alipay = new PayTask(WashWebViewActivity.this);
							Map<String, String> result = alipay.payV2(orderInfo, true);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showConnectionErrorToast(mContext);
			}
		}

		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
			ViewUtil.hideshowProgressDialog();
		}
	};

	MyHttpCallBack kqHttpCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				ViewUtil.hideshowProgressDialog();
				if (httpEntity.isSuccess()) {
					// The data is a path that is appended to UrlConstant.BaseURL and opened in a
					// separate WebViewActivity instead of being loaded in this page.
					String h5URL = httpEntity.getData().toString();
					h5URL = UrlConstant.BaseURL+h5URL;
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", h5URL);
					SystemUtil.startActivity(mContext, intent);
				} else {
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.hideshowProgressDialog();
				ViewUtil.showConnectionErrorToast(mContext);
			}
		}

		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
			ViewUtil.hideshowProgressDialog();
		}
	};

	/**
	 * Builds the bottom payment sheet; it must run only after both washTicketModel and
	 * orderInfoModel are set, because its text and the pay button read both.
	 */
	private void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay,
				null);
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		TextView shopNameTv = (TextView) view.findViewById(R.id.shopNameTv);
		// Copies the plain text of washInfoTv, so the blue span from myHttpCallBack does not carry
		// over into the dialog.
		shopNameTv.setText(washInfoTv.getText().toString());
		TextView realPriceTv = (TextView) view.findViewById(R.id.realPriceTv);
		realPriceTv.setText(String.format(getString(R.string.textview_price),
				washTicketModel.getCurrentprice()));
		final RadioButton weixinRadio = (RadioButton) view
				.findViewById(R.id.weixinRadio);
		final RadioButton zhifubaoRadio = (RadioButton) view
				.findViewById(R.id.zhifubaoRadio);
		final RadioButton kqRadio = (RadioButton) view
				.findViewById(R.id.kqRadio);
		RelativeLayout wxLayout = (RelativeLayout) view
				.findViewById(R.id.wxLayout);
		RelativeLayout zfbLayout = (RelativeLayout) view
				.findViewById(R.id.zfbLayout);
		RelativeLayout kqLayout = (RelativeLayout) view
				.findViewById(R.id.kqLayout);
		// Tapping a whole row checks its radio button, so the user does not have to hit the small
		// button itself.
		wxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinRadio.setChecked(true);
			}
		});
		zfbLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifubaoRadio.setChecked(true);
			}
		});
		kqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kqRadio.setChecked(true);
			}
		});

		Button payBtn = (Button) view.findViewById(R.id.payBtn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the checks, so if no radio button is selected it
				// simply closes and no payment request is sent.
				dialog.dismiss();
				if (weixinRadio.isChecked()) {
					ViewUtil.showProgressDialog(mContext,
							getString(R.string.pd_paying));
					DaPay.payWX(mContext, orderInfoModel.getOrderId(),
							washTicketModel.getCurrentprice(), wxHttpCallBack);
				} else if (zhifubaoRadio.isChecked()) {
					ViewUtil.showProgressDialog(mContext,
							getString(R.string.pd_paying));
					DaPay.payZFB(mContext, orderInfoModel.getOrderId(),
							washTicketModel.getCurrentprice(), zfbHttpCallBack);
				} else if (kqRadio.isChecked()) {
					ViewUtil.showProgressDialog(mContext,
							getString(R.string.pd_paying));
					DaPay.payKQ(mContext, orderInfoModel.getOrderId(),
							washTicketModel.getCurrentprice(), kqHttpCallBack);
				}
			}
		});

		// Sets the dialog window's width to the full display width before show, so the sheet spans
		// the screen at the bottom.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created in a field initializer like handler, so the Alipay thread's result message is
	 * handled back on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only SDK_PAY_FLAG messages are handled; the status string picks the outcome, with
			// "9000" posting PaySuccess and opening OrdersActivity, "6001" and "8000" showing
			// their own messages, and any other value showing ERR_SENT_FAILED.
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					EventBus.getDefault().post(new PubEvent.PaySuccess());
					SystemUtil.startActivity(mContext, OrdersActivity.class);
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "6001")) {
						ViewUtil.showToast(mContext,
								getString(R.string.ERR_USER_CANCE));
					} else if (TextUtils.equals(resultStatus, "8000")) {
						ViewUtil.showToast(mContext,
								getString(R.string.ERR_CHECKING));
					} else {
						ViewUtil.showToast(mContext,
								getString(R.string.ERR_SENT_FAILED));
					}
				}
				break;
			}
			}
		};
	};
	
	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread method name; a
	 * PaySuccess posted from anywhere while this activity is registered closes it, including the
	 * one mHandler posts.
	 */
	public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
		finish();
	}

}
