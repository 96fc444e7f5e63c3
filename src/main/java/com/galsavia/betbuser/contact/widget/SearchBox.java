package com.galsavia.betbuser.contact.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galsavia.betbuser.R;

/**
 * Search bar of the contact screen: a LinearLayout holding the EditText search_edit_text. If the
 * layout that declares the SearchBox gives it no such child, the box inflates its own
 * (layout/search_box). Every text change is passed to OnSearchBox.
 */
public class SearchBox extends LinearLayout {

	public interface OnSearchBox {
		void onSearchTextChanged(String curCharacter);
	}

	private EditText mSearchEt;
	private OnSearchBox mOnSearchBox;

	public SearchBox(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		initView();
	}

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// children declared in XML exist only from here on
		initView();
	}

	private void initView() {
		if (mSearchEt != null) {
			return;
		}
		View child = findViewById(R.id.search_edit_text);
		if (!(child instanceof EditText)) {
			LayoutInflater.from(getContext()).inflate(R.layout.search_box, this, true);
			child = findViewById(R.id.search_edit_text);
		}
		mSearchEt = (EditText) child;
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mOnSearchBox != null) {
					mOnSearchBox.onSearchTextChanged(s.toString());
				}
			}
		});
	}

	public void setOnSearchBox(OnSearchBox onSearchBox) {
		mOnSearchBox = onSearchBox;
	}
}
