/*
 * Shows an order confirmation screen built from intent extras (booking details, dish list, shop,
 * prices), lets the user pick a coupon, and then pays. Two amounts are kept: sumPrice is the order
 * total and realPrice is what will be charged. Picking a coupon goes out to CouponUseActivity,
 * comes back through onActivityResult, and is priced by the server via DaCoupon.calCoupon, whose
 * callback updates realPrice, ratesPrice and useCoupon. Paying sends a positive amount through a
 * channel chosen in a dialog (WeChat SDK, Alipay PayTask, or a web page), and a zero amount
 * through account payment. Success opens OrdersActivity, and this screen is finished directly or
 * through an EventBus PaySuccess event.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.StringMap;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.alipay.PayResult;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.OrderCheckAdapter;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.CouponModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.OrderInfoModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaCoupon;
import com.galsavia.betbuser.model.http.DaPay;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ListViewForScrollView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 确认订单页面
 */
public class OrderCheckActivity extends BaseSwipeBackActivity {
    /**
     * Shown only when the screen is opened with isPay true, replacing the pay and coupon controls.
     */
    @BindView(id = R.id.closeLayout)
    private RelativeLayout closeLayout;
    /**
     * Hidden together with the bottom pay bar when isPay is true.
     */
    @BindView(id = R.id.lineView)
    private View lineView;
    //关闭按钮
    @BindView(id = R.id.closeIv, click = true)
    private ImageView closeIv;
    //返回按钮
    @BindView(id = R.id.backLayout, click = true)
    private RelativeLayout backLayout;
    //优惠券布局
    @BindView(id = R.id.couponLayout, click = true)
    private LinearLayout couponLayout;
    //底部布局
    @BindView(id = R.id.bottomLayout)
    private LinearLayout bottomLayout;
    //订单总价格
    @BindView(id = R.id.priceTv)
    private TextView priceTv;
    /**
     * Lists the ordered dishes through orderCheckAdapter, fed from checkList.
     */
    @BindView(id = R.id.listview)
    private ListViewForScrollView menuListView;
    @BindView(id = R.id.listView)
    private ListViewForScrollView couponListView;
    //订单总价格
    @BindView(id = R.id.sumPriceTv)
    private TextView sumPriceTv;
    //实际需要支付的价格
    @BindView(id = R.id.realPriceTv)
    private TextView realPriceTv;
    @BindView(id = R.id.nameNumTv)
    private TextView nameNumTv;
    @BindView(id = R.id.seatTv)
    private TextView seatTv;
    @BindView(id = R.id.phoneTv)
    private TextView phoneTv;
    @BindView(id = R.id.timeTv)
    private TextView timeTv;
    @BindView(id = R.id.remarkTv)
    private TextView remarkTv;
    @BindView(id = R.id.couponNameTv)
    private TextView couponNameTv;
    @BindView(id = R.id.shopNameTv)
    private TextView shopNameTv;
    //支付按钮
    @BindView(id = R.id.payTv, click = true)
    private TextView payTv;

    /**
     * Created in initData and used only by wxHttpCallBack to hand the server-signed PayReq to
     * WeChat.
     */
    private IWXAPI api;

    /**
     * Set in setRootView and used by all callbacks and the handler as the context for toasts,
     * dialogs and navigation.
     */
    private Context mContext;
    //商品列表
    private List<MenuModel> checkList;
    //订单总信息
    private OrderInfoModel orderInfoModel;
    //订餐信息
    private BookSeatsModel bookSeatsModel;
    /**
     * Built in initData with both the context and the list view, over checkList.
     */
    private OrderCheckAdapter orderCheckAdapter;
    //商户名称
    private String shopName;
    /**
     * Read from the intent with default 0 and sent both to the coupon picker and to the server
     * coupon calculation.
     */
    private int shopId;
    //订单总价
    private double sumPrice;
    //实际需要支付的价格
    private double realPrice;
    //优惠规则金额
    private double ratesPrice = 0.00;
    //优惠券model
    private CouponModel couponModel = null;
    //记录是否选择了优惠券
    private boolean useCoupon = false;
    //判断是否是已付款进来的页面
    private boolean isPay;

