/*
 * Sets up app-wide services once, when the process starts: push messaging, the shared location
 * manager, image caching and WeChat registration. The application context is kept in a static
 * field so that getContext can hand it to code that has no Context of its own. enterForeground,
 * enterBackground and destroyBackground start, stop and tear down location updates through the
 * same Location singleton. They use that saved context, so they depend on onCreate having run
 * first.
 */
package com.galsavia.betbuser.view;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.util.ConfigPreferences;

public class MyApplication extends Application{
	
	/**
	 * Assigned in onCreate; getContext returns null until then.
	 */
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
		
		// 极光推送
		JPushInterface.setDebugMode(true);
				JPushInterface.init(this);
    	// Push is always initialised first and then stopped when the saved preference has push
    	// turned off, so the stored setting is reapplied on every process start.
    	if(!ConfigPreferences.getInstance(context).getPush()){
    		JPushInterface.stopPush(context);
    	}
		
		// 高德
		Location.getInstance(context).initManager();
		
		// 初始化ImageLoader
		// 初始化imageloader(圖片緩存庫)
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_launcher) // resource or
															// drawable
				.showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files. The
		// display options built above use the launcher icon for empty URIs and failed loads, and
		// cache images in memory and on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this.getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCacheSize(50 * 1024 * 1024) // 50 Mb
				.discCacheFileCount(100) // 緩存文件個數
				.writeDebugLogs().build();
		// The ImageLoader singleton is configured only here, so image display calls elsewhere rely
		// on onCreate having finished.
		ImageLoader.getInstance().init(config);
		
		// 微信分享授权
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public static Context getContext(){
		return context;
	}
	
	// 进入前台
		public void enterForeground() {
			// Starts location updates on the Location instance whose manager was set up in
			// onCreate. enterBackground stops the updates and destroyBackground destroys them.
			Log.i("-------------------->", "进入前台");
			Location.getInstance(context);
			// 开始定位
			Location.getInstance(context).startLocation();
		}

		// 进入后台
		public void enterBackground() {
			Log.i("-------------------->", "进入后台");
			Location.getInstance(context);
			// 停止定位
			Location.getInstance(context).stopLocation();
		}

		// 销毁进程
		public void destroyBackground() {
			Log.i("-------------------->", "销毁后台");
			Location.getInstance(context);
			// 销毁定位
			Location.getInstance(context).destroyLocation();
		}

}
