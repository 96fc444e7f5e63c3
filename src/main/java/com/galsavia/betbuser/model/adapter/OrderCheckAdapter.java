/*
 * Binds each ordered menu item to a row of adapter_ordercheck_item. The goods name is always
 * shown. When the count is zero the price slot shows a fixed text and the quantity view is hidden;
 * otherwise the slot shows a formatted price and the quantity shows as "X" plus the count.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class OrderCheckAdapter extends KJAdapter<MenuModel> {
    private Context mContext;
    /**
     * Filled from the constructor's list with addAll, so later adds or removals on the caller's
     * list do not change this one.
     */
    List<MenuModel> menuModels = new ArrayList<MenuModel>();

    public OrderCheckAdapter(Context context, AbsListView view, List<MenuModel> menuModels) {
        super(view, menuModels, R.layout.adapter_ordercheck_item);
        mContext = context;
        this.menuModels.addAll(menuModels);
    }

    @Override
    public void convert(AdapterHolder adapterHolder, MenuModel menuModel, boolean isScrolling) {
        adapterHolder.setText(R.id.nameTv, menuModel.getGoodsName());
        // Both branches set countTv visibility because list rows are reused, and a row from a
        // zero-count item would otherwise stay GONE.
        if (menuModel.getPoint() == 0) {
            adapterHolder.getView(R.id.countTv).setVisibility(View.GONE);
            adapterHolder.setText(R.id.priceTv, "预约");
        }else {
            adapterHolder.getView(R.id.countTv).setVisibility(View.VISIBLE);
            adapterHolder.setText(R.id.priceTv, String.format(mContext.getString(R.string.textview_price), StringUtil.doubleFormat(menuModel.getCurrentPrice())));
            adapterHolder.setText(R.id.countTv, "X" + menuModel.getPoint());
        }
    }
}