    /**
     * Registers this activity with EventBus so onEventMainThread can receive PaySuccess, and
     * onDestroy unregisters it. The StrictMode policies use penaltyLog only, so disk, network and
     * leak violations are logged and never crash the app.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_ordercheck);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().build());
        EventBus.getDefault().register(this);
        mContext = this;
    }

    /**
     * All screen state comes from intent extras, so the caller must supply orderInfoModel,
     * bookSeatsModel and checkList. bookSeatsModel and checkList are used without null checks. The
     * casts are unchecked, so an extra of the wrong type fails here with a ClassCastException.
     */
    @Override
    public void initData() {
        super.initData();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        orderInfoModel = (OrderInfoModel) getIntent().getSerializableExtra("orderInfoModel");
        bookSeatsModel = (BookSeatsModel) getIntent().getSerializableExtra("bookSeatsModel");
        checkList = (List<MenuModel>) getIntent().getSerializableExtra("checkList");
        shopName = getIntent().getStringExtra("shopName");
        shopId = getIntent().getIntExtra("shopId", 0);
        isPay = getIntent().getBooleanExtra("isPay", false);
        // An already-paid order is view-only: the pay bar, divider and coupon row are hidden and
        // the close button is shown, so widgetClick can no longer reach payTv or couponLayout.
        if (isPay) {
            bottomLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.GONE);
        }
        // A missing or zero sumPrice extra means the caller did not price the order, so the total
        // is computed from checkList and the payable amount starts equal to it; otherwise both
        // amounts are taken from the extras. Example: two dishes with point 2 and price 15.5 give
        // 31.0.
        if (getIntent().getDoubleExtra("sumPrice", 0) == 0) {
            sumPrice = countPrice();
            realPrice = sumPrice;
        } else {
            sumPrice = getIntent().getDoubleExtra("sumPrice", 0);
            realPrice = getIntent().getDoubleExtra("realPrice", 0);
        }


