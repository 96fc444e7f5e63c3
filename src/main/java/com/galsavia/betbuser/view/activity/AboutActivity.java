/*
 * About screen that shows the app version, opens a share dialog and checks for updates. The
 * download button shows a progress dialog and calls DaUpdate.getUpdateInfo with updateCallBack.
 * That callback hides the dialog and turns the response data into an UpdateModel. It then either
 * opens showConfirmDialog or shows a latest-version toast. Confirming in that dialog starts
 * UpdateService with the model's download path.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.UpdateModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaUpdate;
import com.galsavia.betbuser.service.UpdateService;
import com.galsavia.betbuser.util.ShareUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.kymjs.kjframe.ui.BindView;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseSwipeBackActivity {
	private Context mContext;
	@BindView(id = R.id.versionTv)
	private TextView versionTv;
	@BindView(id = R.id.shareLayut, click = true)
	private RelativeLayout shareLayut;
	@BindView(id = R.id.closeIv, click = true)
	private ImageView closeIv;
	@BindView(id = R.id.downloadBtn, click = true)
	private Button downloadBtn;
	private ShareUtil shareUtil;
	
	/**
	 * A failed request, an unsuccessful response and a status of 0 all end in the same
	 * latest-version toast. Only a successful response with a non-zero status offers the update
	 * dialog. Each path first hides the progress dialog opened in widgetClick.
	 */
	MyHttpCallBack updateCallBack = new MyHttpCallBack() {
		
		@Override
		public void success(HttpEntity httpEntity) {
			ViewUtil.hideshowProgressDialog();
			if(httpEntity.isSuccess()){
				// The untyped data is written back to a JSON string so fastjson can bind it to
				// UpdateModel.
				final UpdateModel updateModel = JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()),UpdateModel.class);
				if(updateModel.getStatus() != 0){
					showConfirmDialog(updateModel);
				}else{
					ViewUtil.showToast(mContext, getString(R.string.latest_version));
				}
			}else{
				ViewUtil.showToast(mContext, getString(R.string.latest_version));
			}
			
		}

		@Override
		public void fail() {
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showToast(mContext, getString(R.string.latest_version));
			
		}
	};
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_about);
		this.mContext = AboutActivity.this;
	}

	@Override
	public void initData() {
		super.initData();
		// The registered API instance is handed to ShareUtil. The share click in widgetClick uses
		// shareUtil, so it depends on initData having run.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
		shareUtil = new ShareUtil(this,wxapi);
		versionTv.setText(SystemUtil.getVersion(mContext));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Rapid repeat taps are ignored, so a double tap does not send two update requests or open
		// two progress dialogs.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.shareLayut:
					shareUtil.showDialog();
					break;
	
				case R.id.downloadBtn:
					ViewUtil.showProgressDialog(mContext, getString(R.string.pd_checkupdate));
					DaUpdate.getUpdateInfo(mContext, updateCallBack);
					break;
				case R.id.closeIv:
					finish();
					break;
				default:
					break;
			}
		}
	}
	
	private void showConfirmDialog(
			final UpdateModel updateModel) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_update, null);
			final Dialog dialog = new Dialog(this, R.style.DialogStyle);
			dialog.setContentView(view);
			// A tap outside the dialog closes it without starting the download, the same as the
			// cancel button.
			dialog.setCanceledOnTouchOutside(true);

			Button updateBtn = (Button) view
					.findViewById(R.id.updateBtn);
			updateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this,
							UpdateService.class);
					// UpdateService reads the download address from the "url" extra.
					intent.putExtra("url", updateModel.getAppPath());
					AboutActivity.this.startService(intent);
					dialog.dismiss();
				}
			});
			Button cancelBtn = (Button) view
					.findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        Display display = getWindowManager().getDefaultDisplay();
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        // The dialog width is three quarters of the screen width, in integer arithmetic: a
	        // 1080 px wide display gives 1080*3/4 = 810 px.
	        lp.width = display.getWidth()*3/4; //设置宽度
	        dialog.getWindow().setAttributes(lp);
			dialog.show();
	}
}
