/*
 * Binds each ShopModel to a row built from adapter_shop_item1; the KJAdapter base calls convert
 * for every row it shows. convert fills in the name, star rating, follower count, shop type,
 * business-area name and distance. It then loads the shop picture through the shared HttpUtil.kjb
 * and hides the price field.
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

public class WashAdapter extends KJAdapter<ShopModel> {

    private Context context;

    public WashAdapter(Context context,AbsListView view, List<ShopModel> mDatas) {
        super(view, mDatas, R.layout.adapter_shop_item1);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, ShopModel shopModel, boolean b) {
        adapterHolder.setText(R.id.nameTv,shopModel.getName());
        ((RatingBar)adapterHolder.getView(R.id.ratingbar)).setRating((float) shopModel.getStarLevel());
        // The count is joined to a fixed suffix; a cost number of 12 shows as "12人关注".
        adapterHolder.setText(R.id.focusNumTv,shopModel.getCostNum()+"人关注");
        adapterHolder.setText(R.id.shopTypeTv,shopModel.getShopType());
        adapterHolder.setText(R.id.addressTv,shopModel.getBussCycleName());
        adapterHolder.setText(R.id.distanceTv,shopModel.getDistance());
        HttpUtil.kjb.display(adapterHolder.getView(R.id.shopPicIv),shopModel.getShopPic());
        // The price view is set to GONE on every bind and never made visible here, so no row of
        // this list shows a price, even after recycling.
        adapterHolder.getView(R.id.priceTv).setVisibility(View.GONE);
    }
}
