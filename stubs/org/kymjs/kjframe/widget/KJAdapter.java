// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter over a collection kept by reference (so items added to it later show after
 * notifyDataSetChanged; a null collection is an empty list). Each row is inflated from the item
 * layout once, gets an AdapterHolder, and is filled by convert. The constructor does not attach
 * the adapter to the list view; the caller calls setAdapter.
 */
public abstract class KJAdapter<T> extends BaseAdapter {
	private final Collection<T> mDatas;
	private final int mItemLayoutId;
	private final AbsListView mList;

	public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
		this.mList = view;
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
		if (mDatas instanceof List) {
			return ((List<T>) mDatas).get(position);
		}
		Iterator<T> it = mDatas.iterator();
		for (int i = 0; i < position; i++) {
			it.next();
		}
		return it.next();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder;
		if (convertView != null && convertView.getTag() instanceof AdapterHolder) {
			holder = (AdapterHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : mList.getContext());
			View row = inflater.inflate(mItemLayoutId, parent, false);
			holder = new AdapterHolder(row);
			row.setTag(holder);
		}
		convert(holder, getItem(position), false);
		return holder.getRootView();
	}
}
