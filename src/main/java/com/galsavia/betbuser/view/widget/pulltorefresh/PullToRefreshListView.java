/*
 * Extends PullToRefreshBase with a ListView that carries its own refreshing header row and an
 * optional load-more footer. When a refresh starts, the outer header hands over to that inner row
 * and slides out, and onReset hides the row again before the base class resets. A scroll listener
 * tracks whether the last data row is on screen and calls the last-item listener only when that
 * row newly appears. The footer setters and updateLoadMoreViewText report paging progress in that
 * footer.
 */
package com.galsavia.betbuser.view.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavia.betbuser.view.widget.pulltorefresh.internal.LoadingLayout;

import java.util.List;

/**
 * A pull-to-refresh ListView. The list always has one header row (position 0), which shows the
 * refreshing state while a refresh runs, so list item n sits at position n + 1. An optional
 * load-more footer row (withLoadMoreView) follows the items and tells whether more pages are
 * loading, there is no data, no more data, or loading failed. Scrolling the last item into sight
 * calls the OnLastItemVisibleListener once.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/** Size of one page from the server; a shorter page is the last one. */
	private static final int PAGE_SIZE = 20;

	/**
	 * Assigned inside createRefreshableView, which runs during the base constructor; the field has
	 * no initializer, since one would run afterwards and overwrite it.
	 */
	private LoadingLayout mHeaderLoadingView;

	private FrameLayout mLoadMoreView;
	private ProgressBar mLoadMoreProgress;
	private TextView mLoadMoreText;

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Whether the last data row was in sight at the previous scroll callback; the listener fires
	 * on a change, not on a level.
	 */
	private boolean mLastItemVisible = false;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// The id moves off the list (the outer view keeps the XML id); android.R.id.list lets a
		// ListFragment find it.
		lv.setId(android.R.id.list);

		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = new LoadingLayout(context, true);
		// Gone until a refresh, so the header row normally takes no height but still holds
		// position 0.
		mHeaderLoadingView.setVisibility(View.GONE);
		frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Not selectable, so the header row is never clicked or selected.
		lv.addHeaderView(frame, null, false);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				checkLastItemVisible((ListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		return lv;
	}

	/**
	 * Calls the last-item listener when the last data row comes into sight, once per arrival.
	 */
	private void checkLastItemVisible(ListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int footers = lv.getFooterViewsCount();
		// Example: 20 items, one header and one footer make 22 rows; with rows 15 to 20 showing,
		// 15 + 6 = 21 reaches 22 - 1, so the last item counts as visible.
		int dataCount = totalItemCount - lv.getHeaderViewsCount() - footers;
		boolean lastItemVisible = dataCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - footers;
		// Fires only on the change from hidden to visible; the flag clears when the last item
		// scrolls away, so the listener can fire again.
		boolean arrived = lastItemVisible && !mLastItemVisible;
		mLastItemVisible = lastItemVisible;
		if (arrived && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		// Cleared so that the new data's last row can fire the listener even if the old last row
		// was in sight.
		mLastItemVisible = false;
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	// ------------------------------------------------------------------ refreshing row

	@Override
	protected void onRefreshing() {
		// The list's own header row shows the refreshing state, so the list can scroll meanwhile;
		// the outer header slides back out.
		mHeaderLoadingView.refreshing();
		mHeaderLoadingView.setVisibility(View.VISIBLE);
		// Jumps to the top so the refreshing header row is in view.
		getRefreshableView().setSelection(0);
		// Example: scrolled to -150 with an 80 px header, the scroll becomes -70 at once as the
		// inner row takes the header's place, then animates to 0.
		if (getScrollY() < 0) {
			setHeaderScroll(Math.min(0, getScrollY() + getHeaderSize()));
		}
		smoothScrollTo(0);
	}

	@Override
	protected void onReset() {
		mHeaderLoadingView.setVisibility(View.GONE);
		mHeaderLoadingView.reset();
		super.onReset();
	}

	// ------------------------------------------------------------------ load-more footer

	/**
	 * Adds the load-more footer row (a spinner and a label) unless it is already there.
	 */
	public void withLoadMoreView() {
		ListView lv = getRefreshableView();
		// The footer views are built once and then reused.
		if (mLoadMoreView == null) {
			Context context = getContext();
			int padding = Math.round(12 * getResources().getDisplayMetrics().density);
			mLoadMoreView = new FrameLayout(context);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			content.setPadding(padding, padding, padding, padding);
			mLoadMoreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			progressParams.rightMargin = padding / 2;
			content.addView(mLoadMoreProgress, progressParams);
			mLoadMoreText = new TextView(context);
			mLoadMoreText.setTextColor(Color.parseColor("#999999"));
			mLoadMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			content.addView(mLoadMoreText);
			mLoadMoreView.addView(content, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			setLoadMoreViewTextLoading();
		}
		// Any footer already on the list, this one or another, stops the load-more row from being
		// added.
		if (lv.getFooterViewsCount() == 0) {
			lv.addFooterView(mLoadMoreView, null, false);
		}
	}

	/**
	 * Callers add the footer (withLoadMoreView) before they set its state.
	 */
	private void setLoadMoreState(CharSequence text, boolean showProgress) {
		// Makes the content visible again after setLoadMoreViewGONE has hidden it.
		mLoadMoreView.getChildAt(0).setVisibility(View.VISIBLE);
		mLoadMoreText.setText(text);
		mLoadMoreProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	public void setLoadMoreViewTextLoading() {
		setLoadMoreState("正在加载...", true);
	}

	public void setLoadMoreViewTextNoData() {
		setLoadMoreState("暂无数据", false);
	}

	public void setLoadMoreViewTextNoMoreData() {
		setLoadMoreState("没有更多数据了", false);
	}

	public void setLoadMoreViewTextError() {
		setLoadMoreState("加载失败", false);
	}

	/**
	 * Hides the footer's content; the (empty) row stays, so positions do not change.
	 */
	public void setLoadMoreViewGONE() {
		mLoadMoreView.getChildAt(0).setVisibility(View.GONE);
	}

	/**
	 * Sets the footer from the page just received: nothing at all means no data, a page shorter
	 * than 20 means no more data, a full page means more is loading.
	 */
	public void updateLoadMoreViewText(List<?> list) {
		// Example: 20 items keep the loading state, 7 items show no more data, and null or an
		// empty list shows no data.
		if (list == null || list.isEmpty()) {
			setLoadMoreViewTextNoData();
		} else if (list.size() < PAGE_SIZE) {
			setLoadMoreViewTextNoMoreData();
		} else {
			setLoadMoreViewTextLoading();
		}
	}

	// ------------------------------------------------------------------ pull checks

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		// An empty list, or one not yet laid out, counts as being at its start.
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0) {
			// Position 0 is the header row; a pull may begin only when that row sits fully down at
			// the list's top padding.
			return lv.getChildAt(0).getTop() >= lv.getPaddingTop();
		}
		return false;
	}
}
