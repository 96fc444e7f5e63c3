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
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A full-screen guide overlay: the screen is covered with a background colour except for a hole
 * (circle, ellipse or rectangle) around a target view, and a custom guide view (e.g. a hint
 * picture) is placed next to the hole on the chosen side. A tap on the overlay calls the click
 * callback, or hides the overlay when there is none. Built with GuideView.Builder.
 */
public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Where the custom guide view goes, relative to the target.
     */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM,
        LEFT_TOP, LEFT_BOTTOM,
        RIGHT_TOP, RIGHT_BOTTOM
    }

    /**
     * The shape of the hole around the target.
     */
    public enum MyShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    /**
     * Called when the overlay is tapped.
     */
    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Activity mActivity;
    private View targetView;
    private View customGuideView;
    private Direction direction;
    private MyShape myShape = MyShape.CIRCULAR;
    private int backgroundColor = 0xB3000000;
    private OnClickCallback onclickListener;

    /** The target's bounds in this view's coordinates, null until measured. */
    private RectF targetRect;
    private boolean isShowing;

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context) {
        super(context);
        mActivity = (Activity) context;
        setWillNotDraw(false);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclickListener != null) {
                    onclickListener.onClickedGuideView();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * Puts the overlay over the whole window. If the target is not laid out yet, the hole and the
     * guide view are placed once it is.
     */
    public void show() {
        if (isShowing) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShowing = true;
        if (targetView != null) {
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        placeGuide();
    }

    /**
     * Removes the overlay.
     */
    public void hide() {
        if (targetView != null) {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        isShowing = false;
    }

    @Override
    public void onGlobalLayout() {
        placeGuide();
    }

    /**
     * Reads the target's place and puts the custom guide view beside it.
     */
    private void placeGuide() {
        if (targetView == null || targetView.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        RectF rect = new RectF(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        if (rect.equals(targetRect)) {
            return;
        }
        targetRect = rect;

        if (customGuideView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int width = getWidth();
            int height = getHeight();
            int radius = (int) getHoleRadius();
            int cx = (int) rect.centerX();
            int cy = (int) rect.centerY();
            Direction d = direction == null ? Direction.BOTTOM : direction;
            switch (d) {
                case LEFT:
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.rightMargin = width - cx + radius;
                    params.topMargin = (int) rect.top;
                    break;
                case TOP:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = height - cy + radius;
                    params.leftMargin = (int) rect.left;
                    break;
                case RIGHT:
                    params.leftMargin = cx + radius;
                    params.topMargin = (int) rect.top;
                    break;
                case BOTTOM:
                    params.topMargin = cy + radius;
                    params.leftMargin = (int) rect.left;
                    break;
                case LEFT_TOP:
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.rightMargin = width - cx + radius;
                    params.bottomMargin = height - cy + radius;
                    break;
                case LEFT_BOTTOM:
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.rightMargin = width - cx + radius;
                    params.topMargin = cy + radius;
                    break;
                case RIGHT_TOP:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.leftMargin = cx + radius;
                    params.bottomMargin = height - cy + radius;
                    break;
                case RIGHT_BOTTOM:
                    params.leftMargin = cx + radius;
                    params.topMargin = cy + radius;
                    break;
            }
            if (customGuideView.getParent() == this) {
                customGuideView.setLayoutParams(params);
            } else {
                ViewParent parent = customGuideView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(customGuideView);
                }
                addView(customGuideView, params);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        targetRect = null;
        post(new Runnable() {
            @Override
            public void run() {
                placeGuide();
            }
        });
    }

    /**
     * Radius of a circular hole: half the target's diagonal, so the whole target shows.
     */
    private float getHoleRadius() {
        if (targetRect == null) {
            return 0;
        }
        float w = targetRect.width();
        float h = targetRect.height();
        return (float) Math.sqrt(w * w + h * h) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(backgroundColor);
        if (targetRect != null) {
            switch (myShape) {
                case CIRCULAR:
                    canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), getHoleRadius(), mClearPaint);
                    break;
                case ELLIPSE:
                    canvas.drawOval(targetRect, mClearPaint);
                    break;
                case RECTANGULAR:
                    canvas.drawRect(targetRect, mClearPaint);
                    break;
            }
        }
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
    }

    /**
     * Collects the overlay's settings; build() makes the GuideView.
     */
    public static class Builder {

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

        public Builder setDirction(Direction dir) {
            guiderView.direction = dir;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guiderView.myShape = shape;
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
