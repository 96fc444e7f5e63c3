/*
 * Runs a camera preview that scans codes, sends the decoded text to the server through DaQrCode,
 * and opens another screen based on the reply. The camera can only open once the preview surface
 * exists, so onResume opens it directly when hasSurface is set and otherwise waits for
 * surfaceCreated. Both paths go through initCamera, which opens the CameraManager driver and
 * creates the CaptureActivityHandler. onPause stops that handler and closes the driver, and the
 * next resume reopens them. handleDecode posts the scanned text, and myCallBack reads the reply's
 * business type to choose between the contact screens and the payment screen.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.codescan.camera.CameraManager;
import com.galsavia.betbuser.codescan.decoding.CaptureActivityHandler;
import com.galsavia.betbuser.codescan.decoding.InactivityTimer;
import com.galsavia.betbuser.codescan.view.ViewfinderView;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.ScanQCModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaQrCode;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import java.io.IOException;
import java.util.Vector;

import org.kymjs.kjframe.ui.BindView;

public class ScaningActivity extends BaseSwipeBackActivity implements SurfaceHolder.Callback {
	
	private Context mContext;

	@BindView(id = R.id.previewView)
	private SurfaceView surfaceView;
	@BindView(id = R.id.viewfinderView)
	private ViewfinderView viewfinderView;
	@BindView(click = true, id = R.id.closeIv)
	private ImageView closeIv;
	@BindView(click = true, id = R.id.qrcodeTv)
	private TextView qrcodeTv;

	/**
	 * Created only in initCamera once the driver has opened, and set back to null in onPause, so
	 * getHandler returns null while the camera is closed.
	 */
	private CaptureActivityHandler handler;

	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed. onResume uses it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;

	private InactivityTimer inactivityTimer;

	private Vector<BarcodeFormat> decodeFormats;

	private String characterSet;

	private boolean vibrate;

	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate in playVibrate.
	 */
	private static final long VIBRATE_DURATION = 200L;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_sacning);
		mContext=this;
	}

	@Override
	public void initData() {
		super.initData();

		// 初始化 CameraManager
		CameraManager.init(getApplication());
		// Starts false so the first onResume registers this activity as the surface callback
		// rather than opening the camera on a surface that does not exist yet.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Clicks that ViewUtil reports as too quick a repeat are ignored, so one tap cannot open
		// PersoalActivity twice.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.closeIv:
				finish();
				break;
			case R.id.qrcodeTv:
				SystemUtil.startActivity(mContext, PersoalActivity.class);
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();

	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On a resume after a pause the surface usually still exists and surfaceCreated will not
		// fire again, so the camera must be opened here.
		if (hasSurface) {
			// Surface 已存在，直接打开相机
			initCamera(surfaceHolder);
		} else {
			// 等待 surfaceCreated() 回调后再打开相机
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what the camera preview needs on older Android releases.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		// Re-enabled on every resume, so each successful scan vibrates through playVibrate.
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode thread before the driver closes, so nothing decodes frames from a
		// released camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * 扫描后
	 * 
	 * @param result
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Tells the inactivity timer the user is active, so the timer counts from this scan.
		inactivityTimer.onActivity();
		playVibrate();
		String resultString = result.getText();
		// The dialog stays up until myCallBack hides it in success, in fail, or in its catch
		// block.
		ViewUtil.showProgressDialog(mContext, "");
		DaQrCode.getQrCode(mContext, resultString, myCallBack);
	}

	MyHttpCallBack myCallBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			try {
				ViewUtil.hideshowProgressDialog();
				if (httpEntity.isSuccess()) {
					 // Converts the generic data object back to a JSON string and parses that
					 // string into ScanQCModel, whatever map type the HTTP layer returned.
					 ScanQCModel scanQCModel=JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()), ScanQCModel.class);
					 // Only addFriends and scanPay are handled. Any other type hides the dialog
					 // and leaves this screen open with no message.
					 if (scanQCModel.getBussType().equals("addFriends")) {
						 Intent intent;
						 // A friendsFlg of "1" opens ContactTimeActivity and any other value opens
						 // StrangerActivity. Both get the same userId extra.
						 if (scanQCModel.getFriendsFlg().equals("1")) {
							 intent = new Intent(mContext,ContactTimeActivity.class);
						} else {
							 intent = new Intent(mContext,StrangerActivity.class);
						}
						 // mainKey must be a decimal integer. A value such as "abc" throws
						 // NumberFormatException, which the catch below handles by only hiding the
						 // dialog.
						 intent.putExtra("userId", Integer.parseInt(scanQCModel.getMainKey()));
						 SystemUtil.startActivity(mContext, intent);
						 finish();
					} else if (scanQCModel.getBussType().equals("scanPay")) {
						Intent intent = new Intent(mContext,QuickPayActivity.class);
						intent.putExtra("shopId", Integer.parseInt(scanQCModel.getMainKey()));
						intent.putExtra("shopName", scanQCModel.getMerchanName());
						SystemUtil.startActivity(mContext, intent);
						finish();
					}
				}else {
					ViewUtil.showToast(mContext,httpEntity.getMessage());
				}
				
			} catch (Exception e) {
				// Any failure while parsing or routing lands here. The dialog is hidden and the
				// user stays on the scanner.
				e.printStackTrace();
				ViewUtil.hideshowProgressDialog();
			}

		}

		@Override
		public void fail() {
			ViewUtil.hideshowProgressDialog();
		}
	};

	/**
	 * 返回一个Handler
	 * 
	 * @return
	 */
	public Handler getHandler() {
		// Null until initCamera succeeds and again after onPause.
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If openDriver throws, the method returns before creating the handler, so no decoding
		// takes place until a later resume retries.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The null check keeps a second initCamera call, from resume or from the surface callback,
		// from starting another handler.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * 扫描成功时振动
	 */
	private void playVibrate() {
		// vibrate is set true in every onResume, so this check passes once the activity has
		// resumed.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback fires while hasSurface is
		// already set.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of opening the camera on a
		// destroyed one.
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
