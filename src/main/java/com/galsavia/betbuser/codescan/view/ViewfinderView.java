package com.galsavia.betbuser.codescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galsavia.betbuser.codescan.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the scan screen: dims everything outside the scan frame, draws the frame's corners,
 * a moving scan line and the points the decoder has just noticed.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = Color.parseColor("#7B3FA0");
	private static final int LASER_COLOR = Color.parseColor("#7B3FA0");
	private static final int POINT_COLOR = 0xC0FFBD21;
	private static final int MAX_RESULT_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int cornerLength;
	private final int cornerWidth;
	private final int laserHeight;
	private final int laserStep;
	private int laserTop = -1;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
	private List<ResultPoint> lastPossibleResultPoints;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerLength = dp(18);
		cornerWidth = dp(4);
		laserHeight = dp(2);
		laserStep = dp(3);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// dim everything outside the frame
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// corners
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// scan line running from top to bottom
		if (laserTop < frame.top || laserTop > frame.bottom - laserHeight) {
			laserTop = frame.top;
		} else {
			laserTop += laserStep;
		}
		paint.setColor(LASER_COLOR);
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth,
				Math.min(laserTop + laserHeight, frame.bottom), paint);

		drawResultPoints(canvas, cameraManager, frame);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Points come in the coordinates of the decoded part of the preview and are scaled onto the
	 * frame.
	 */
	private void drawResultPoints(Canvas canvas, CameraManager cameraManager, Rect frame) {
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		List<ResultPoint> current;
		List<ResultPoint> last;
		synchronized (this) {
			current = possibleResultPoints;
			last = lastPossibleResultPoints;
			if (current.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new ArrayList<ResultPoint>(5);
				lastPossibleResultPoints = current;
			}
		}
		if (previewFrame == null || previewFrame.width() <= 0 || previewFrame.height() <= 0) {
			return;
		}
		float scaleX = frame.width() / (float) previewFrame.width();
		float scaleY = frame.height() / (float) previewFrame.height();
		paint.setColor(POINT_COLOR);
		for (ResultPoint point : current) {
			canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY,
					dp(3), paint);
		}
		if (last != null) {
			paint.setAlpha(0x50);
			for (ResultPoint point : last) {
				canvas.drawCircle(frame.left + point.getX() * scaleX,
						frame.top + point.getY() * scaleY, dp(1.5f), paint);
			}
			paint.setAlpha(0xFF);
		}
	}

	/**
	 * Redraws the overlay from a clean state (called when scanning (re)starts).
	 */
	public void drawViewfinder() {
		synchronized (this) {
			possibleResultPoints = new ArrayList<ResultPoint>(5);
			lastPossibleResultPoints = null;
		}
		laserTop = -1;
		invalidate();
	}

	/**
	 * Called from the decode thread for points the decoder noticed in the current frame.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			int size = possibleResultPoints.size();
			if (size > MAX_RESULT_POINTS) {
				possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}
}
