/*
 * Shows an order's items, an optional seat booking and the total, lets the user pick a coupon, and
 * pays the order through DaPay by WeChat, Alipay, a web page or the account call. initData reads
 * everything from the launching Intent and fills the labels, and widgetClick sends the pay button
 * either to showDialog (positive amount) or straight to the account call. A chosen coupon from
 * CouponUseActivity comes back in onActivityResult and starts a server price calculation;
 * calCouponHttpCallBack then sets useCoupon, ratesPrice and realPrice, which each later payment
 * call reads to pick its coupon or plain variant. Alipay results arrive on a worker thread and
 * reach the screen through mHandler, and a PaySuccess event on EventBus closes the screen.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

/***
 * 支付页面
 * */
public class WashOrderCheckActivity extends BaseSwipeBackActivity {
    /**
     * Hidden by default and shown only when isPay is true, replacing the bottom pay bar.
     */
    @BindView(id = R.id.closeLayout)
    private RelativeLayout closeLayout;
    private Context mContext;
    @BindView(id = R.id.nameTv)
    private TextView nameTv;
    @BindView(id = R.id.phoneTv)
    private TextView phoneTv;
    @BindView(id = R.id.timeTv)
    private TextView timeTv;
    @BindView(id = R.id.remarkTv)
    private TextView remarkTv;
    @BindView(id = R.id.listview)
    private ListViewForScrollView listview;
    @BindView(id = R.id.sumPriceTv)
    private TextView sumPriceTv;
    @BindView(id = R.id.seatLayout)
    private LinearLayout seatLayout;
    @BindView(id = R.id.shopNameTv)
    private TextView shopNameTv;
    @BindView(id = R.id.priceTv)
    private TextView priceTv;
    /**
     * Fields bound with click = true are exactly the views whose ids widgetClick switches on.
     */
    @BindView(id = R.id.backLayout, click = true)
    private RelativeLayout backLayout;

    @BindView(id = R.id.lineView)
    private View lineView;
    @BindView(id = R.id.bottomLayout)
    private LinearLayout bottomLayout;
    @BindView(click = true, id = R.id.payTv)
    private TextView payTv;
    @BindView(id = R.id.realPriceTv)
    private TextView realPriceTv;
    @BindView(click = true, id = R.id.couponLayout)
    private LinearLayout couponLayout;
    @BindView(id = R.id.couponNameTv)
    private TextView couponNameTv;
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;

    /**
     * Comes from the Intent and is iterated by countPrice, the adapter and the coupon click, so it
     * must be non-null.
     */
    private List<MenuModel> checkList;
    /**
     * Kept as a formatted string and parsed with Double.parseDouble in several places, so it must
     * always hold a parseable number.
     */
    private String sumPrice;
    /**
     * The amount sent to every payment call; it equals sumPrice until a coupon calculation
     * succeeds.
     */
    private String realPrice;
    private BookSeatsModel bookSeatsModel;
    private int shopId;
    private String shopName;

    private OrderInfoModel orderInfoModel;
    private IWXAPI api;

    private boolean isPay;
    private OrderCheckAdapter orderCheckAdapter;
    /**
     * The last coupon returned by CouponUseActivity, or null; it is dereferenced only on coupon
     * paths, which run only while useCoupon is true.
     */
    private CouponModel couponModel = null;

