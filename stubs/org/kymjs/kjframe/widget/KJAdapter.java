// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list kept by reference (so items added to it later show after
 * notifyDataSetChanged; a null list is an empty list). Each row is inflated from the item
 * layout once, gets an AdapterHolder, and is filled by convert. The constructor does not attach
 * the adapter to the list view; the caller calls setAdapter.
 */
public abstract class KJAdapter<T> extends BaseAdapter {
	private final List<T> mDatas;
	private final int mItemLayoutId;

	/**
	 * The list view is ignored. The library's KJAdapter registers itself as that view's scroll
	 * listener to report isScrolling, which stays false here.
	 */
	public KJAdapter(AbsListView view, List<T> mDatas, int itemLayoutId) {
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * Fills one row. isScrolling is always false here.
	 */
	public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder;
		if (convertView != null) {
			holder = (AdapterHolder) convertView.getTag();
		} else {
			View row = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false);
			holder = new AdapterHolder(row);
			row.setTag(holder);
		}
		convert(holder, getItem(position), false);
		return holder.getRootView();
	}
}
