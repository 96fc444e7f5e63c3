/*
 * A list adapter for browsing history that reuses the collection row layout, filling it from a
 * ShopModel with picture, name, follower count, type, average cost and star rating. The price line
 * is hidden for shop kind "01".
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class HistoryAdapter extends KJAdapter<ShopModel> {
    private Context mContext;

    public HistoryAdapter(Context mContext, AbsListView view, List<ShopModel> mData) {
        // Shares adapter_collection_item with CollectionAdapter, so both depend on the same view
        // ids.
        super(view, mData, R.layout.adapter_collection_item);
        this.mContext = mContext;
    }

    public void convert(AdapterHolder adapterHolder, ShopModel shopModel, boolean isScrolling) {
        HttpUtil.kjb.display(adapterHolder.getView(R.id.shopPicIv), shopModel.getShopPic());
        adapterHolder.setText(R.id.nameTv, shopModel.getName());
        adapterHolder.setText(R.id.focusNumTv, shopModel.getCostNum() + "人关注");
        adapterHolder.setText(R.id.shopTypeTv, shopModel.getShopType());
        // The average cost is boxed as a Float for the textview_shopprice format string.
        adapterHolder.setText(R.id.priceTv, String.format(this.mContext.getString(R.string.textview_shopprice), Float.valueOf(shopModel.getAvgCost())));
        ((RatingBar) adapterHolder.getView(R.id.ratingbar)).setRating((float) shopModel.getStarLevel());
        if (shopModel.getShopKinds().equals("01")) {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.GONE);
        } else {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.VISIBLE);
        }
    }
}
