/*
 * Lets the user pick one coupon for a shop order and returns it to the caller. initData reads
 * shopId, shopName, sumPrice and isWashGoods from the starting intent and asks
 * DaCoupon.getCouponShop for coupons. The reply fills couponModels, drops coupons of kind "0"
 * unless isWashGoods is true, and installs a MyCouponAdapter. The adapter reports picks through
 * couponSelectCB, which keeps the chosen coupon in couponModel, and the confirm button sends that
 * value back with REQUEST_CHOOSECOUPON as the result code.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.CouponSelectCB;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.MyCouponAdapter;
import com.galsavia.betbuser.model.data.CouponModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaCoupon;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class CouponUseActivity extends BaseSwipeBackActivity {

    private Context mContext;

    @BindView(click = true, id = R.id.backLayout)
    private RelativeLayout backLayout;
    @BindView(click = true, id = R.id.confirmTv)
    private TextView confirmTv;

    // 店铺信息
    @BindView(id = R.id.shopNameTv)
    private TextView shopNameTv;

    @BindView(id = R.id.listView)
    private ListView listView;

    private int shopId;
    private String shopName;
    private double sumPrice;
    private boolean isWashGoods;

    /**
     * Coupon chosen through couponSelectCB. It is null when nothing has been chosen or the choice
     * was cancelled, and it is sent back as it is.
     */
    private CouponModel couponModel;

    private List<CouponModel> couponModels = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_couponuse);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        shopId = getIntent().getIntExtra("shopId", 0);
        shopName = getIntent().getStringExtra("shopName");
        // Missing extras default to shop 0, a total of 0.00 and non-wash goods.
        sumPrice = getIntent().getDoubleExtra("sumPrice", 0.00);
        isWashGoods = getIntent().getBooleanExtra("isWashGoods", false);

        shopNameTv.setText(shopName);

        DaCoupon.getCouponShop(mContext, shopId, sumPrice, getCouponCallBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
                case R.id.confirmTv:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The coupon goes back under the "couponModel" key even when it is null, so
                    // the caller always gets REQUEST_CHOOSECOUPON and has to check the value
                    // itself.
                    bundle.putSerializable("couponModel", couponModel);
                    intent.putExtras(bundle);
                    setResult(ActivityResultHelper.REQUEST_CHOOSECOUPON, intent);
                    finish();
                    break;
            }
        }
    }

    // 获取优惠券回调
    MyHttpCallBack getCouponCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    couponModels = JSONArray.parseArray(jsonObject.getString("data"), CouponModel.class);
                    // 非洗衣商品时去掉类型为"0"的优惠券
                    if (!isWashGoods) {
                        // The iterator's own remove is used because removing from couponModels
                        // inside a for-each loop would throw ConcurrentModificationException.
                        Iterator<CouponModel> couponIter = couponModels.iterator();
                        while (couponIter.hasNext()) {
                            CouponModel couponModel = couponIter.next();
                            if (couponModel.getVouterKinds().equals("0")) {
                                couponIter.remove();
                            }
                        }
                    }

                    // The adapter gets the filtered list, so a position passed to couponSelectCB
                    // indexes couponModels as it stands after filtering.
                    MyCouponAdapter myCouponAdapter = new MyCouponAdapter(listView, couponModels, couponSelectCB);
                    listView.setAdapter(myCouponAdapter);
                }
            } catch (Exception e) {
                // A failure is only logged; the user sees no toast.
                e.printStackTrace();
            }
        }

        @Override
        public void fail() {
        }
    };

    CouponSelectCB couponSelectCB = new CouponSelectCB() {
        @Override
        public void select(int position) {
            // Reads from the filtered couponModels, the same list the adapter holds, so the
            // position lines up with the row that was tapped.
            couponModel = couponModels.get(position);
        }

        @Override
        public void cancel() {
            couponModel = null;
        }
    };
}
