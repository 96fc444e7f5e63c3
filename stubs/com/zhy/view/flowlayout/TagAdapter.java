package com.zhy.view.flowlayout;

import java.util.List;

import android.view.View;

/**
 * Stand-in for the flow layout library's tag adapter (the library is not served): the tags'
 * data list, kept by reference, and the view for each; notifyDataChanged rebuilds the
 * TagFlowLayout it is set on.
 */
public abstract class TagAdapter<T> {

	private final List<T> data;
	TagFlowLayout layout;

	public TagAdapter(List<T> data) {
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	/** The view showing tag position (data item t); parent is the layout it goes in. */
	public abstract View getView(FlowLayout parent, int position, T t);

	/** Rebuilds the tags from the (changed) list. */
	public void notifyDataChanged() {
		layout.rebuild();
	}
}
