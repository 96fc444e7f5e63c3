/*
 * Runs a loop between the main looper and a decode thread. The constructor starts the preview and
 * asks CameraManager for one frame and one focus run. DecodeHandler answers each frame with
 * DECODE_SUCCEEDED or DECODE_FAILED, and a failure makes handleMessage request the next frame, so
 * only one frame is in flight at a time. Each focus result likewise triggers the next focus
 * request. The decoding flag stops both loops, and quitSynchronously must run before
 * CameraManager.closeDriver.
 */
package com.galsavia.betbuser.codescan.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galsavia.betbuser.codescan.camera.CameraManager;
import com.galsavia.betbuser.view.activity.ScaningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Drives scanning for ScaningActivity on the main thread. Preview frames go to a decode thread,
 * which reads them with zxing's MultiFormatReader (only the scan frame is looked at); the first
 * code found is handed to ScaningActivity.handleDecode. After a success no further frames are
 * decoded until a new handler is made (next onResume).
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "CaptureActivityHandler";

	// message codes between this handler, the decode thread and CameraManager
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;

	private final ScaningActivity activity;
	/**
	 * One thread per handler instance, ended in quitSynchronously.
	 */
	private final HandlerThread decodeThread = new HandlerThread("DecodeThread");
	private final Handler decodeHandler;
	// true while frames are being decoded; a found code or quitSynchronously ends it
	private boolean decoding = true;

	/**
	 * ScaningActivity passes null decodeFormats and characterSet, so QR codes and the common 1D
	 * product/industrial codes are looked for.
	 */
	public CaptureActivityHandler(ScaningActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Bound to the main looper, so handleMessage and the calls into the activity run on the UI
		// thread whichever thread builds this.
		super(Looper.getMainLooper());
		this.activity = activity;
		// The thread must be started first; getLooper waits until the thread's looper exists.
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this);

		// The preview must be running first, because requestPreviewFrame and requestAutoFocus do
		// nothing without it.
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		// Once a code is found or quitSynchronously has run, late messages such as a delayed focus
		// result or a pending decode reply are dropped, which ends both loops.
		if (!decoding) {
			return;
		}
		switch (message.what) {
		case AUTO_FOCUS:
			// focusing is repeated as long as frames are being decoded
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			break;
		case DECODE_SUCCEEDED:
			decoding = false;
			// No barcode bitmap is passed with the result.
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// nothing found in this frame: try the next one
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread and drops pending results. Call before the camera
	 * is closed.
	 */
	public void quitSynchronously() {
		decoding = false;
		CameraManager.get().stopPreview();
		// quit discards queued decode messages. The join waits up to 500 ms for a decode already
		// in progress.
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared.
			Thread.currentThread().interrupt();
		}
		// Removes results the decode thread posted before it stopped.
		removeCallbacksAndMessages(null);
	}

	/**
	 * Decodes the preview frame of each message it gets and reports DECODE_SUCCEEDED or
	 * DECODE_FAILED.
	 */
	private static final class DecodeHandler extends Handler {
		private final CaptureActivityHandler captureHandler;
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Looper looper, CaptureActivityHandler captureHandler) {
			super(looper);
			this.captureHandler = captureHandler;
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// Limiting the reader to these formats keeps each attempt cheaper than trying every
			// format.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
					BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
					BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF));
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			Result rawResult = null;
			try {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.get()
						.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2)));
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no code in this frame
			} catch (RuntimeException e) {
				Log.w(TAG, "decode", e);
			} finally {
				// Clears the reader's state between frames, whether the decode succeeded or not.
				multiFormatReader.reset();
			}
			// Exactly one reply per frame, which keeps the one-frame-at-a-time loop alive.
			Message.obtain(captureHandler, rawResult != null ? DECODE_SUCCEEDED : DECODE_FAILED,
					rawResult).sendToTarget();
		}
	}
}
