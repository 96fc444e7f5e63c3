package com.zhy.view.flowlayout;

import java.util.Set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the flow layout library's tag layout (the library is not served): a FlowLayout
 * whose children are the views a TagAdapter makes; a tap on a tag is reported to the
 * OnTagClickListener. Tags are not kept selected (the app ignores the selection).
 */
public class TagFlowLayout extends FlowLayout {

	private TagAdapter adapter;
	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		this.adapter = adapter;
		adapter.layout = this;
		rebuild();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	/** The listener is never called: no selection is kept. */
	public void setOnSelectListener(OnSelectListener listener) {
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The library passes its wrapping TagView and skips the call when no listener
					// is set. Here the adapter's own view is passed, and a tap with no listener
					// set throws.
					onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
				}
			});
			addView(tag);
		}
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}
}
