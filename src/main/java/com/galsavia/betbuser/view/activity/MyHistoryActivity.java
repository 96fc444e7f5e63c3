/*
 * Shows the shops the user has browsed, read from the local database rather than the server.
 * initData loads the list and sets the adapter. initWidget makes a tap open the wash or shop
 * screen for that entry.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.model.adapter.HistoryAdapter;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的记录
 *
 */
public class MyHistoryActivity extends BaseSwipeBackActivity {
    private Context mContext;
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;

    @BindView(id = R.id.listView)
    private ListView listView;

    private HistoryAdapter historyAdapter;

    /**
     * Replaced in initData by the stored history; the click handler indexes the same list the
     * adapter shows.
     */
    private List<ShopModel> shopModelList = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_myhistory);
        this.mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // A database read on the calling thread; its list backs both the adapter and item taps.
        shopModelList = HistoryDBUtil.getHistory(mContext);
        historyAdapter = new HistoryAdapter(mContext, listView, shopModelList);
        listView.setAdapter(historyAdapter);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopModel shopModel = shopModelList.get(position);
                Intent intent = new Intent();
                // Kind "01" opens WashActivity and any other kind opens ShopActivity; the shop id
                // is passed as the "shopId" extra.
                if (shopModel.getShopKinds().equals("01")) {
                    intent = new Intent(mContext,WashActivity.class);
                } else {
                    intent = new Intent(mContext,ShopActivity.class);
                }
                intent.putExtra("shopId", shopModel.getShopId());
                SystemUtil.startActivity(mContext,intent);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Rapid repeat taps are dropped before the screen is closed.
        if(ViewUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.closeIv:
                finish();
                break;
        }
    }
}
