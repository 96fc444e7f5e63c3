/*
 * Shows the user's coupons. initData requests them through DaCoupon, and myHttpCallBack parses the
 * reply's data array into CouponModel objects and binds them to the list. The close button
 * finishes the screen and ignores rapid repeat taps.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.CouponAdapter;
import com.galsavia.betbuser.model.data.CouponModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaCoupon;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的卡券
 *
 */
public class MyCouponActivity extends BaseSwipeBackActivity {
    private Context mContext;
    @BindView(click = true,id = R.id.closeIv)
    private ImageView closeIv;

    @BindView(id = R.id.listView)
    private ListView listView;

    /**
     * Empty until the reply arrives, then replaced by the parsed list given to CouponAdapter.
     */
    private List<CouponModel> couponModels = new ArrayList<>();

    private CouponAdapter couponAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mycoupon);
        this.mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        DaCoupon.getCoupon(mContext,myHttpCallBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Rapid repeat taps are ignored.
        if(ViewUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.closeIv:
                finish();
                break;
        }
    }
    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // Sends the entity through JSON and back to read "data" as a typed CouponModel
                    // list.
                    JSONObject responseObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    couponModels = JSONArray.parseArray(responseObject.getString("data"),CouponModel.class);
                    couponAdapter = new CouponAdapter(listView,couponModels);
                    listView.setAdapter(couponAdapter);
                } else {
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            } catch (Exception e) {
                // Parse errors are logged and reported with the same toast as a network failure.
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
}
