/*
 * Draws the 27 index letters stacked evenly in the view's padded height and turns a touch into one
 * of them. A press or drag picks the letter under the finger, shows it in the TextView, scrolls
 * the ListView to the SectionIndexer's row for it and reports it to the listener. Releasing hides
 * the TextView and reports the letter again. The indexer, ListView, TextView and listener all come
 * from the setters and must be set before the first touch, while setCurrentSelectChar lets the
 * list drive the highlight apart from touches.
 */
package com.galsavia.betbuser.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Vertical "#A-Z" bar beside the contact list. Touching a letter shows it in the select-char
 * TextView and moves the list to the first row of that letter (when the SectionIndexer knows
 * one); the letter of the row at the top of the list is highlighted.
 */
public class QuickAlphabeticBar extends View {

	public interface OnQuickAlphabeticBar {
		void onQuickAlphabeticBarDown(char selectCharacters);

		void onQuickAlphabeticBarUp(char selectCharacters);
	}

	/**
	 * This order sets both the top-to-bottom drawing order and the index that onTouchEvent maps a
	 * touch to.
	 */
	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECT = Color.parseColor("#7B3FA0");
	private static final int COLOR_TOUCH_BG = Color.parseColor("#33000000");

	private SectionIndexer mSectionIndexer;
	private ListView mQuickAlphabeticLv;
	private TextView mSelectCharTv;
	private OnQuickAlphabeticBar mOnQuickAlphabeticBar;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 12sp converted to pixels, the upper bound on letter size; short views shrink the text to fit
	 * each cell.
	 */
	private final float mMaxTextSize;
	/**
	 * 0 matches no letter, so nothing is highlighted until setCurrentSelectChar is first called.
	 */
	private char mCurrentSelectChar = 0;
	/**
	 * Index of the letter under the finger, or -1 when the bar is not touched; a non-negative
	 * value also paints the touch background.
	 */
	private int mTouchIndex = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		mSectionIndexer = sectionIndexer;
	}

	public void setQuickAlphabeticLv(ListView quickAlphabeticLv) {
		mQuickAlphabeticLv = quickAlphabeticLv;
	}

	/**
	 * The TextView is hidden here and shown only while a letter is touched.
	 */
	public void setSelectCharTv(TextView selectCharTv) {
		mSelectCharTv = selectCharTv;
		mSelectCharTv.setVisibility(View.GONE);
	}

	public void setOnQuickAlphabeticBar(OnQuickAlphabeticBar onQuickAlphabeticBar) {
		mOnQuickAlphabeticBar = onQuickAlphabeticBar;
	}

	/**
	 * Highlights the letter of the list's current position; lower case is folded to upper case
	 * and anything that is not a letter highlights '#'.
	 */
	public void setCurrentSelectChar(char currentSelectChar) {
		char c = Character.toUpperCase(currentSelectChar);
		if (c < 'A' || c > 'Z') {
			c = '#';
		}
		// Redraws only when the highlighted letter changes, so a call on every scroll step causes
		// no extra redraw while the letter stays the same.
		if (c != mCurrentSelectChar) {
			mCurrentSelectChar = c;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (mTouchIndex >= 0) {
			canvas.drawColor(COLOR_TOUCH_BG);
		}
		// Example: a padded height of 540px gives 20px cells, so the text size is the smaller of
		// 12sp in pixels and 16px.
		float cell = (float) height / LETTERS.length;
		mPaint.setTextSize(Math.min(mMaxTextSize, cell * 0.8f));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			boolean selected = LETTERS[i] == mCurrentSelectChar || i == mTouchIndex;
			mPaint.setColor(selected ? COLOR_SELECT : COLOR_NORMAL);
			mPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float centerY = getPaddingTop() + cell * i + cell / 2;
			// ascent is negative and descent positive, so subtracting their mean centres the glyph
			// on centerY instead of resting its baseline there.
			float baseline = centerY - (fm.ascent + fm.descent) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), width / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return false;
		}
		// Example: height 540 and a touch 100px below the top padding gives 100/540*27 = 5, which
		// is 'E'. A drag above or below the bar falls outside 0..26 and is clamped to '#' or 'Z'.
		int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		char letter = LETTERS[index];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Acts only when the finger enters a new cell, so moving inside one letter neither
			// scrolls the list nor calls the listener again.
			if (index != mTouchIndex) {
				mTouchIndex = index;
				selectLetter(letter);
				mOnQuickAlphabeticBar.onQuickAlphabeticBarDown(letter);
				invalidate();
			}
			// Consuming DOWN is what makes the view receive the following MOVE and UP events.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchIndex = -1;
			mSelectCharTv.setVisibility(View.GONE);
			// Reports the letter under the finger at release, computed the same way as for DOWN
			// and MOVE.
			mOnQuickAlphabeticBar.onQuickAlphabeticBarUp(letter);
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void selectLetter(char letter) {
		mSelectCharTv.setText(String.valueOf(letter));
		mSelectCharTv.setVisibility(View.VISIBLE);
		// The char is widened to its code, e.g. 'B' becomes 66, which matches the char-code
		// sections of MyContactsAdapter.
		int position = mSectionIndexer.getPositionForSection(letter);
		// -1 means no row has that letter, so the list stays where it is while the letter is still
		// shown.
		if (position != -1) {
			mQuickAlphabeticLv.setSelection(position);
		}
	}
}
