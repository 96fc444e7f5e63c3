/*
 * Settings screen for the push switch, cache clearing, the about page and signing in or out. The
 * push switch mirrors the stored flag in ConfigPreferences and turns JPush on or off when flipped.
 * The bottom button is labelled login or logout depending on whether a user ID is stored; onResume
 * sets the label and widgetClick chooses the action the same way. Clearing the cache and logging
 * out each ask for confirmation in a dialog three quarters of the screen wide. A successful logout
 * clears the stored user and calls onResume again, which switches the button to login.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaUser;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.DataCleanManager;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.kymjs.kjframe.ui.BindView;

public class SettingActivity extends BaseSwipeBackActivity {
	
	private Context mContext;
	
	@BindView(click=true,id=R.id.closeIv)
	private ImageView closeIv;
	@BindView(click=true,id=R.id.aboutusLayout)
	private RelativeLayout aboutusLayout;
	@BindView(click=true,id=R.id.clearcacheBtn)
	private Button clearcacheBtn;
	@BindView(id=R.id.pushTogBtn)
	private ToggleButton pushTogBtn;
	@BindView(click=true,id=R.id.logoutBtn)
	private Button logoutBtn;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_setting);
		mContext=this;
	}
	
	@Override
	public void initData() {
		super.initData();
		// Sets the toggle from the saved flag, so it shows the stored push state when the screen
		// opens.
		if (ConfigPreferences.getInstance(mContext).getPush()) {
			pushTogBtn.setChecked(true);
		}else {
			pushTogBtn.setChecked(false);
		}
		
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored user ID means nobody is logged in. The same test in widgetClick decides
		// between the login screen and the logout dialog, so the label and the action stay in
		// step.
		if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
			logoutBtn.setText(getString(R.string.button_login));
		}else {
			logoutBtn.setText(getString(R.string.button_logout));
		}
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// Flipping the toggle saves the new value and calls JPush, so the saved flag and the push
		// service change together.
		pushTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Turning push on saves the flag before resuming JPush. Turning it off stops JPush
				// first and then saves.
				if (isChecked) {
					ConfigPreferences.getInstance(mContext).setPush(true);
					JPushInterface.resumePush(mContext);
				}else {
					JPushInterface.stopPush(mContext);
					ConfigPreferences.getInstance(mContext).setPush(false);
				}
			}
		});
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Taps that come too quickly after the previous one are ignored, which keeps a double tap
		// from opening two dialogs or screens.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.closeIv:
					finish();
					break;
				case R.id.aboutusLayout:
					SystemUtil.startActivity(mContext, AboutActivity.class);
					break;
				case R.id.clearcacheBtn:
					showClearCacheDialog();
					break;
				case R.id.logoutBtn:
					// While logged out the button leads straight to login without asking for
					// confirmation.
					if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
							SystemUtil.startLoginActivity(mContext);
					}else {
						showLogoutDialog();
					}
					
					break;
				default:
					break;
			}
		}
	}
	
	private void showClearCacheDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_clearcache, null);
		// DialogStyle supplies the dialog's look. Touching outside the dialog dismisses it, the
		// same as Cancel.
		final Dialog dialog=new Dialog(this,R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Button commitBtn=(Button) view.findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the internal cache is cleared, and the success toast is shown right after
				// without checking the result.
				DataCleanManager.cleanInternalCache(mContext);
				ViewUtil.showToast(mContext, getString(R.string.clearcache_success));
				dialog.dismiss();
			}
		});
		Button cancelBtn=(Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	     Display display = getWindowManager().getDefaultDisplay();
	     android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	     // Integer arithmetic: on a display 1080 pixels wide the dialog is 1080*3/4 = 810 pixels
	     // wide.
	     lp.width = display.getWidth() *3/ 4; 
	     dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
	
	MyHttpCallBack callBack=new MyHttpCallBack() {
		
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				// Once the stored user info is cleared, calling onResume again relabels the button
				// as login without leaving the screen.
				ConfigPreferences.getInstance(mContext).clearUserInfo();
				onResume();
			}else {
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}
		}
		
		@Override
		public void fail() {
			// A network failure leaves the stored user in place, so the button still says logout.
			ViewUtil.showConnectionErrorToast(mContext);
			
		}
	};
	
	private void showLogoutDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
		final Dialog dialog=new Dialog(this,R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Button commitBtn=(Button) view.findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes as soon as the request is sent; the outcome appears later
				// through callBack.
				DaUser.logout(mContext, callBack);
				dialog.dismiss();
			}
		});
		Button cancelBtn=(Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	     Display display = getWindowManager().getDefaultDisplay();
	     android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	     lp.width = display.getWidth() *3/ 4; 
	     dialog.getWindow().setAttributes(lp);
		dialog.show();
		
	}

	
	
	
}
