/*
 * Fills one order row: shop image (launcher icon if it fails), name, status text, booking time,
 * total, creation time and a detail line chosen by business type. Action buttons are chosen by
 * order status. Each time and amount goes through a format string from resources. Business type
 * "02" shows the queue number, "03" the seat number, and any other type a summary that
 * StringUtil.getOrderDetail builds from the order detail list.
 */
package com.galsavia.betbuser.model.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.MemberOrderModel;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.StringUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class OrdersAdapter extends KJAdapter<MemberOrderModel> {

    private Context mContext;

    public OrdersAdapter(Context context, AbsListView view, List<MemberOrderModel> memberOrderModels) {
        super(view, memberOrderModels, R.layout.adapter_orders);
        this.mContext = context;
    }

    @Override
    public void convert(AdapterHolder adapterHolder, MemberOrderModel memberOrderModel, boolean isScrolling) {
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.shopImgIv), memberOrderModel.getShopPic(), R.mipmap.ic_launcher);
        adapterHolder.setText(R.id.nameTv, memberOrderModel.getShopName());
        adapterHolder.setText(R.id.statusTv, StringUtil.getOrderStatus(memberOrderModel.getOrderStatus()));
        // A null booking time is swapped for an empty string, because String.format would
        // otherwise print the word "null".
        adapterHolder.setText(R.id.orderTimeTv, String.format(mContext.getString(R.string.textview_orderstime), memberOrderModel.getBookTime() == null ? "" : memberOrderModel.getBookTime()));
        adapterHolder.setText(R.id.priceTv, String.format(mContext.getString(R.string.textview_price), memberOrderModel.getSumAmt()));
        adapterHolder.setText(R.id.timeTv, String.format(mContext.getString(R.string.textview_orderedtime), memberOrderModel.getCreateTime()));
        // Codes are compared as exact strings, so "2" would not match "02" and would fall through
        // to the detail-summary branch.
        if (memberOrderModel.getBussType().equals("02")) {
            adapterHolder.setText(R.id.detailTv, memberOrderModel.getQueueNo());
        } else if (memberOrderModel.getBussType().equals("03")) {
            adapterHolder.setText(R.id.detailTv, memberOrderModel.getSeatNo());
        } else {
            adapterHolder.setText(R.id.detailTv, StringUtil.getOrderDetail(memberOrderModel.getOrderDetails()));
        }


        // Status "01" shows pay and delete, "03" only comment, and "04" only delete; any other
        // status hides the whole statusLayout. Each visible branch sets all three buttons, so a
        // reused row never keeps a previous order's buttons, and the last branch only needs to
        // hide their container.
        if (memberOrderModel.getOrderStatus().equals("01")) {
            adapterHolder.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
            adapterHolder.getView(R.id.commentBtn).setVisibility(View.GONE);
            adapterHolder.getView(R.id.payBtn).setVisibility(View.VISIBLE);
            adapterHolder.getView(R.id.deleteBtn).setVisibility(View.VISIBLE);
        } else if (memberOrderModel.getOrderStatus().equals("03")) {
            adapterHolder.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
            adapterHolder.getView(R.id.commentBtn).setVisibility(View.VISIBLE);
            adapterHolder.getView(R.id.payBtn).setVisibility(View.GONE);
            adapterHolder.getView(R.id.deleteBtn).setVisibility(View.GONE);
        } else if (memberOrderModel.getOrderStatus().equals("04")) {
            adapterHolder.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
            adapterHolder.getView(R.id.commentBtn).setVisibility(View.GONE);
            adapterHolder.getView(R.id.payBtn).setVisibility(View.GONE);
            adapterHolder.getView(R.id.deleteBtn).setVisibility(View.VISIBLE);
        } else {
            adapterHolder.getView(R.id.statusLayout).setVisibility(View.GONE);
        }
    }
}
