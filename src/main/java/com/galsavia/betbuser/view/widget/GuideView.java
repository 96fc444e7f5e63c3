/*
 * Dims the window and leaves a round hole over a target view. The Builder fills in the target,
 * guide view, colour and callback. show adds the overlay to the window's decor view and listens
 * for global layouts. onGlobalLayout computes the target's rectangle in overlay coordinates and
 * places the guide view, and onDraw paints the colour and erases the hole from that rectangle.
 * hide undoes both steps.
 */
package com.galsavia.betbuser.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A full-screen guide overlay: the screen is covered with a background colour except for a round
 * hole around a target view, and a custom guide view (e.g. a hint picture) is placed left of and
 * below the hole. A tap on the overlay calls the click callback. Built with GuideView.Builder.
 */
public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Where the custom guide view goes, relative to the target.
     */
    public enum Direction {
        LEFT_BOTTOM
    }

    /**
     * The shape of the hole around the target.
     */
    public enum MyShape {
        CIRCULAR
    }

    /**
     * Called when the overlay is tapped.
     */
    public interface OnClickCallback {
        void onClickedGuideView();
    }

    /**
     * Cast from the constructor's context, so the Builder must be given an Activity.
     */
    private final Activity mActivity;
    private View targetView;
    private View customGuideView;
    private int backgroundColor = 0xB3000000;
    private OnClickCallback onclickListener;

    /** The target's bounds in this view's coordinates, null until measured. */
    private RectF targetRect;

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context) {
        super(context);
        mActivity = (Activity) context;
        // A ViewGroup skips onDraw unless this is cleared, and onDraw paints the whole overlay.
        setWillNotDraw(false);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A click listener makes the overlay clickable, so it takes all taps and views beneath it
        // get none. The callback must be set before the first tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickListener.onClickedGuideView();
            }
        });
    }

    /**
     * Puts the overlay over the whole window. The hole and the guide view are placed once the
     * target and the overlay are laid out.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // targetView and customGuideView must be set before show, because build does not check
        // them.
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Removes the overlay.
     */
    public void hide() {
        // Only valid after show, since the parent is the decor view that show added the overlay
        // to.
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Reads the target's place and puts the custom guide view beside it.
     */
    @Override
    public void onGlobalLayout() {
        if (targetView.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting both window positions puts the rectangle in the overlay's own coordinates,
        // which is where onDraw uses it.
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        RectF rect = new RectF(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        // placing the guide view lays the window out again; the same place needs nothing
        if (rect.equals(targetRect)) {
            return;
        }
        targetRect = rect;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int radius = (int) getHoleRadius();
        params.addRule(ALIGN_PARENT_RIGHT);
        // The guide view's right edge lands on the hole's left side and its top on the hole's
        // bottom. With overlay width 1080 and a 120 x 90 target at 800,200, the centre is 860,245
        // and the radius 75. That gives a right margin of 295 (edge at 785) and a top margin of
        // 320.
        params.rightMargin = getWidth() - (int) rect.centerX() + radius;
        params.topMargin = (int) rect.centerY() + radius;
        // The guide view is added on the first placement only; later placements just move it.
        if (customGuideView.getParent() == null) {
            addView(customGuideView, params);
        } else {
            customGuideView.setLayoutParams(params);
        }
        invalidate();
    }

    /**
     * Radius of the hole: half the target's diagonal, so the whole target shows.
     */
    private float getHoleRadius() {
        float w = targetRect.width();
        float h = targetRect.height();
        // Needs targetRect, so it is called only after onGlobalLayout has set it, or behind
        // onDraw's null check.
        return (float) Math.sqrt(w * w + h * h) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer keeps CLEAR from erasing what lies under the overlay. It erases only
        // the colour just painted, and the layer is then composited with the hole see-through.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(backgroundColor);
        if (targetRect != null) {
            canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), getHoleRadius(), mClearPaint);
        }
        canvas.restoreToCount(saveCount);
        // The guide view is a child, so it is drawn after onDraw and sits on top of the colour.
        super.onDraw(canvas);
    }

    /**
     * Collects the overlay's settings; build() makes the GuideView.
     */
    public static class Builder {

        /**
         * Each Builder wraps one GuideView made at once, and build returns that same instance.
         */
        private final GuideView guiderView;

        private Builder(Context context) {
            guiderView = new GuideView(context);
        }

        /**
         * @param context the activity whose window the overlay covers
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guiderView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guiderView.customGuideView = view;
            return this;
        }

        /**
         * LEFT_BOTTOM is the only direction there is.
         */
        public Builder setDirction(Direction dir) {
            return this;
        }

        /**
         * CIRCULAR is the only shape there is.
         */
        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setBgColor(int color) {
            guiderView.backgroundColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guiderView.onclickListener = callback;
            return this;
        }

        public GuideView build() {
            return guiderView;
        }
    }
}
