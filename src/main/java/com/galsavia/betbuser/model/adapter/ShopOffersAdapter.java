/*
 * Shows shop offers as an icon and text pair; the icon is a drawable resource id held in the
 * model, so nothing is loaded from a URL.
 */
package com.galsavia.betbuser.model.adapter;

import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.ShopOffersModel;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ShopOffersAdapter extends KJAdapter<ShopOffersModel> {

    public ShopOffersAdapter(AbsListView view, List<ShopOffersModel> shopOffersModels) {
        super(view, shopOffersModels, R.layout.adapter_shopoffers_item);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, ShopOffersModel shopOffersModel, boolean isScrolling) {
        adapterHolder.setImageResource(R.id.picIv, shopOffersModel.getPicRSID());
        adapterHolder.setText(R.id.contentTv, shopOffersModel.getContent());
    }
}
