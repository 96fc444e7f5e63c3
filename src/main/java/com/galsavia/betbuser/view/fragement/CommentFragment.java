/*
 * Shows one shop's comments in a pull-to-refresh list and loads them from the server one page at a
 * time. onCreateView reads the shopId argument and builds the row adapter. It then calls initData,
 * which resets paging to page 1, routes pull-down refresh back into initData and reaching the last
 * item into loadData, and asks for the first page. Both paths share myHttpCallBack: a reply for
 * page 1 replaces the list and a reply for any later page is appended. isLoading and isLoadAll
 * decide whether another page may be requested, and a failed reply steps page back by one.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.CommentGridViewAdapter;
import com.galsavia.betbuser.model.data.ShopCommentModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.GridViewForScrollView;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment {

	private Context mContext;
	private View rootView;
	private PullToRefreshListView refreshLv;
	private QuickAdapter<ShopCommentModel> adapter;
	private List<ShopCommentModel> shopCommentModels = new ArrayList<ShopCommentModel>();
	private int shopId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments bundle must be set before the view is created; if the "shopId" key is
		// missing, getInt returns 0.
		shopId = getArguments().getInt("shopId");
		rootView = inflater.inflate(R.layout.fragment_comment, container, false);
		mContext = getActivity();
		initWidget();
		initData();
		return rootView;
	}

	public void initWidget() {
		refreshLv = (PullToRefreshListView) rootView
				.findViewById(R.id.refreshLv);
		adapter = new QuickAdapter<ShopCommentModel>(mContext,
				R.layout.adapter_shopcomment_item) {

			@Override
			protected void convert(BaseAdapterHelper helper,
					ShopCommentModel shopCommentModel) {
				// The reply count is shown as the size of the replies list in brackets, for
				// example "(3)", and as "(0)" when the list is null.
				helper.setText(R.id.userNameTv, shopCommentModel.getNickName())
						.setText(R.id.timeTv,
								shopCommentModel.getCreateDateTime())
						.setText(R.id.contentTv,
								shopCommentModel.getComment())
						.setText(
								R.id.replyNumTv,
								shopCommentModel.getReplys() == null ? "(0)"
										: "("
												+ shopCommentModel.getReplys()
														.size() + ")");
				HttpUtil.kjb.displayWithErrorBitmap(
						helper.getView(R.id.picRv),
						shopCommentModel.getMemberPic(), R.mipmap.ic_head);
				RatingBar ratingBar = (RatingBar) helper
						.getView(R.id.ratingbar);
				// The star total arrives as a string and is parsed here, so "4.5" shows four and a
				// half stars; a value that is not a number throws NumberFormatException.
				ratingBar.setRating(Float.parseFloat(shopCommentModel
						.getSumStar()));
				
				GridViewForScrollView gridView = helper.getView(R.id.gridView);
				// A fresh picture adapter is built each time a row is bound, so a recycled row
				// shows only the pictures of the comment it now holds.
				CommentGridViewAdapter commentGridViewAdapter=new CommentGridViewAdapter(gridView,mContext, getData(shopCommentModel.getPics()));
				gridView.setAdapter(commentGridViewAdapter);

			}

		};
	}
	
	  /**
	   * Wraps each picture URL in its own map under the "picUrl" key, keeping their order, so two
	   * URLs give two one-entry maps; a null or empty list gives an empty list.
	   */
	  private List<Map<String, Object>> getData(List<String> pics) {
	      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	      if(pics != null && pics.size() != 0) {
	    	  for(String url : pics){
	    		  Map<String, Object> map = new HashMap<String, Object>();
	    		  map.put("picUrl", url);
	    		  list.add(map);
	    	  }
	      } else {
	    	  list = new ArrayList<Map<String, Object>>();
	      }
	      return list;
	  }

	/**
	 * Runs once from onCreateView and again on every pull-down refresh. It sets isLoading before
	 * the request so that loadData cannot start a second page while page 1 is on its way.
	 */
	public void initData() {
		refreshLv.withLoadMoreView();
		page = 1;
		isLoadAll = false;
		isLoading = true;
		refreshLv.setLoadMoreViewTextLoading();
		refreshLv.setAdapter(adapter);
		refreshLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});

		refreshLv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						loadData();
					}
				});
		DaShop.getShopComments(shopId, page, myHttpCallBack);
	}

	private int page = 1;

	private void loadData() {
		if (!isLoadAll && !isLoading) {
			// The page number moves forward before the request, and only while more data may
			// exist and no page is on its way; a failed request moves it back.
			isLoading = true;
			page++;
			DaShop.getShopComments(shopId, page, myHttpCallBack);
		}
	}

	private boolean isLoadAll;
	/**
	 * A page request is on its way; no further page is asked for until its reply.
	 */
	private boolean isLoading;
	/**
	 * isLoading is cleared first on every outcome, so the next scroll to the end may request
	 * again.
	 */
	MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			isLoading = false;
			try {
				if (httpEntity.isSuccess()) {
					refreshLv.onRefreshComplete();
					List<ShopCommentModel> newList = JSONArray.parseArray(
							JSON.parseObject(JSON.toJSONString(httpEntity))
									.getString("data"), ShopCommentModel.class);
					// A page with fewer than 20 items counts as the last one; for example, 15
					// items set isLoadAll, and scrolling to the end no longer asks for more.
					isLoadAll = (newList.size() < 20);
					refreshLv.updateLoadMoreViewText(newList);
					// Page 1 means a fresh load or a refresh, so the old rows are dropped before
					// the new ones are added.
					if (page == 1) {
						adapter.clear();
						shopCommentModels.clear();
					}
					shopCommentModels.addAll(newList);
					adapter.addAll(newList);
				} else {
					// When the server refuses the request, the page counter goes back, so the next
					// scroll asks for the same page again.
					page--;
					refreshLv.onRefreshComplete();
					ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				refreshLv.onRefreshComplete();
				refreshLv.setLoadMoreViewTextNoMoreData();
			}
		}

		@Override
		public void fail() {
			isLoading = false;
			// Undoes the increment that loadData made, so that a retry asks for the page that
			// failed.
			page--;
			ViewUtil.showConnectionErrorToast(mContext);
			refreshLv.onRefreshComplete();
			refreshLv.setLoadMoreViewTextError();
		}
	};
}
