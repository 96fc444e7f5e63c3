/*
 * Splash screen that waits one second and then opens the guide screen on a first launch, or the
 * main screen otherwise. It finishes itself on either path, so Back from the next screen does not
 * return to it.
 */
package com.galsavia.betbuser.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.kymjs.kjframe.KJActivity;

/**
 * 欢迎及引导切换界面
 * 
 */

public class WelcomeActivity extends KJActivity{
	/**
	 * Created without a Looper argument, so the delayed switch runs on the thread that builds the
	 * activity. onDestroy clears its queue.
	 */
	private Handler mHandler = new Handler();
	private Context mContext;
	/**
	 * Delay in milliseconds before the switch to the next screen.
	 */
	private static final int LOAD_DISPLAY_TIME = 1000;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_welcome);
		mContext = this;
	}

	@Override
	public void initData() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The first-time flag from the stored preferences decides the target, for example
				// true opens GuideActivity.
				if (ConfigPreferences.getInstance(mContext).isFirstTime()) {
					SystemUtil.startActivity(mContext, GuideActivity.class);
					finish();
				}else{
					SystemUtil.startActivity(mContext, MainActivity.class);
					finish();
				}
			}
		}, LOAD_DISPLAY_TIME);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(!ViewUtil.isFastDoubleClick()){
			
	        switch (v.getId()) {
	        default:
	            break;
	        }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) drops the pending switch to the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	 
}
