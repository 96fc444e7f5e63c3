/*
 * Connects the search field in the inflated layout to an OnSearchBox listener and forwards the
 * full text after every edit. The listener can be set before or after inflation because the
 * watcher reads the field on each change.
 */
package com.galsavia.betbuser.contact.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galsavia.betbuser.R;

/**
 * Search bar of the contact screen: a LinearLayout whose layout gives it the EditText
 * search_edit_text. Every text change is passed to OnSearchBox.
 */
public class SearchBox extends LinearLayout {

	public interface OnSearchBox {
		void onSearchTextChanged(String curCharacter);
	}

	private OnSearchBox mOnSearchBox;

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// children declared in XML exist only from here on
		((EditText) findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without a listener the change is dropped. Otherwise the whole current text is
				// passed, so a cleared field is reported as well.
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
