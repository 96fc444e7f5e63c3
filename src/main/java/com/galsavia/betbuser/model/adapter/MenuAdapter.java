/*
 * A shop menu adapter showing each dish's name, description, sold and recommended counts, price,
 * picture and the quantity chosen. Plus and minus buttons change the MenuModel's point count,
 * write it back into a private copy of the list and post a PubEvent.Order on the default EventBus
 * so subscribers can update the order.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MenuAdapter extends KJAdapter<MenuModel> {
    /**
     * Copied once from the constructor's data; later changes to that list are not seen here.
     */
    List<MenuModel> menuModels = new ArrayList<>();
    private Context mContext;

    public MenuAdapter(Context mContext, AbsListView view, List<MenuModel> mData) {
        super(view, mData, R.layout.adapter_menu_item);
        this.mContext = mContext;
        this.menuModels.addAll(mData);
    }

    public void convert(AdapterHolder adapterHolder, final MenuModel menuModel, boolean isScrolling) {
        //根据控件的Id和value 对控件进行赋值
        adapterHolder.setText(R.id.nameTv, menuModel.getGoodsName());
        adapterHolder.setText(R.id.descTv, menuModel.getGoodsDesc());
        // Sold and recommended counts are boxed and placed into the textview_mennum pattern in
        // that order.
        adapterHolder.setText(R.id.saleTv, String.format(this.mContext.getString(R.string.textview_mennum), Integer.valueOf(menuModel.getSaleNum()), Integer.valueOf(menuModel.getRecomandNum())));
        adapterHolder.setText(R.id.priceTv, String.format(this.mContext.getString(R.string.textview_price), StringUtil.doubleFormat(menuModel.getCurrentPrice())));
        adapterHolder.setText(R.id.numTv, menuModel.getPoint() + "");
        // Uses ic_launcher as the fallback when the dish picture fails to load.
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.menuPicIv), menuModel.getGoodsPic(), R.mipmap.ic_launcher);
        if (menuModel.getPoint() == 0) {
            adapterHolder.getView(R.id.minusIv).setVisibility(View.GONE);
        } else {
            adapterHolder.getView(R.id.minusIv).setVisibility(View.VISIBLE);
        }
        adapterHolder.getView(R.id.minusIv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A count of 0 stays 0 and any higher count drops by one, e.g. 1 becomes 0.
                menuModel.setPoint(menuModel.getPoint() == 0 ? menuModel.getPoint() : menuModel.getPoint() - 1);
                MenuAdapter.this.menuModels.set(MenuAdapter.this.menuModels.indexOf(menuModel), menuModel);
                EventBus.getDefault().post(new PubEvent.Order(menuModel));
            }
        });
        adapterHolder.getView(R.id.plusIv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adds one with no upper limit before writing the model back and posting the
                // event.
                menuModel.setPoint(menuModel.getPoint() + 1);
                MenuAdapter.this.menuModels.set(MenuAdapter.this.menuModels.indexOf(menuModel), menuModel);
                EventBus.getDefault().post(new PubEvent.Order(menuModel));
            }
        });
    }
}
