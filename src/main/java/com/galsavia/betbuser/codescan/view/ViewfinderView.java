/*
 * Redraws itself every 20 ms. onDraw reads the scan square from CameraManager each time, so
 * nothing is drawn while that square is null. laserTop carries the scan line's position between
 * frames, and drawViewfinder resets it so the line starts at the top again.
 */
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

/**
 * Overlay of the scan screen: dims everything outside the scan frame, draws the frame's corners
 * and a moving scan line.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	/**
	 * Translucent black laid over everything outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.parseColor("#7B3FA0");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int cornerLength;
	private final int cornerWidth;
	private final int laserHeight;
	private final int laserStep;
	/**
	 * -1 lies above any frame top, so the first draw places the line at frame.top.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are converted from dp once, so they scale with density. At density 3, cornerLength
		// is 54 px and cornerWidth is 12 px.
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
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// dim everything outside the frame
		paint.setColor(MASK_COLOR);
		// Four rectangles around the frame: a full-width band above, strips to the left and right
		// at the frame's height, and a full-width band below.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// corners
		paint.setColor(FRAME_COLOR);
		// Each corner is two bars, one cornerLength wide and cornerWidth high, the other
		// cornerWidth wide and cornerLength high, meeting at the frame's corner.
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
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth,
				Math.min(laserTop + laserHeight, frame.bottom), paint);

		// Only the frame area is invalidated, because the mask and corners do not change between
		// frames.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Redraws the overlay from a clean state (called when scanning (re)starts).
	 */
	public void drawViewfinder() {
		laserTop = -1;
		invalidate();
	}
}
