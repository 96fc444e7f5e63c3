/*
 * Shows the signed-in user's own posts as a paged pull-to-refresh list, with a header filled from
 * stored profile preferences. initData sets up the header, the adapter and the list listeners,
 * then requests page 1. Reaching the last visible item calls loadData for the next page, and both
 * routes share one callback that replaces the rows for page 1 and appends them otherwise. page,
 * isLoading and isLoadAll hold the paging state that loadData reads and the callback writes, and
 * msgCommentModels mirrors the adapter's rows so a click can find its post. The activity stays
 * registered with EventBus from setRootView until onDestroy, so a deleted-post event puts the list
 * back into refreshing.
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
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.TimeChildAdapter;
import com.galsavia.betbuser.model.data.MsgCommentModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.RoundImageView;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class MyTimeActivity extends BaseSwipeBackActivity {

    @BindView(id = R.id.closeIv, click = true)
    private ImageView closeIv;

    @BindView(id = R.id.reportLayout, click = true)
    private RelativeLayout reportLayout;

    @BindView(id = R.id.refreshLv)
    private PullToRefreshListView refreshLv;

    @BindView(id = R.id.nameTv)
    private TextView nameTv;

    @BindView(id = R.id.levelTv)
    private TextView levelTv;

    @BindView(id = R.id.addressTv)
    private TextView addressTv;

    @BindView(id = R.id.headIv)
    private RoundImageView headIv;

    private QuickAdapter<MsgCommentModel> adapter;
    /**
     * 当前页
     */
    private int page;
    /**
     * 无更多数据
     */
    private boolean isLoadAll;
    /**
     * 正在加载
     */
    private boolean isLoading;

    private Context mContext;

    List<MsgCommentModel> msgCommentModels;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mytime);
        mContext = this;
        // Registering here is balanced by the unregister in onDestroy; without it
        // onEventMainThread would never receive delete events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        super.initData();
        nameTv.setText(ConfigPreferences.getInstance(mContext).getNickName());
        levelTv.setText(ConfigPreferences.getInstance(mContext).getVip());
        // Province and city are joined with no separator between them.
        addressTv.setText(
                ConfigPreferences.getInstance(mContext).getProvince() + ConfigPreferences.getInstance(mContext).getCity());
        HttpUtil.kjb.displayWithErrorBitmap(headIv, ConfigPreferences.getInstance(mContext).getHeadurl(), R.mipmap.ic_head);

        // Setting page to 1 with isLoadAll false resets paging, so the first response clears and
        // replaces any earlier rows.
        msgCommentModels = new ArrayList<>();
        refreshLv.withLoadMoreView();
        page = 1;
        isLoadAll = false;
        refreshLv.setLoadMoreViewTextLoading();
        // Each row binds one post: a date and a time formatted from createTime, the content, the
        // comment count in parentheses, an optional picture area and a nested list of the post's
        // comments.
        adapter = new QuickAdapter<MsgCommentModel>(mContext, R.layout.adapter_mytime_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MsgCommentModel msgCommentModel) {
                helper.setText(R.id.timeTv, msgCommentModel.getStoreTime())
                        .setText(R.id.dayTv, StringUtil.myTimeFormat(msgCommentModel.getCreateTime()))
                        .setText(R.id.timeTv, StringUtil.myTimeFormat1(msgCommentModel.getCreateTime()))
                        .setText(R.id.contentTv, msgCommentModel.getContent());
                // A null comment list and an empty one both show "(0)"; three comments show "(3)".
                if (msgCommentModel.getComments() == null || msgCommentModel.getComments().size() == 0) {
                    helper.setText(R.id.commentTv, "(0)");
                } else {
                    helper.setText(R.id.commentTv, "(" + msgCommentModel.getComments().size() + ")");
                }
                // Without attachments the picture area is hidden and no image is requested.
                if (msgCommentModel.getAttachIds() == null || msgCommentModel.getAttachIds().size() == 0) {
                    helper.setVisible(R.id.picLayut, false);
                } else {
                    helper.setVisible(R.id.picLayut, true);
                    helper.setText(R.id.picNumTv, "" + msgCommentModel.getAttachIds().size());
                    // Only the first attachment is shown as the thumbnail, while picNumTv shows
                    // the total count.
                    HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.picIv), msgCommentModel.getAttachIds().get(0).getAttachPath(), R.mipmap.ic_launcher);
                }

                // A new TimeChildAdapter is built on every bind, so a recycled row gets the
                // comments of the post now bound to it.
                TimeChildAdapter timeChildAdapter = new TimeChildAdapter((ListView) helper.getView(R.id.childLv), msgCommentModel.getComments());
                ((ListView) helper.getView(R.id.childLv)).setAdapter(timeChildAdapter);
            }
        };
        refreshLv.setAdapter(adapter);
        // 刷新
        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling to refresh reruns all of initData, which resets page to 1, rebuilds the
                // adapter and listeners and requests the first page again.
                initData();
            }
        });

        // 加载更多
        refreshLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadData();
            }
        });

        refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is taken by the list header, so row i of msgCommentModels sits at
                // position i+1; position 1 opens the first post and position 0 does nothing.
                if (position > msgCommentModels.size() || position == 0) {
                    return;
                }
                MsgCommentModel msgCommentModel = msgCommentModels.get(position - 1);
                Bundle bundle = new Bundle();
                // The whole post goes to TimeDetailActivity as a Serializable extra under the key
                // "model".
                bundle.putSerializable("model", msgCommentModel);
                Intent intent = new Intent(mContext, TimeDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        DaFriends.getMyFriendMsg(mContext, page, callBack);
    }

    /**
     * Requests the next page only when no request is running and the last page was full; isLoading
     * keeps repeated last-item callbacks from advancing page more than once before the callback
     * answers.
     */
    private void loadData() {
        if (!isLoadAll && !isLoading) {
            isLoading = true;
            page++;
            DaFriends.getMyFriendMsg(mContext, page, callBack);
        }
    }

    /**
     * One callback serves both the first-page request and every load-more request, and page tells
     * it which one answered.
     */
    MyHttpCallBack callBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            isLoading = false;
            if (httpEntity.isSuccess()) {
                refreshLv.onRefreshComplete();
                // The entity is serialised back to JSON and its "data" field is parsed as a list
                // of posts.
                List<MsgCommentModel> newList = JSONArray.parseArray(JSON.parseObject(JSON.toJSONString(httpEntity)).getString("data"), MsgCommentModel.class);
                // Pages hold 20 posts: 20 items means more may follow, while 13 marks the last
                // page and stops loadData from asking again.
                isLoadAll = newList.size() < 20;
                // Page 1 replaces the rows; later pages append to both the adapter and
                // msgCommentModels, keeping click positions aligned.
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
                // Items already loaded are kept; the refresh indicator stops and the footer shows
                // an error.
                refreshLv.onRefreshComplete();
                refreshLv.setLoadMoreViewTextError();
            }
        }

        @Override
        public void fail() {
            // A network failure is handled like an error response: page steps back so the next
            // load retries the same page, and page 1 never drops below 1.
            isLoading = false;
            if (page > 1) {
                page--;
            }
            refreshLv.onRefreshComplete();
            refreshLv.setLoadMoreViewTextError();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taps that come in quick succession are ignored.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeIv:
                    finish();
                    break;
                case R.id.reportLayout:
                    SystemUtil.startActivity(mContext, ShareActivity.class);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in setRootView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread when a DeleteMsgSuccess event is posted, so the list
     * can enter its refreshing state directly.
     */
    public void onEventMainThread(PubEvent.DeleteMsgSuccess event) {
        refreshLv.setRefreshing();
    }

}
