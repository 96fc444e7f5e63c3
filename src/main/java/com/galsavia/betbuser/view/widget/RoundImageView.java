/*
 * Lets ImageView draw the image into an offscreen bitmap the size of the view. That bitmap then
 * becomes the shader of a paint that fills one circle, centred in the padded content area. The
 * bitmap, its canvas and the shader are kept between frames and rebuilt only when the view's size
 * changes.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle that fits (head pictures).
 * Without a scale type from the layout the image is centre-cropped.
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** The image as ImageView would draw it, redrawn into this bitmap for every frame. */
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER is ImageView's default scale type, so this override applies only when the
        // layout sets no scale type or sets fitCenter itself.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        // A new bitmap needs a new canvas and a new shader, because a BitmapShader samples the
        // bitmap it was built with.
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clearing to transparent keeps pixels of the previous frame out of areas the image no
        // longer covers.
        mBitmap.eraseColor(0);
        super.onDraw(mBitmapCanvas);

        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int contentWidth = width - left - getPaddingRight();
        final int contentHeight = height - top - getPaddingBottom();
        // For example, a 100x80 content area gives radius 40, so the circle touches the top and
        // bottom and the sides of the image are cut off.
        final float radius = Math.min(contentWidth, contentHeight) / 2f;
        canvas.drawCircle(left + contentWidth / 2f, top + contentHeight / 2f, radius, mPaint);
    }
}
