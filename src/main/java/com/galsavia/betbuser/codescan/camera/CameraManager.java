/*
 * Keeps one Camera per process behind synchronized methods. openDriver opens and configures it,
 * and startPreview and stopPreview bracket the preview. requestPreviewFrame and requestAutoFocus
 * each arm a one-shot callback that posts one Message to the caller's Handler and then clears that
 * handler. Callers must call init before get and openDriver before any request. stopPreview clears
 * pending handlers so no message arrives afterwards. buildLuminanceSource turns frames upright and
 * crops them using rectangles computed once per open camera.
 */
package com.galsavia.betbuser.codescan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scan screen: opens and configures it, runs the preview, hands
 * single preview frames and auto-focus results to a Handler, and knows where the scan frame sits
 * on screen (getFramingRect) and in the preview image (getFramingRectInPreview).
 */
public final class CameraManager {

	private static final String TAG = "CameraManager";

	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 1080;
	// preview sizes above this many pixels only cost decode time
	private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

	/**
	 * Null until init is called, so get returns null before then.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	/**
	 * One of 0, 90, 180 or 270, as passed to setDisplayOrientation and tested by isPortrait.
	 */
	private int displayOrientation;
	/**
	 * Guards startPreview and stopPreview, so repeated calls do nothing.
	 */
	private boolean previewing;
	/**
	 * True only when FOCUS_MODE_AUTO was chosen. Continuous focus needs no requests.
	 */
	private boolean useAutoFocus;

