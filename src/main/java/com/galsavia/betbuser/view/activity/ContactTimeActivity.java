/*
 * Shows one user's profile header and a pull-to-refresh list of that user's posts, fetched page by
 * page through DaFriends. initData reads the user id from the intent, builds the row adapter,
 * wires refresh, last-row paging and row clicks, then requests the profile and page 1. The shared
 * callBack handles every page reply: page 1 replaces the rows, later pages append, and on failure
 * the page number steps back so the same page is asked for again. msgCommentModels mirrors the
 * adapter's rows so a click can find the post it opens.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.TimeChildAdapter;
import com.galsavia.betbuser.model.data.MsgCommentModel;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.RoundImageView;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ContactTimeActivity extends BaseSwipeBackActivity {
	@BindView(id = R.id.remarkLayout, click = true)
	private RelativeLayout remarkLayout;
	@BindView(id = R.id.closeIv, click = true)
	private ImageView closeIv;
	@BindView(id = R.id.refreshLv)
	private PullToRefreshListView refreshLv;
	@BindView(id = R.id.headIv)
	private RoundImageView headIv;
	@BindView(id = R.id.nameTv)
	private TextView nameTv;
	@BindView(id = R.id.sexIv)
	private ImageView sexIv;
	@BindView(id = R.id.levelTv)
	private TextView levelTv;
	@BindView(id = R.id.addressTv)
	private TextView addressTv;
	@BindView(id = R.id.signTv)
	private TextView signTv;
	private Context mContext;
	private String userId;
	private QuickAdapter<MsgCommentModel> adapter;
	/**
	 * Set when a reply brings fewer than 20 posts, which stops loadData from asking for more; it
	 * stays so until another reply is parsed.
	 */
	private boolean isLoadAll;
	/**
	 * Number of the page last requested, starting at 1; loadData raises it before asking, and a
	 * failed reply lowers it again, never below 1.
	 */
	private int page;
	/**
	 * A page request is on its way; no further page is asked for until its reply.
	 */
	private boolean isLoading;
	private UserModel userModel;
	List<MsgCommentModel> msgCommentModels;
	MyHttpCallBack callBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			isLoading = false;
			if (httpEntity.isSuccess()) {
				refreshLv.onRefreshComplete();
				// The entity is turned back into JSON so its "data" field can be read as a string
				// and parsed into a list of MsgCommentModel.
				JSONObject jsonObject = JSON.parseObject(JSON
						.toJSONString(httpEntity));
				List<MsgCommentModel> newList = JSONArray.parseArray(
						jsonObject.getString("data"), MsgCommentModel.class);
				// Example: 20 posts keep paging on, 7 mark the end; a last page of exactly 20
				// costs one more request, which returns fewer.
				isLoadAll = newList.size() < 20;
				// Page 1 comes from the first load or a pull-to-refresh, so the adapter and the
				// mirror list are both emptied before the new rows go in.
				if (page == 1) {
					adapter.clear();
					msgCommentModels.clear();
				}
				refreshLv.updateLoadMoreViewText(newList);
				msgCommentModels.addAll(newList);
				adapter.addAll(newList);
			} else {
				// The failed page is asked for again by the next load.
				if (page > 1) {
					page--;
				}
				refreshLv.onRefreshComplete();
				refreshLv.setLoadMoreViewTextError();
			}
		}

		@Override
		public void fail() {
			isLoading = false;
			if (page > 1) {
				page--;
			}
			refreshLv.onRefreshComplete();
			refreshLv.setLoadMoreViewTextError();
		}
	};
	MyHttpCallBack userInfoCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				userModel = JSONObject.parseObject(
						JSONObject.toJSONString(httpEntity.getData()),
						UserModel.class);
				HttpUtil.kjb.displayWithErrorBitmap(headIv, userModel.getHeadurl(), R.mipmap.ic_head);
				nameTv.setText(userModel.getNickname());
				// The sex flag "0" picks the male icon and any other value the female one;
				// province and city are joined without a separator.
				sexIv.setImageResource(userModel.getSex().equals("0")?R.mipmap.ic_sex_man:R.mipmap.ic_sex_woman);
				levelTv.setText(userModel.getViplevel());
				addressTv.setText(userModel.getProvince()+userModel.getCity());
				signTv.setText(userModel.getSignature());
			} else {
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}

		}

		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_contacttime);
		mContext = this;
	}

	@Override
	public void initData() {
		super.initData();
		// An intent without "userId" yields "0", which is then sent with every request.
		userId = getIntent().getIntExtra("userId", 0) + "";
		msgCommentModels = new ArrayList<>();
		refreshLv.withLoadMoreView();
		page = 1;
		isLoadAll = false;
		refreshLv.setLoadMoreViewTextLoading();
		adapter = new QuickAdapter<MsgCommentModel>(mContext,
				R.layout.adapter_mytime_item) {


			@Override
			protected void convert(BaseAdapterHelper helper,
					MsgCommentModel msgCommentModel) {
				helper.setText(R.id.timeTv, msgCommentModel.getStoreTime())
						.setText(R.id.dayTv, StringUtil.myTimeFormat(msgCommentModel.getCreateTime()))
						.setText(R.id.timeTv, StringUtil.myTimeFormat1(msgCommentModel.getCreateTime()))
						.setText(R.id.contentTv,
								msgCommentModel.getContent());
				// Missing or empty comment and attachment lists count as zero: the count shows
				// "(0)" and the picture block is hidden; otherwise the attachment count and the
				// first attachment's image are shown.
				if(null == msgCommentModel.getComments()||msgCommentModel.getComments().size()==0){
					helper.setText(R.id.commentTv, "(0)");
				}else{
					helper.setText(R.id.commentTv, "(" + msgCommentModel.getComments().size() + ")");
				}
				if (null == msgCommentModel.getAttachIds()||msgCommentModel.getAttachIds().size()==0) {
					helper.setVisible(R.id.picLayut, false);
				} else {
					helper.setVisible(R.id.picLayut, true);
					helper.setText(R.id.picNumTv,
							msgCommentModel.getAttachIds().size() + "");
					HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.picIv), msgCommentModel.getAttachIds().get(0).getAttachPath(), R.mipmap.ic_launcher);
				}
				// Each row's nested list gets a new adapter over this post's comments every time
				// the row is bound.
				TimeChildAdapter timeChildAdapter = new TimeChildAdapter((ListView) helper.getView(R.id.childLv), msgCommentModel.getComments());
				((ListView)helper.getView(R.id.childLv)).setAdapter(timeChildAdapter);
			}
		};

		refreshLv.setAdapter(adapter);
		refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh asks for page 1 without checking isLoading; its reply then
				// replaces the rows.
				page = 1;
				isLoading = true;
				DaFriends.getFriendMsg(page, userId, callBack);
			}
		});
		refreshLv
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						loadData();
					}
				});
		refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				// Position 1 opens the first post, index 0; position 0 is clamped to the same
				// index.
				int index = i-1;
				if(index<0){
					index =0;
				}
				// The header of an empty list and the load-more footer open nothing.
				if (index >= msgCommentModels.size()) {
					return;
				}
				MsgCommentModel msgCommentModel = msgCommentModels.get(index);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", msgCommentModel);
				Intent intent = new Intent(mContext,
						TimeDetailActivity.class);
				intent.putExtras(bundle);
				// The chosen post travels as a Serializable under "model" to TimeDetailActivity.
				mContext.startActivity(intent);
			}
		});
		DaFriends.getUser(userId, userInfoCallBack);
		DaFriends.getFriendMsg(page, userId, callBack);
	}

	private void loadData() {
		// Example: if page 3 fails, the callback sets page back to 2, so the next time the last
		// row shows, page 3 is requested again.
		if (!isLoadAll && !isLoading) {
			isLoading = true;
			page++;
			DaFriends.getFriendMsg(page, userId, callBack);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	public void initWidget() {
		super.initWidget();

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.closeIv:
					finish();
					break;
				case R.id.remarkLayout:
					// The remark area only shows a toast with a fixed text.
					ViewUtil.showMyToast(mContext, "remarkLayout");
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
