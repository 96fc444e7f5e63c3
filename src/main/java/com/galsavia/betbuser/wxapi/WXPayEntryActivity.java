/*
 * Receives the WeChat SDK's payment result. The launching intent, and any later one, is passed to
 * the IWXAPI, which calls back onResp. A successful payment is posted on the EventBus and opens
 * the orders screen. Any other error code shows a matching toast, and the activity closes.
 */
package com.galsavia.betbuser.wxapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.OrdersActivity;

import de.greenrobot.event.EventBus;

import org.kymjs.kjframe.KJActivity;

/**
 * 微信支付回调返回
 */
public class WXPayEntryActivity extends KJActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private Context mContext;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.pay_result);
		mContext = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// mContext and api are assigned before handleIntent so both are ready when onResp runs.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the one being handled.
		setIntent(intent);
		// Reuses the api built in setRootView.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response type
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {//成功
				// EventBus subscribers are notified before the orders screen opens.
				EventBus.getDefault().post(new PubEvent.PaySuccess());
				SystemUtil.startActivity(mContext, OrdersActivity.class);
			} else if (resp.errCode == -1) {
				ViewUtil.showToast(mContext, getString(R.string.ERR_COMM));
			} else if (resp.errCode == -2) {
				ViewUtil.showToast(mContext, getString(R.string.ERR_USER_CANCE));
			} else if (resp.errCode == -3) {
				ViewUtil.showToast(mContext, getString(R.string.ERR_SENT_FAILED));
			} else if (resp.errCode == -4) {
				ViewUtil.showToast(mContext, getString(R.string.ERR_AUTH_DENIED));
			} else if (resp.errCode == -5) {
				ViewUtil.showToast(mContext, getString(R.string.ERR_UNSUPPORT));
			} else {
				// Any error code outside zero to minus five lands here.
				ViewUtil.showToast(mContext, getString(R.string.ERR_UNKNOW));
			}
			// Only pay responses close the activity, whatever their result; other response types
			// leave it open.
			finish();
		}
	}
}
