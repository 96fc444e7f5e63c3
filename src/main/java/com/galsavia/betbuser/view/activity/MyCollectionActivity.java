/*
 * Lists the user's saved shops, fetched from the server when the screen starts, and opens one when
 * tapped. initData sends the DaShop request. myHttpCallBack turns the reply's data array into
 * CollectionModel objects, replaces collectionModels and builds the adapter over that same list. A
 * tap records the shop in local browsing history, then opens the wash or shop screen according to
 * the shop's kind.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.model.adapter.CollectionAdapter;
import com.galsavia.betbuser.model.data.CollectionModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的收藏
 *
 */
public class MyCollectionActivity extends BaseSwipeBackActivity {
    private Context mContext;
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;

    @BindView(id = R.id.listView)
    private ListView listView;

    private CollectionAdapter collectionAdapter;

    /**
     * Empty until the reply arrives, then replaced by the parsed list. The adapter and the click
     * handler both read that list, so list positions line up with it.
     */
    private List<CollectionModel> collectionModels = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mycollection);
        this.mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        DaShop.getCollection(mContext,myHttpCallBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that was given to the adapter.
                CollectionModel collectionModel = collectionModels.get(position);
                //插入到浏览记录
                HistoryDBUtil.insertHistory(mContext, collectionModel);
                Intent intent;
                //执行动作，跳转商家或者洗车
                if (collectionModel.getShopKinds().equals("01")) {
                    intent = new Intent(mContext,WashActivity.class);
                } else {
                    intent = new Intent(mContext,ShopActivity.class);
                }
                intent.putExtra("shopId", collectionModel.getShopId());
                SystemUtil.startActivity(mContext,intent);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taps in quick succession are dropped before any action.
        if(ViewUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.closeIv:
                finish();
                break;
        }
    }
    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // The entity is serialized back to JSON so that its "data" field can be parsed
                    // again as a typed CollectionModel list.
                    JSONObject responseObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    collectionModels = JSONArray.parseArray(responseObject.getString("data"),CollectionModel.class);

                    collectionAdapter = new CollectionAdapter(mContext, listView, collectionModels);
                    listView.setAdapter(collectionAdapter);
                } else {
                   ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
}
