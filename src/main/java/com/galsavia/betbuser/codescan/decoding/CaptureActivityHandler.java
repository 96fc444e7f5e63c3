package com.galsavia.betbuser.codescan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galsavia.betbuser.codescan.camera.CameraManager;
import com.galsavia.betbuser.codescan.view.ViewfinderView;
import com.galsavia.betbuser.view.activity.ScaningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Drives scanning for ScaningActivity on the main thread. Preview frames go to a decode thread,
 * which reads them with zxing's MultiFormatReader (only the scan frame is looked at); the first
 * code found is handed to ScaningActivity.handleDecode together with a picture of the frame.
 * After a success no further frames are decoded until a new handler is made (next onResume).
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = "CaptureActivityHandler";

	// message codes between this handler, the decode thread and CameraManager
	static final int AUTO_FOCUS = 1;
	static final int RESTART_PREVIEW = 2;
	static final int DECODE = 3;
	static final int DECODE_SUCCEEDED = 4;
	static final int DECODE_FAILED = 5;
	static final int QUIT = 6;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScaningActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * @param decodeFormats formats to look for; null or empty means QR codes and the common 1D
	 *                      product/industrial codes
	 * @param characterSet  text encoding hint for the codes, or null
	 */
	public CaptureActivityHandler(ScaningActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, buildHints(activity.getViewfinderView(),
				decodeFormats, characterSet));
		decodeThread.start();
		state = State.SUCCESS;

		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// focusing is repeated as long as frames are being decoded
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			if (state != State.PREVIEW) {
				break;
			}
			state = State.SUCCESS;
			Bundle bundle = message.peekData();
			Bitmap barcode = bundle == null ? null
					: (Bitmap) bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case DECODE_FAILED:
			// nothing found in this frame: try the next one
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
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
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
		quit.sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	private static Map<DecodeHintType, Object> buildHints(final ViewfinderView viewfinderView,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
					BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
					BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF));
		} else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (viewfinderView != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
				@Override
				public void foundPossibleResultPoint(ResultPoint point) {
					viewfinderView.addPossibleResultPoint(point);
				}
			});
		}
		return hints;
	}

	/**
	 * Thread with its own Looper on which DecodeHandler runs.
	 */
	private static final class DecodeThread extends Thread {
		private final CaptureActivityHandler captureHandler;
		private final Map<DecodeHintType, Object> hints;
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
			super("DecodeThread");
			this.captureHandler = captureHandler;
			this.hints = hints;
		}

		Handler getHandler() {
			try {
				handlerInitLatch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new DecodeHandler(captureHandler, hints);
			handlerInitLatch.countDown();
			Looper.loop();
		}
	}

	/**
	 * Decodes one preview frame per DECODE message and reports DECODE_SUCCEEDED or DECODE_FAILED.
	 */
	private static final class DecodeHandler extends Handler {
		static final String BARCODE_BITMAP = "barcode_bitmap";

		private final CaptureActivityHandler captureHandler;
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();
		private boolean running = true;

		DecodeHandler(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
			this.captureHandler = captureHandler;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (!running) {
				return;
			}
			switch (message.what) {
			case DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case QUIT:
				running = false;
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
				break;
			default:
				break;
			}
		}

		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			try {
				source = CameraManager.get().buildLuminanceSource(data, width, height);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// no code in this frame
			} catch (RuntimeException e) {
				Log.w(TAG, "decode", e);
			} finally {
				multiFormatReader.reset();
			}

			if (rawResult != null) {
				Message message = Message.obtain(captureHandler, DECODE_SUCCEEDED, rawResult);
				Bundle bundle = new Bundle();
				bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(captureHandler, DECODE_FAILED).sendToTarget();
			}
		}

		/**
		 * Grey picture of the part of the frame that was decoded.
		 */
		private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
			int width = source.getWidth();
			int height = source.getHeight();
			byte[] luminance = source.getMatrix();
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				int grey = luminance[i] & 0xff;
				pixels[i] = 0xFF000000 | (grey * 0x00010101);
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
	}
}
