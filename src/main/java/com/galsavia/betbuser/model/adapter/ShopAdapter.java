/*
 * Binds a shop row: name, star rating, follower count, shop type, average price, business area
 * name, distance and picture, with the launcher icon if the picture fails to load. The price line
 * is hidden for shops whose kind is "01" and shown for every other kind.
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

public class ShopAdapter extends KJAdapter<ShopModel> {

    private Context context;

    public ShopAdapter(Context context, AbsListView view, List<ShopModel> shopModels) {
        super(view, shopModels, R.layout.adapter_shop_item1);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, ShopModel shopModel, boolean isScrolling) {
        adapterHolder.setText(R.id.nameTv, shopModel.getName());
        ((RatingBar) adapterHolder.getView(R.id.ratingbar)).setRating((float) shopModel.getStarLevel());
        // The count is followed by a fixed suffix; for example 12 gives "12人关注".
        adapterHolder.setText(R.id.focusNumTv, shopModel.getCostNum() + "人关注");
        adapterHolder.setText(R.id.shopTypeTv, shopModel.getShopType());
        adapterHolder.setText(R.id.priceTv, String.format(context.getString(R.string.textview_shopprice), shopModel.getAvgCost()));
        adapterHolder.setText(R.id.addressTv, shopModel.getBussCycleName());
        adapterHolder.setText(R.id.distanceTv, shopModel.getDistance());
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.shopPicIv), shopModel.getShopPic(), R.mipmap.ic_launcher);
        // Visibility is set in both branches so a reused row from a kind "01" shop does not keep
        // its price hidden.
        if (shopModel.getShopKinds().equals("01")) {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.GONE);
        } else {
            adapterHolder.getView(R.id.priceTv).setVisibility(View.VISIBLE);
        }
    }
}
