/*
 * Takes raw touch events, reports scaling state and forwards gestures to an OnGestureListener.
 */
package com.galsavia.betbuser.view.widget.imagepaper;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent rawEvent);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
