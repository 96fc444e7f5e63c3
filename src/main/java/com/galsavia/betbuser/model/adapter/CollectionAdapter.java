/*
 * A list adapter for saved shops, filling each adapter_collection_item row with the shop picture,
 * name, follower count, shop type, average cost and star rating. The price line is hidden for
 * shops whose kind is "01" and shown for all others.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.CollectionModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class CollectionAdapter extends KJAdapter<CollectionModel> {
    private Context mContext;

    public CollectionAdapter(Context mContext, AbsListView view, List<CollectionModel> mData) {
        super(view, mData, R.layout.adapter_collection_item);
        this.mContext = mContext;
    }

    public void convert(AdapterHolder adapterHolder, CollectionModel collectionModel, boolean isScrolling) {
        // The picture is loaded asynchronously into the image view through the shared HttpUtil.kjb
        // loader.
        HttpUtil.kjb.display(adapterHolder.getView(R.id.shopPicIv), collectionModel.getShopPic());
        adapterHolder.setText(R.id.nameTv, collectionModel.getName());
        adapterHolder.setText(R.id.focusNumTv, collectionModel.getCostNum() + "人关注");
        adapterHolder.setText(R.id.shopTypeTv, collectionModel.getShopType());
        // The average cost is passed to the textview_shopprice format string.
        adapterHolder.setText(R.id.priceTv, String.format(this.mContext.getString(R.string.textview_shopprice), collectionModel.getAvgCost()));
        ((RatingBar) adapterHolder.getView(R.id.ratingbar)).setRating(collectionModel.getStarLevel());
        // Both branches set visibility, so a recycled row never keeps the previous shop's price
        // state.
        if (collectionModel.getShopKinds().equals("01")) {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.GONE);
        } else {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.VISIBLE);
        }
    }
}
