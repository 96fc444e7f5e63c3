/*
 * Lists nearby users as a paged pull-to-refresh list fetched through DaLocation.getNearby.
 * initData loads the sex icons, builds the adapter, wires the refresh, load-more and click
 * listeners and requests page 1. loadData requests further pages, and one callback clears the rows
 * for page 1 or appends them otherwise. page, isLoading and isLoadAll hold the paging state shared
 * by loadData and the callback, and nearbyModels mirrors the adapter's rows so a click can find
 * its user. A click opens ContactTimeActivity for friends and StrangerActivity for everyone else.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.NearbyModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaLocation;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class NearbyActivity extends BaseSwipeBackActivity {

    @BindView(id = R.id.closeIv, click = true)
    private ImageView closeIv;

    @BindView(id = R.id.refreshLv)
    private PullToRefreshListView refreshLv;

    private QuickAdapter<NearbyModel> adapter;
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

    /**
     * Loaded once in initData and shared by every row, so a bind does not fetch the icon again.
     */
    private Drawable manDrawable;
    private Drawable womanDrawable;

    List<NearbyModel> nearbyModels;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_nearby);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        manDrawable = getResources().getDrawable(R.mipmap.ic_sex_man);
        womanDrawable = getResources().getDrawable(R.mipmap.ic_sex_woman);
        // Setting page to 1 with isLoadAll false resets paging, so the first response clears and
        // replaces the rows.
        nearbyModels = new ArrayList<>();
        refreshLv.withLoadMoreView();
        page = 1;
        isLoadAll = false;
        refreshLv.setLoadMoreViewTextLoading();
        adapter = new QuickAdapter<NearbyModel>(mContext, R.layout.adapter_nearby_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, NearbyModel nearbyModel) {
                helper.setText(R.id.nameTv, nearbyModel.getNickName())
                        .setText(R.id.distanceTv, nearbyModel.getDistance());
                HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.headIv), nearbyModel.getHeadPic(), R.mipmap.ic_head);
                ((TextView) helper.getView(R.id.nameTv)).setCompoundDrawablesWithIntrinsicBounds(null, null, nearbyModel.getSex() == 1 ? manDrawable : womanDrawable, null);


            }
        };
        refreshLv.setAdapter(adapter);
        // 刷新
        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling to refresh reruns all of initData, resetting page to 1, rebuilding the
                // adapter and listeners and requesting page 1 again.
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
                // Row i sits at position i+1; position 0 is clamped to index 0, so position 0 and
                // position 1 both map to the first user, and position 3 reads index 2.
                int index = position - 1 < 0 ? 0 : position - 1;
                // 点击加载更多项或列表为空时不跳转
                if (index >= nearbyModels.size()) {
                    return;
                }
                NearbyModel nearbyModel = nearbyModels.get(index);
                Intent intent;
                // Only the exact string "1" counts as a friend; null or any other value opens the
                // stranger screen.
                if (nearbyModel.getIsFriendFlg() != null && nearbyModel.getIsFriendFlg().equals("1")) {
                    intent = new Intent(mContext, ContactTimeActivity.class);
                } else {
                    intent = new Intent(mContext, StrangerActivity.class);
                }
                // memberId must be decimal text, otherwise Integer.parseInt throws
                // NumberFormatException before the screen opens.
                intent.putExtra("userId", Integer.parseInt(nearbyModel.getMemberId()));
                SystemUtil.startActivity(mContext, intent);
            }
        });
        DaLocation.getNearby(mContext, page, callBack);
    }

    private void loadData() {
        // Runs only when no request is in flight and the last page was full, so repeated last-item
        // callbacks advance page once per response.
        if (!isLoadAll && !isLoading) {
            isLoading = true;
            page++;
            DaLocation.getNearby(mContext, page, callBack);
        }
    }

    MyHttpCallBack callBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            isLoading = false;
            if (httpEntity.isSuccess()) {
                refreshLv.onRefreshComplete();
                List<NearbyModel> newList = JSONArray.parseArray(JSON.parseObject(JSON.toJSONString(httpEntity)).getString("data"), NearbyModel.class);
                // Pages hold 20 users: 20 items means more may follow, while 7 marks the last page
                // and stops further requests.
                isLoadAll = newList.size() < 20;
                // Page 1 replaces the rows; later pages append to both the adapter and
                // nearbyModels, keeping click indexes aligned.
                if (page == 1) {
                    adapter.clear();
                    nearbyModels.clear();
                }
                refreshLv.updateLoadMoreViewText(newList);
                nearbyModels.addAll(newList);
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
            // A network failure steps page back so the next load retries it, never going below 1,
            // and the footer shows the error text.
            isLoading = false;
            if (page > 1) {
                page--;
            }
            refreshLv.onRefreshComplete();
            refreshLv.setLoadMoreViewTextError();
        }
    };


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
            }
        }
    }

}
