/*
 * Splits the padded height into equal rows, one per entry of LETTERS, and draws each letter
 * centred in its row. A touch's y position is mapped back to a row index. That index is kept in
 * choose, which onDraw uses to highlight the row and dispatchTouchEvent uses to report only
 * changes. setTextView and setOnTouchingLetterChangedListener must both be called before the first
 * touch, since dispatchTouchEvent calls both.
 */
package com.galsavia.betbuser.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index on the right of a contact list, with "#" last for names that do not start with a
 * letter. Touching or sliding over it reports the letter under the finger and shows it in the
 * given TextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Called with the letter under the finger, e.g. "A" or "#".
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#FF7B3FA0");
    private static final int COLOR_PRESSED_BG = Color.parseColor("#22000000");

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into LETTERS of the highlighted row, or -1 while no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The TextView that shows the touched letter big in the middle of the screen.
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final int width = getWidth();
        if (height <= 0 || width <= 0) {
            return;
        }
        final float singleHeight = (float) height / LETTERS.length;
        final float density = getResources().getDisplayMetrics().density;
        // Text is 80% of a row's height, capped at 12dp. For example, 540px of height gives 20px
        // rows and 16px text, unless 12dp is smaller on that screen.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * density));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Because ascent is negative, (singleHeight - ascent - descent) / 2 puts the baseline
            // where the glyph box of the text is vertically centred in row i.
            float y = getPaddingTop() + singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Maps y to a row. With 540px of height and no padding, y = 95 gives 95 / 540 * 27 = 4.75,
        // truncated to 4, which is "E". A zero or negative height maps every touch to row 0.
        final int index = height <= 0 ? 0
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamped because a finger dragged past the ends gives an index outside 0..26. For
        // example, y = 600 gives 30, which becomes 26 ("#").
        final int c = Math.max(0, Math.min(LETTERS.length - 1, index));

        switch (action) {
            // Lift or cancel clears the highlight and hides the dialog. Since choose goes back to
            // -1, the next touch always reports its letter, even the same one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                mTextDialog.setVisibility(View.INVISIBLE);
                break;
            // Down and move both land here. The listener and the dialog are updated only when the
            // row changes, so sliding within one row reports once.
            default:
                setBackgroundColor(COLOR_PRESSED_BG);
                if (choose != c) {
                    choose = c;
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    mTextDialog.setText(LETTERS[c]);
                    mTextDialog.setVisibility(View.VISIBLE);
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the move and up events of the whole gesture coming to this
        // view.
        return true;
    }
}