	/**
	 * One-shot targets that are cleared on use, so each request produces at most one message.
	 */
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Fields are read once into locals and the handler is cleared at once, so a frame is
			// delivered at most once per requestPreviewFrame.
			Point resolution = cameraResolution;
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null && resolution != null && data != null) {
				// arg1 and arg2 carry the camera resolution, which is the size of the delivered
				// frame that buildLuminanceSource expects.
				handler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			autoFocusHandler = null;
			if (handler != null) {
				// the receiver asks again after a pause, so focusing repeats while scanning
				Message message = handler.obtainMessage(autoFocusMessage, success);
				// The delay is AUTO_FOCUS_INTERVAL_MS (1.5 s), so the receiver can ask again as
				// soon as the message arrives.
				handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	/**
	 * Pause between the end of one focus run and the message that triggers the next.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the manager once for the application context; later calls keep the first one.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	/**
	 * The manager made by init, or null before init.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the back camera (once) and shows its preview on holder.
	 *
	 * @throws IOException if there is no camera or the surface cannot take the preview
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			// If configuring fails, the camera is released and cleared, so the next openDriver
			// starts over instead of reusing a half-set camera.
			try {
				configure(camera);
			} catch (RuntimeException e) {
				camera.release();
				camera = null;
				throw e;
			}
		}
		// Runs even when the camera was already open, so a new surface holder can be attached to
		// the same camera.
		camera.setPreviewDisplay(holder);
	}

	/**
	 * Stops the preview and releases the camera. Safe to call when nothing is open.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			// stopPreview also clears the pending frame and focus handlers before the camera goes
			// away.
			stopPreview();
			camera.release();
			camera = null;
			// the next camera may pick another preview size
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			if (useAutoFocus) {
				try {
					camera.cancelAutoFocus();
				} catch (RuntimeException e) {
					Log.w(TAG, "cancelAutoFocus", e);
				}
			}
			// Drops the armed frame callback before stopping, so no late frame is sent to a stale
			// handler.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		// Cleared even when the preview was not running, so a later request always starts from an
		// empty state.
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * Sends the next preview frame to handler as Message(what, width, height, byte[] data).
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// Only the next frame is delivered, and the receiver must request again for more.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Starts one auto-focus run; when it ends, handler gets message (delayed, so the receiver
	 * can simply ask again). Cameras without auto-focus are left alone.
	 */
	public synchronized void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing && useAutoFocus) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// thrown when focusing fails to start; the next request tries again
				Log.w(TAG, "autoFocus", e);
				autoFocusHandler = null;
				// A failed start is reported as false after the usual delay, so the receiver's
				// request loop keeps running.
				handler.sendMessageDelayed(handler.obtainMessage(message, false), AUTO_FOCUS_INTERVAL_MS);
			}
		}
	}

	/**
	 * The scan square in screen coordinates, centred and 5/8 of the shorter screen side, or null
	 * before the camera has been opened.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			// On a 1080x1920 screen: 1080*5/8 = 675, which is already within 240..1080, so left =
			// (1080-675)/2 = 202 and top = (1920-675)/2 = 622, giving Rect(202, 622, 877, 1297).
			int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
			// The clamp to MIN_FRAME_SIZE could exceed a tiny screen. For example, on a 200x300
			// screen 125 becomes 240, then 200.
			size = Math.min(size, Math.min(screenResolution.x, screenResolution.y));
			int left = (screenResolution.x - size) / 2;
			int top = (screenResolution.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * The scan square in the coordinates of the preview image as decoded, i.e. after
	 * isPortrait() frames have been turned upright.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			// For a turned preview the decoded image is the camera frame rotated, so the sizes
			// swap. A 1920x1080 camera frame becomes 1080 wide and 1920 high.
			int previewWidth = isPortrait() ? cameraResolution.y : cameraResolution.x;
			int previewHeight = isPortrait() ? cameraResolution.x : cameraResolution.y;
			Rect rect = new Rect();
			// Scales screen pixels to preview pixels with integer division. With the 1080x1920
			// screen and a 720x1280 preview, Rect(202, 622, 877, 1297) becomes left 134, right
			// 584, top 414, bottom 864.
			rect.left = frame.left * previewWidth / screenResolution.x;
			rect.right = frame.right * previewWidth / screenResolution.x;
			rect.top = frame.top * previewHeight / screenResolution.y;
			rect.bottom = frame.bottom * previewHeight / screenResolution.y;
			// Clips the scaled square to the preview's bounds, so the crop passed to zxing stays
			// inside the frame.
			rect.intersect(0, 0, previewWidth, previewHeight);
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * True when the preview is shown turned by 90 or 270 degrees, so the camera's (landscape)
	 * frames have to be turned before they match the screen.
	 */
	public boolean isPortrait() {
		// A displayOrientation of 90 or 270 gives true; 0 or 180 gives false.
		return displayOrientation % 180 != 0;
	}

	/**
	 * Cuts the scan square out of a preview frame. Frames of a turned preview are turned upright
	 * first; width and height are those of the frame as delivered by the camera.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (isPortrait()) {
			// After rotation the buffer is height pixels wide, so width and height are swapped to
			// describe it.
			data = rotateLuminance(data, width, height);
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = getFramingRectInPreview();
		// With no framing rectangle, or an empty one, the whole frame is decoded.
		if (rect == null || rect.isEmpty()) {
			// The final false tells zxing not to mirror the image horizontally.
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/**
	 * Turns the Y plane of a width x height frame by 90 degrees clockwise.
	 */
	private static byte[] rotateLuminance(byte[] data, int width, int height) {
		// Only the first width*height bytes are used, the luminance plane. The chroma that follows
		// is ignored, which is all the luminance source needs.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height-1-y of an image that is height
				// pixels wide. With width 4 and height 2, (0,0) lands at index 1 and (3,1) at
				// index 6.
				rotated[x * height + height - 1 - y] = data[row + x];
			}
		}
		return rotated;
	}

	private void configure(Camera camera) {
		// The screen size must be known before findBestPreviewSize and before any framing
		// rectangle is computed.
		screenResolution = getScreenResolution();

		displayOrientation = computeDisplayOrientation();
		camera.setDisplayOrientation(displayOrientation);

		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = findBestPreviewSize(parameters, screenResolution);
		parameters.setPreviewSize(best.width, best.height);

		List<String> focusModes = parameters.getSupportedFocusModes();
		// Reset on every configure because a newly opened camera may support other focus modes.
		useAutoFocus = false;
		if (focusModes != null) {
			// Continuous focus is preferred. It leaves useAutoFocus false, so requestAutoFocus
			// then does nothing.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				useAutoFocus = true;
			}
		}
		camera.setParameters(parameters);

		// the driver may not take the size asked for; decode with what it really delivers
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	private Point getScreenResolution() {
		Point point = new Point();
		getDisplay().getSize(point);
		return point;
	}

	/**
	 * Degrees the back camera's image has to be turned to appear upright on the current display.
	 */
	private int computeDisplayOrientation() {
		// Surface.ROTATION_0 to ROTATION_270 are 0 to 3
		int degrees = getDisplay().getRotation() * 90;
		// Used when no back-facing camera is reported.
		int cameraOrientation = 90;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraOrientation = info.orientation;
				break;
			}
		}
		// A camera at 90 on an unrotated display gives 90, which is portrait. At display rotation
		// 1 (90 degrees) it gives 0. At rotation 3 it gives 90-270+360 = 180; the +360 keeps the
		// result non-negative.
		return (cameraOrientation - degrees + 360) % 360;
	}

	private Display getDisplay() {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * The supported preview size closest in shape to the screen (both compared long side to short
	 * side), largest first, not above MAX_PREVIEW_PIXELS; the current size if nothing fits.
	 */
	private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, Point screen) {
		// Long side over short side, so the ratio is at least 1 in either orientation. A 1080x1920
		// screen gives about 1.778.
		double screenRatio = (double) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
		Camera.Size best = parameters.getPreviewSize();
		double bestDiff = Double.MAX_VALUE;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Computed in long so a large width*height cannot overflow before the comparison.
				long pixels = (long) size.width * size.height;
				if (pixels > MAX_PREVIEW_PIXELS) {
					continue;
				}
				double diff = Math.abs((double) Math.max(size.width, size.height)
						/ Math.min(size.width, size.height) - screenRatio);
				// A size wins when its shape is more than 0.01 closer, or when it is within 0.01
				// and has more pixels. For a 1.778 screen, 1920x1080 beats 1280x720 (same shape,
				// more pixels, and not above the limit), and 1440x1080 (1.333) loses to both. The
				// first size under the limit always wins, because bestDiff starts at
				// Double.MAX_VALUE.
				if (diff < bestDiff - 0.01
						|| (Math.abs(diff - bestDiff) <= 0.01 && pixels > (long) best.width * best.height)) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		return best;
	}
}
