/*
 * A menu adapter for the dishes already chosen, letting the user change each quantity with plus
 * and minus buttons. Each tap updates the MenuModel's point count, writes it back into a private
 * copy of the list and posts a PubEvent.ChangeOrder on the default EventBus so subscribers can
 * recompute the order. The minus button is hidden while the count is 0.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class CheckedMenuAdapter extends KJAdapter<MenuModel> {
    /**
     * A separate list filled once in the constructor, so later changes to the list passed in are
     * not reflected here.
     */
    List<MenuModel> menuModels = new ArrayList<>();
    private Context mContext;

    public CheckedMenuAdapter(Context mContext, AbsListView view, List<MenuModel> mData) {
        super(view, mData, R.layout.adapter_checkedmenu_item);
        this.mContext = mContext;
        this.menuModels.addAll(mData);
    }

    public void convert(AdapterHolder adapterHolder, final MenuModel menuModel, boolean isScrolling) {
        //根据控件的Id和value 对控件进行赋值
        adapterHolder.setText(R.id.nameTv, menuModel.getGoodsName());
        // The current price is formatted by StringUtil.doubleFormat and then inserted into the
        // textview_price resource pattern.
        adapterHolder.setText(R.id.priceTv, String.format(this.mContext.getString(R.string.textview_price), StringUtil.doubleFormat(menuModel.getCurrentPrice())));
        adapterHolder.setText(R.id.numTv, menuModel.getPoint() + "");

        // Hiding minus at a count of 0 keeps the user from going below zero; the click handler
        // also keeps 0 at 0.
        if (menuModel.getPoint() == 0) {
            adapterHolder.getView(R.id.minusIv).setVisibility(View.GONE);
        } else {
            adapterHolder.getView(R.id.minusIv).setVisibility(View.VISIBLE);
        }
        adapterHolder.getView(R.id.minusIv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At 0 the count stays 0; otherwise it drops by one, e.g. 3 becomes 2.
                menuModel.setPoint(menuModel.getPoint() == 0 ? menuModel.getPoint() : menuModel.getPoint() - 1);
                // indexOf finds the entry by equals and set puts the updated model back at that
                // slot.
                CheckedMenuAdapter.this.menuModels.set(CheckedMenuAdapter.this.menuModels.indexOf(menuModel), menuModel);
                EventBus.getDefault().post(new PubEvent.ChangeOrder(menuModel));
            }
        });
        adapterHolder.getView(R.id.plusIv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuModel.setPoint(menuModel.getPoint() + 1);
                CheckedMenuAdapter.this.menuModels.set(CheckedMenuAdapter.this.menuModels.indexOf(menuModel), menuModel);
                EventBus.getDefault().post(new PubEvent.ChangeOrder(menuModel));
            }
        });
    }
}
