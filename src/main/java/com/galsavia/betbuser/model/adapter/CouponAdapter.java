/*
 * A list adapter for coupons that shows each voucher's picture, falling back to unkonw_img, its
 * expiry date and its count.
 */
package com.galsavia.betbuser.model.adapter;

import android.widget.AbsListView;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.model.data.CouponModel;
import com.galsavia.betbuser.util.HttpUtil;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class CouponAdapter extends KJAdapter<CouponModel> {
    public CouponAdapter(AbsListView view, List<CouponModel> mData) {
        super(view, mData, R.layout.adapter_coupon_item);
    }

    public void convert(AdapterHolder adapterHolder, CouponModel couponModel, boolean isScrolling) {
        HttpUtil.kjb.displayWithErrorBitmap(adapterHolder.getView(R.id.picIv), couponModel.getVouterPic(), R.mipmap.unkonw_img);
        adapterHolder.setText(R.id.expireTv, couponModel.getDeadlineDate() + "到期");
        adapterHolder.setText(R.id.countTv, "数量：" + couponModel.getVoucherNum());
    }
}
