/*
 * Supplies PullToRefreshBaseListFragment with a PullToRefreshListView built on the hosting
 * activity as its pull-to-refresh list.
 */
package com.galsavia.betbuser.view.widget.pulltorefresh;

import android.os.Bundle;
import android.view.LayoutInflater;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
