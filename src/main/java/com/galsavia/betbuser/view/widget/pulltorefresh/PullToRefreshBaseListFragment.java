/*
 * Swaps the ListView built by ListFragment's default layout for a pull-to-refresh view made by the
 * subclass, keeping the original's slot and layout params in its parent.
 */
package com.galsavia.betbuser.view.widget.pulltorefresh;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListFragment whose list is replaced by a pull-to-refresh list view made by the subclass. The
 * wrapped list keeps the android.R.id.list id, so getListView() and setListAdapter() work on it
 * and getListView().getParent().getParent() is the pull-to-refresh view.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// The default layout must hold a ListView with android.R.id.list, or the cast and the
		// parent lookup fail.
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();

		// Replace the plain list with the pull-to-refresh view, in the same place and size.
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		T pullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
		// The old list's layout params are reused, so the new view fills the same space at the
		// same child index.
		parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());

		return layout;
	}

	/**
	 * Builds the pull-to-refresh view. Its refreshable view must have the id android.R.id.list.
	 */
	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
