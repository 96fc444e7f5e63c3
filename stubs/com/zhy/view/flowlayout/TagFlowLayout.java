package com.zhy.view.flowlayout;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the flow layout library's tag layout (the library is not served): a FlowLayout
 * whose children are the views a TagAdapter makes. Tapping a tag toggles it in the selected set
 * (reported to the OnSelectListener), then reports the tap to the OnTagClickListener. Rebuilding
 * (setAdapter, notifyDataChanged) clears the selection.
 */
public class TagFlowLayout extends FlowLayout {

	private TagAdapter adapter;
	private OnTagClickListener onTagClickListener;
	private OnSelectListener onSelectListener;
	private final Set<Integer> selected = new LinkedHashSet<Integer>();
	private final TagAdapter.OnDataChangedListener dataListener = new TagAdapter.OnDataChangedListener() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAdapter(TagAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.setOnDataChangedListener(null);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.setOnDataChangedListener(dataListener);
		}
		rebuild();
	}

	public TagAdapter getAdapter() {
		return adapter;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	/** Positions of the selected tags, in the order they were selected. */
	public Set<Integer> getSelectedList() {
		return Collections.unmodifiableSet(new LinkedHashSet<Integer>(selected));
	}

	@SuppressWarnings("unchecked")
	private void rebuild() {
		removeAllViews();
		selected.clear();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tag = adapter.getView(this, i, adapter.getItem(i));
			if (tag == null) {
				continue;
			}
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tagClicked(v, position);
				}
			});
			if (tag.getLayoutParams() != null) {
				addView(tag, tag.getLayoutParams());
			} else {
				addView(tag);
			}
		}
	}

	private void tagClicked(View tag, int position) {
		if (selected.remove(position)) {
			tag.setSelected(false);
		} else {
			selected.add(position);
			tag.setSelected(true);
		}
		if (onSelectListener != null) {
			onSelectListener.onSelected(getSelectedList());
		}
		if (onTagClickListener != null) {
			onTagClickListener.onTagClick(tag, position, this);
		}
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}
}