        // priceTv starts at the order total and is overwritten with realPrice whenever a coupon
        // result arrives, while sumPriceTv always keeps the undiscounted total. The name line
        // appends the title from getSex() ("0" gives the first title) and the person count only
        // when it is non-null.
        priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(sumPrice)));
        //订单总金额
        sumPriceTv.setText(String.format(getString(R.string.textview_sumpriceformat), StringUtil.doubleFormat(sumPrice)));
        //实际支付金额
        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
        //数据设置
        nameNumTv.setText(bookSeatsModel.getName() == null ? "" :
                bookSeatsModel.getName() + (bookSeatsModel.getSex().equals("0") ? "先生" : "女士")
                        + "  " + (bookSeatsModel.getPersonNum() == null ? "" : bookSeatsModel.getPersonNum() + "人"));
        // When the seat name is null or empty, a fixed placeholder string is shown instead of the
        // seat type and name.
        seatTv.setText(bookSeatsModel.getSeatName() == null || bookSeatsModel.getSeatName().equals("")
                ? getString(R.string.textview_seatnull) : (bookSeatsModel.getSeatTypeName() + bookSeatsModel.getSeatName()));
        phoneTv.setText(String.format(getString(R.string.textview_phoneformat), bookSeatsModel.getMobile()));
        timeTv.setText(String.format(getString(R.string.textview_timeformat), bookSeatsModel.getBookDate() == null
                ? "" : bookSeatsModel.getBookDate()));
        remarkTv.setText(String.format(getString(R.string.textview_remarkformat), bookSeatsModel.getRemark() == null ? "" : bookSeatsModel.getRemark()));
        shopNameTv.setText(shopName);
        orderCheckAdapter = new OrderCheckAdapter(mContext, menuListView, checkList);
        menuListView.setAdapter(orderCheckAdapter);
    }

    /**
     * Unregisters before super.onDestroy so EventBus never delivers PaySuccess to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    /**
     * ViewUtil.isFastDoubleClick filters rapid repeat taps, so a double tap on pay cannot start
     * two payment requests.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeIv:
                case R.id.backLayout:
                    finish();
                    break;
                //支付
                case R.id.payTv:
                    // A positive amount needs an external channel, so the dialog is shown. Zero or
                    // below (for example a coupon covering the whole order) skips the dialog and
                    // settles through account payment.
                    if (realPrice > 0) {
                        showDialog();
                    } else {
                        ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                        if (useCoupon) {
                            // The coupon variant also sends the voucher id and the discount from
                            // calCouponHttpCallBack, both converted to strings. useCoupon is only
                            // true after a non-null couponModel was priced, so couponModel is set
                            // here.
                            DaPay.payAccountByCoupon(mContext, orderInfoModel.getOrderId(), realPrice,
                                    couponModel.getVoucherId() + "", ratesPrice + "", accountHttpCallBack);
                        } else {
                            DaPay.payAccount(mContext, orderInfoModel.getOrderId(), realPrice, accountHttpCallBack);
                        }
                    }
                    break;
                //优惠券选择
                case R.id.couponLayout:
                    // The picker receives the undiscounted total so it can offer coupons for the
                    // full order. Its answer arrives in onActivityResult under
                    // REQUEST_CHOOSECOUPON.
                    Intent intent = new Intent(mContext, CouponUseActivity.class);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("shopName", shopName);
                    intent.putExtra("sumPrice", sumPrice);
                    SystemUtil.startActivityForResult(this, intent, ActivityResultHelper.REQUEST_CHOOSECOUPON);
                    break;
            }
        }
    }

    /**
     * 计算总的金额
     */
    private double countPrice() {
        // Adds getPoint() times getCurrentPrice() for each item. An empty list gives 0. The sum is
        // a double, so values can carry binary rounding and are only rounded for display by
        // StringUtil.doubleFormat.
        double sumPrice = 0;
        for (MenuModel menuModel : checkList) {
            sumPrice += (menuModel.getPoint() * menuModel.getCurrentPrice());
        }
        return sumPrice;
    }

    /**
     * 显示选择支付方式的对话框
     */
    private void showDialog() {
        // Builds a full-width, bottom-anchored payment sheet that shows the shop and the current
        // realPrice and offers three channels, each with a radio button.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        TextView shopNameTv = (TextView) view.findViewById(R.id.shopNameTv);
        shopNameTv.setText(shopName);
        TextView realPriceTv = (TextView) view.findViewById(R.id.realPriceTv);
        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
        final RadioButton weixinRadio = (RadioButton) view.findViewById(R.id.weixinRadio);
        final RadioButton zhifubaoRadio = (RadioButton) view.findViewById(R.id.zhifubaoRadio);
        final RadioButton kqRadio = (RadioButton) view.findViewById(R.id.kqRadio);
        RelativeLayout wxLayout = (RelativeLayout) view.findViewById(R.id.wxLayout);
        RelativeLayout zfbLayout = (RelativeLayout) view.findViewById(R.id.zfbLayout);
        RelativeLayout kqLayout = (RelativeLayout) view.findViewById(R.id.kqLayout);
        // Tapping anywhere on a channel row checks its radio button, so the whole row acts as the
        // selector.
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinRadio.setChecked(true);
            }
        });
        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhifubaoRadio.setChecked(true);
            }
        });
        kqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kqRadio.setChecked(true);
            }
        });
        Button payBtn = (Button) view.findViewById(R.id.payBtn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before any request. If no radio is checked, nothing is sent and
                // no progress dialog appears.
                dialog.dismiss();
                if (weixinRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon) {
                        DaPay.payWXByCoupon(mContext, orderInfoModel.getOrderId(), realPrice,
                                couponModel.getVoucherId() + "", ratesPrice + "", wxHttpCallBack);
                    } else {
                        DaPay.payWX(mContext, orderInfoModel.getOrderId(), realPrice, wxHttpCallBack);
                    }
                } else if (zhifubaoRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon) {
                        DaPay.payZFBByCoupon(mContext, orderInfoModel.getOrderId(), realPrice,
                                couponModel.getVoucherId() + "", ratesPrice + "", zfbHttpCallBack);
                    } else {
                        DaPay.payZFB(mContext, orderInfoModel.getOrderId(), realPrice, zfbHttpCallBack);
                    }
                } else if (kqRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon) {
                        DaPay.payKQByCoupon(mContext, orderInfoModel.getOrderId(), realPrice,
                                couponModel.getVoucherId() + "", ratesPrice + "", kqHttpCallBack);
                    } else {
                        DaPay.payKQ(mContext, orderInfoModel.getOrderId(), realPrice, kqHttpCallBack);
                    }
                }
            }
        });
        // The width is set to the display width after setContentView and before show, so the
        // window opens at full width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Expects the server data as a Gson StringMap holding the WeChat prepay fields under the keys
     * read below. The PayReq is passed to the WeChat SDK, and this callback does not handle the
     * payment outcome. A wrong data type raises an exception that ends in the catch block as a
     * connection error toast.
     */
    MyHttpCallBack wxHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try {
                ViewUtil.hideshowProgressDialog();

                if (entity.isSuccess()) {
                    StringMap<String> m = (StringMap<String>) entity.getData();
                    PayReq req = new PayReq();
                    req.appId = m.get("appid");
                    req.partnerId = m.get("partnerid");
                    req.prepayId = m.get("prepayid");
                    req.nonceStr = m.get("noncestr");
                    req.timeStamp = m.get("timestamp");
                    req.packageValue = m.get("package");
                    req.sign = m.get("sign");
                    api.sendReq(req);
                } else {
                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }
            } catch (Exception e) {
                // Any exception, including a failed cast of the response data, is reported as a
                // connection error rather than a server message.
                e.printStackTrace();
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
            ViewUtil.hideshowProgressDialog();
        }
    };

    /**
     * Expects the server data to be the signed Alipay order string. PayTask.payV2 blocks until the
     * user finishes, so it runs on a new thread, and its result map is sent to mHandler to reach
     * the main thread.
     */
    MyHttpCallBack zfbHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (entity.isSuccess()) {
                    final String orderInfo = (String) entity.getData();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(OrderCheckActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            // SDK_PAY_FLAG lets mHandler tell this result apart. The result map
                            // travels unchanged in msg.obj.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {

                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
            ViewUtil.hideshowProgressDialog();
        }
    };
    /**
     * Expects the server data to be a path relative to UrlConstant.BaseURL. The joined URL is
     * opened in WebViewActivity and this screen stays open underneath.
     */
    MyHttpCallBack kqHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try {
                ViewUtil.hideshowProgressDialog();

                if (entity.isSuccess()) {
                    String url = entity.getData().toString();
                    url = UrlConstant.BaseURL + url;
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
            ViewUtil.hideshowProgressDialog();
        }
    };
    /**
     * Used only for zero-amount payments. On success it shows a toast, opens the order list and
     * finishes this screen directly without posting PaySuccess.
     */
    MyHttpCallBack accountHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try {
                ViewUtil.hideshowProgressDialog();

                if (entity.isSuccess()) {
                    ViewUtil.showToast(mContext, getString(R.string.pay_success));
                    SystemUtil.startActivity(mContext, OrdersActivity.class);
                    finish();
                } else {
                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
            ViewUtil.hideshowProgressDialog();
        }
    };
    /**
     * 支付宝支付返回handler
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SystemUtil.startActivity(mContext, OrdersActivity.class);
                        EventBus.getDefault().post(new PubEvent.PaySuccess());
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ViewUtil.showToast(mContext, getString(R.string.ERR_USER_CANCE));
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                ViewUtil.showToast(mContext, getString(R.string.ERR_CHECKING));
                            } else {
                                // 其他值判断为支付失败
                                ViewUtil.showToast(mContext, getString(R.string.ERR_SENT_FAILED));
                            }
                        }
                    }
                    break;
                }

            }
        }
    };
    /**
     * Expects a Gson StringMap of doubles. "distcountAmout" becomes ratesPrice and "sumAmout"
     * becomes realPrice, and both price labels are refreshed. Example: a total of 100 with a reply
     * of 20 and 80 sets realPrice to 80, and a later payment sends 80 with the discount "20.0". A
     * rejected coupon, a missing key (unboxing a null Double throws), or a network failure resets
     * useCoupon and realPrice to the undiscounted total.
     */
    MyHttpCallBack calCouponHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (entity.isSuccess()) {
                    useCoupon = true;
                    StringMap<Double> doubleStringMap = (StringMap<Double>) entity.getData();
                    ratesPrice = doubleStringMap.get("distcountAmout");
                    realPrice = doubleStringMap.get("sumAmout");
                    priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                } else {
                    useCoupon = false;
                    realPrice = sumPrice;
                    priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                useCoupon = false;
                realPrice = sumPrice;
                priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
            }
        }

        @Override
        public void fail() {
            useCoupon = false;
            realPrice = sumPrice;
            priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
            realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * 支付成功
     *
     * @param paySuccess
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        finish();
    }

    /**
     * Only results whose resultCode equals the requestCode are handled, so the coupon picker must
     * return REQUEST_CHOOSECOUPON as its result code for a selection to take effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {
            switch (resultCode) {
                // 优惠券选择返回
                case ActivityResultHelper.REQUEST_CHOOSECOUPON:
                    // The discount is always requested against sumPrice rather than realPrice, so
                    // picking a second coupon replaces the first instead of stacking. A null
                    // couponModel means no coupon, and the prices revert to the undiscounted
                    // total.
                    couponModel = (CouponModel) data.getSerializableExtra("couponModel");
                    if (couponModel != null) {
                        couponNameTv.setText(couponModel.getVouterName());
                        DaCoupon.calCoupon(mContext, shopId, sumPrice + "", couponModel.getVoucherId(), calCouponHttpCallBack);
                    } else {
                        useCoupon = false;
                        realPrice = sumPrice;
                        priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    }
                    break;
            }
        }
    }


}