    /**
     * Set to true only by a successful coupon calculation, and reset to false on a refused, failed
     * or unreadable calculation or an empty coupon choice.
     */
    private boolean useCoupon = false;
    /**
     * First set in the coupon click to the current price of a matching item and sent to calCoupon;
     * a successful calculation then replaces it with distcountAmout, and that value goes to the
     * coupon payment calls as a string.
     */
    private double ratesPrice = 0;
    /**
     * Once the coupon click sets it to true, nothing in this class sets it back to false.
     */
    private boolean isWashGoods = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_washordercheck);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives PaySuccess
        // events for the whole lifetime of the screen.
        EventBus.getDefault().register(this);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // The api created here is the one wxHttpCallBack later uses to send the WeChat payment
        // request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        orderInfoModel = (OrderInfoModel) getIntent().getSerializableExtra("orderInfoModel");
        bookSeatsModel = (BookSeatsModel) getIntent().getSerializableExtra("bookSeatsModel");
        // Unchecked cast; the caller must put a serializable List of MenuModel under this key.
        checkList = (List<MenuModel>) getIntent().getSerializableExtra("checkList");
        shopId = getIntent().getIntExtra("shopId", 0);
        shopName = getIntent().getStringExtra("shopName");
        isPay = getIntent().getBooleanExtra("isPay", false);

        // A screen opened with isPay hides every payment and coupon control, so it only displays
        // the order.
        if(isPay) {
            bottomLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.GONE);
        }

        if (bookSeatsModel != null) {
            seatLayout.setVisibility(View.VISIBLE);
            // getSex() must be non-null whenever a booking is passed. "0" gives 先生 and any other
            // value gives 女士.
            nameTv.setText(bookSeatsModel.getName() + (bookSeatsModel.getSex().equals("0") ? "先生" : "女士"));
            phoneTv.setText(String.format(getString(R.string.textview_phoneformat), bookSeatsModel.getMobile()));
            timeTv.setText(String.format(getString(R.string.textview_timeformat), bookSeatsModel.getBookDate() == null ? "" : bookSeatsModel.getBookDate()));
            remarkTv.setText(String.format(getString(R.string.textview_remarkformat), bookSeatsModel.getRemark() == null ? "" : bookSeatsModel.getRemark()));
        }

        // A missing or zero sumPrice extra means the total is computed from the items and nothing
        // is discounted yet; otherwise both totals come from the extras as given.
        if (getIntent().getDoubleExtra("sumPrice", 0) == 0) {
            sumPrice = countPrice();
            realPrice = sumPrice;
        } else {
            sumPrice = StringUtil.doubleFormat(getIntent().getDoubleExtra("sumPrice", 0));
            realPrice = StringUtil.doubleFormat(getIntent().getDoubleExtra("realPrice", 0));
        }
        // The total and price labels start from sumPrice and the amount to pay from realPrice.
        // priceTv and realPriceTv change only when a coupon result arrives in onActivityResult or
        // calCouponHttpCallBack.
        sumPriceTv.setText(String.format(getString(R.string.textview_sumpriceformat), StringUtil.doubleFormat(Double.parseDouble(sumPrice))));
        priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(Double.parseDouble(sumPrice))));
        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(Double.parseDouble(realPrice))));

        shopNameTv.setText(shopName);

        // The adapter shares checkList with this class, so the list shown and the list priced are
        // the same objects.
        orderCheckAdapter = new OrderCheckAdapter(mContext, listview, checkList);
        listview.setAdapter(orderCheckAdapter);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // A tap that ViewUtil.isFastDoubleClick reports as a repeat is dropped before any payment
        // or navigation starts.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.closeIv:
                finish();
                break;
            case R.id.backLayout:
                finish();
                break;
            case R.id.payTv:
                // Any positive amount opens the channel dialog; zero or less goes straight to the
                // account call, for example when a coupon brings 20.00 down to 0.
                if (Double.parseDouble(realPrice) > 0) {
                    showDialog();
                } else {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon) {
                        // couponModel is non-null here because useCoupon only becomes true after a
                        // calculation started from a non-null coupon.
                        DaPay.payAccountByCoupon(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), couponModel.getVoucherId() + "", ratesPrice + "", accountHttpCallBack);
                    } else {
                        DaPay.payAccount(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), accountHttpCallBack);
                    }
                }
                break;

            case R.id.couponLayout:
                // Each item with getIsUseVouter() == 1 sets isWashGoods and overwrites ratesPrice,
                // so with several such items the last one's price wins, e.g. prices 15 then 25
                // leave ratesPrice at 25.0.
                for (MenuModel model : checkList) {
                    if (model.getIsUseVouter() == 1) {
                        isWashGoods = true;
                        ratesPrice = model.getCurrentPrice();
                    }
                }

                Intent intent = new Intent(mContext, CouponUseActivity.class);
                intent.putExtra("shopId", shopId);
                intent.putExtra("shopName", shopName);
                // Passes the undiscounted sumPrice, so the coupon list is judged against the full
                // total and not the current realPrice.
                intent.putExtra("sumPrice", Double.parseDouble(sumPrice));
                intent.putExtra("isWashGoods", isWashGoods);
                SystemUtil.startActivityForResult(this, intent, ActivityResultHelper.REQUEST_CHOOSECOUPON);
                break;
            default:
                break;
        }
    }

    /**
     * Adds getPoint() times getCurrentPrice() for each item, e.g. 2 × 12.5 + 1 × 8 = 33.0 before
     * formatting; an empty list gives 0.
     */
    private String countPrice() {
        double sumPrice = 0;
        for (MenuModel checkModel : checkList) {
            sumPrice = sumPrice + checkModel.getPoint() * checkModel.getCurrentPrice();
        }
        return StringUtil.doubleFormat(sumPrice);
    }

    /**
     * Builds a bottom-anchored dialog in which tapping a row checks that row's radio button, and
     * the pay button starts the request for whichever radio is checked.
     */
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        TextView shopNameTv = (TextView) view.findViewById(R.id.shopNameTv);
        shopNameTv.setText(shopName);
        TextView realPriceTv = (TextView) view.findViewById(R.id.realPriceTv);
        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(Double.parseDouble(realPrice))));
        final RadioButton weixinRadio = (RadioButton) view.findViewById(R.id.weixinRadio);
        final RadioButton zhifubaoRadio = (RadioButton) view.findViewById(R.id.zhifubaoRadio);
        final RadioButton kqRadio = (RadioButton) view.findViewById(R.id.kqRadio);
        RelativeLayout wxLayout = (RelativeLayout) view.findViewById(R.id.wxLayout);
        RelativeLayout zfbLayout = (RelativeLayout) view.findViewById(R.id.zfbLayout);
        RelativeLayout kqLayout = (RelativeLayout) view.findViewById(R.id.kqLayout);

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
                dialog.dismiss();
                // If no radio button is checked, the pay button only dismisses the dialog and no
                // request is sent.
                if (weixinRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon)
                        DaPay.payWXByCoupon(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), couponModel.getVoucherId() + "", ratesPrice + "", wxHttpCallBack);
                    else
                        DaPay.payWX(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), wxHttpCallBack);
                } else if (zhifubaoRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon)
                        DaPay.payZFBByCoupon(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), couponModel.getVoucherId() + "", ratesPrice + "", zfbHttpCallBack);
                    else
                        DaPay.payZFB(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), zfbHttpCallBack);
                } else if (kqRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if (useCoupon)
                        DaPay.payKQByCoupon(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), couponModel.getVoucherId() + "", ratesPrice + "", kqHttpCallBack);
                    else
                        DaPay.payKQ(mContext, orderInfoModel.getOrderId(), Double.parseDouble(realPrice), kqHttpCallBack);
                }

            }
        });

        // Stretches the dialog window to the full display width before it is shown.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }


    /**
     * Expects the response data as a string map holding the WeChat order fields, copies them into
     * a PayReq and hands it to the WeChat app through api; a wrong data shape falls into the catch
     * and shows a connection error.
     */
    MyHttpCallBack wxHttpCallBack = new MyHttpCallBack() {
        @SuppressWarnings("unchecked")
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (httpEntity.isSuccess()) {
                    StringMap<String> strings = (StringMap<String>) httpEntity.getData();
                    PayReq request = new PayReq();
                    request.appId = strings.get("appid");
                    request.partnerId = strings.get("partnerid");
                    request.prepayId = strings.get("prepayid");
                    request.nonceStr = strings.get("noncestr");
                    request.timeStamp = strings.get("timestamp");
                    request.packageValue = strings.get("package");
                    request.sign = strings.get("sign");
                    // Nothing here waits for the payment outcome; this screen closes only if a
                    // PaySuccess event is posted.
                    api.sendReq(request);
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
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
     * Expects the response data to be the Alipay order string and runs payV2 on a new thread,
     * because that call blocks until the user finishes paying.
     */
    MyHttpCallBack zfbHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (httpEntity.isSuccess()) {
                    final String orderInfo = (String) httpEntity.getData();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(WashOrderCheckActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            // Tagging the result with SDK_PAY_FLAG is what makes mHandler's switch
                            // handle it on the main thread.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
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
     * The response data is a relative path joined to UrlConstant.BaseURL and opened in
     * WebViewActivity, while this screen stays open underneath.
     */
    MyHttpCallBack kqHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (httpEntity.isSuccess()) {
                    String h5URL = httpEntity.getData().toString();
                    h5URL = UrlConstant.BaseURL + h5URL;
                    Intent i = new Intent(mContext, WebViewActivity.class);
                    i.putExtra("url", h5URL);
                    SystemUtil.startActivity(mContext, i);
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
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
     * Used for amounts of zero or less; success shows a toast and finishes this screen directly,
     * without posting a PaySuccess event.
     */
    MyHttpCallBack accountHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (httpEntity.isSuccess()) {
                    ViewUtil.showToast(mContext, getString(R.string.pay_success));
                    WashOrderCheckActivity.this.finish();
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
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
     * The only message code mHandler acts on; any other code falls through to the default case and
     * is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * show toasts and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        EventBus.getDefault().post(new PubEvent.PaySuccess());
                        // Posting PaySuccess also closes this screen through onEventMainThread,
                        // while OrdersActivity is opened on top.
                        SystemUtil.startActivity(mContext, OrdersActivity.class);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ViewUtil.showToast(mContext, getString(R.string.ERR_USER_CANCE));
                        } else if (TextUtils.equals(resultStatus, "8000")) {

                            ViewUtil.showToast(mContext, getString(R.string.ERR_CHECKING));
                        } else {
                            // Any status other than 9000, 6001 or 8000, including a null one,
                            // shows the generic failure message.
                            ViewUtil.showToast(mContext, getString(R.string.ERR_SENT_FAILED));
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * No progress dialog is shown before calCoupon in this class. A refused, unreadable or failed
     * calculation resets useCoupon and goes back to the full price.
     */
    MyHttpCallBack calCouponHttpCallBack = new MyHttpCallBack() {
        // Reads distcountAmout and sumAmout from a map of doubles; for example sumAmout 18.0 makes
        // realPrice "18.0", and both priceTv and realPriceTv then show the reduced amount.
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if (httpEntity.isSuccess()) {
                    // useCoupon is set before the map is read, so the catch block has to reset it
                    // when a missing key makes the unboxing of a null value throw.
                    useCoupon = true;
                    StringMap<Double> data = (StringMap<Double>) httpEntity.getData();
                    ratesPrice = data.get("distcountAmout");
                    realPrice = "" + String.valueOf(data.get("sumAmout"));
                    priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                } else {
                    useCoupon = false;
                    realPrice = sumPrice;
                    priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A malformed calculation goes back to the full price and the non-coupon calls.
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


    //支付成功后返回
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the result code equals the request code, so CouponUseActivity must finish
        // with REQUEST_CHOOSECOUPON as its result code and a non-null data Intent.
        if (requestCode == resultCode) {
            switch (resultCode) {
                case ActivityResultHelper.REQUEST_CHOOSECOUPON:
                    couponModel = (CouponModel) data.getSerializableExtra("couponModel");
                    if (couponModel != null) {
                        couponNameTv.setText(couponModel.getVouterName());
                        // A coupon of kind "0" on an order with a matching item also sends
                        // ratesPrice, the item price from the coupon click; either way the
                        // calculation starts from the undiscounted sumPrice.
                        if (couponModel.getVouterKinds().equals("0") && isWashGoods)
                            DaCoupon.calCoupon(mContext, shopId, sumPrice + "", couponModel.getVoucherId(), ratesPrice + "", calCouponHttpCallBack);
                        else
                            DaCoupon.calCoupon(mContext, shopId, sumPrice + "", couponModel.getVoucherId(), calCouponHttpCallBack);
                    } else {
                        // Coming back with no coupon drops any earlier discount and restores the
                        // full price on both labels.
                        useCoupon = false;
                        realPrice = sumPrice;
                        priceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                        realPriceTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
