/*
 * Lets a user enter an amount to pay a shop named in the launching intent, optionally apply a
 * coupon, and pay through WeChat, Alipay or a web page. Each edit of the amount cleans up the
 * text, stores it in sumPrice and drops any coupon, so realPrice falls back to sumPrice. Choosing
 * a coupon in CouponUseActivity comes back through onActivityResult, and a server call then
 * replaces realPrice with the discounted total. Paying opens a bottom dialog whose button picks
 * one of three DaPay request pairs, and the matching callback field handles each reply. An Alipay
 * result travels from a worker thread to mHandler, and success is broadcast as a PaySuccess event
 * that this activity also receives to close itself.
 */
package com.galsavia.betbuser.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.galsavia.betbuser.model.data.CouponModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaCoupon;
import com.galsavia.betbuser.model.http.DaPay;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 快速支付
 */
public class QuickPayActivity extends BaseSwipeBackActivity {
    /**
     * Set in setRootView and used by the callbacks and the handler as the context for toasts,
     * progress dialogs and intents.
     */
    private Context mContext;
    @BindView(id = R.id.shopnameTv)
    private TextView shopnameTv;
    @BindView(id = R.id.amountEdit)
    private EditText amountEdit;

    @BindView(click = true, id = R.id.couponLayout)
    private LinearLayout couponLayout;
    @BindView(id = R.id.couponNameTv)
    private TextView couponNameTv;
    @BindView(click = true, id = R.id.payTv)
    private TextView payTv;
    @BindView(id = R.id.amountTv)
    private TextView amountTv;
    @BindView(click = true, id = R.id.backLayout)
    private RelativeLayout backLayout;

    /**
     * Created and registered in initData; wxHttpCallBack sends the signed PayReq through it, so
     * initData must run before any WeChat payment.
     */
    private IWXAPI api;
    /**
     * Read from the intent with a default of 0 when missing, and passed to every payment and
     * coupon request.
     */
    private int shopId;
    private String shopName;
    /**
     * sumPrice is the amount parsed from amountEdit, 0 when empty; realPrice is what is charged
     * and shown in amountTv, equal to sumPrice except while useCoupon is true, when it holds the
     * server's discounted total.
     */
    private double sumPrice,realPrice;
    /**
     * Last coupon returned by CouponUseActivity; its voucher id is sent only with the coupon
     * variants of the payment calls, which are chosen only when useCoupon is true.
     */
    private CouponModel couponModel = null;
    /**
     * Becomes true only on a successful calCoupon reply, and goes back to false on every amount
     * edit, failed calculation or empty coupon result.
     */
    private boolean useCoupon = false;
    /**
     * Holds the discount amount from the calCoupon reply.
     */
    private double ratesPrice = 0;
    /**
     * Tag placed in Message.what to mark Alipay results posted from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_quickpay);
        mContext = this;
        // Registering here, paired with unregistering in onDestroy, lets onEventMainThread receive
        // PaySuccess events while the activity exists.
        EventBus.getDefault().register(this);
    }


    @Override
    public void initData() {
        super.initData();
        // The same id string is used both to create the API object and to register the app with
        // WeChat.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");

        shopName = getIntent().getStringExtra("shopName");
        shopId = getIntent().getIntExtra("shopId",0);

        shopnameTv.setText(shopName);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Limits input to two decimal places: for "12.345" the dot is at index 2 and 6 - 1
                // - 2 = 3 digits follow it, so the text is cut to subSequence(0, 5), which is
                // "12.34", and the cursor moves to its end. Calling setText runs this watcher
                // again with the shortened text.
                if (s.toString().contains(".")){
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, so the value still parses
                // as a number.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                // A leading zero followed by anything but a dot, such as "05", is cut back to "0".
                // The else branch is skipped here because setText runs the watcher again, and that
                // pass parses the corrected text.
                if (s.toString().startsWith("0")&&s.toString().trim().length()>1
                        && !s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(s.subSequence(0, 1));
                    amountEdit.setSelection(1);
                } else {
                    // Empty text gives sumPrice 0, which blocks both the pay button and the coupon
                    // picker in widgetClick.
                    if(s.toString().equals("")){
                        sumPrice = 0;
                    }else{
                        sumPrice = Double.parseDouble(s.toString());
                    }

                    // Any change of the amount cancels a calculated discount, so the coupon label
                    // is cleared and the full amount is shown. couponModel itself is kept, but
                    // with useCoupon false it is not sent.
                    couponNameTv.setText("");
                    useCoupon = false;
                    realPrice = sumPrice;
                    amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                }
            }

            @Override
            public void afterTextChanged(Editable s){

            }
        });

    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks that ViewUtil.isFastDoubleClick reports as too quick are ignored, so a double tap
        // does not open two dialogs or two coupon screens.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
                case R.id.payTv:
                    // Paying needs a positive realPrice, so an empty or zero amount does nothing.
                    if (realPrice > 0) {
                        showDialog();
                    }
                    break;
                case R.id.couponLayout:
                    // Coupons are offered only for a positive amount; sumPrice goes to
                    // CouponUseActivity, and the choice comes back through onActivityResult under
                    // REQUEST_CHOOSECOUPON.
                    if (sumPrice > 0) {
                        Intent intent = new Intent(mContext,CouponUseActivity.class);
                        intent.putExtra("shopId",shopId);
                        intent.putExtra("shopName",shopName);
                        intent.putExtra("sumPrice",sumPrice);
                        SystemUtil.startActivityForResult(QuickPayActivity.this,intent,ActivityResultHelper.REQUEST_CHOOSECOUPON);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a payment sheet at the bottom of the screen with the shop name, realPrice and three
     * radio choices.
     */
    private void showDialog(){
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
        // Tapping anywhere on a row checks that row's radio button, so the whole row acts as the
        // choice.
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinRadio.setChecked(true);
            }
        });

        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhifubaoRadio.setChecked(true);
            }
        });

        kqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kqRadio.setChecked(true);
            }
        });


        Button payBtn = (Button) view.findViewById(R.id.payBtn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before any request. The radios are tested in the order WeChat,
                // Alipay, kq, and if none is checked no request is sent and no progress dialog is
                // shown.
                dialog.dismiss();
                if (weixinRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    // With a coupon, both the original sumPrice and the discounted realPrice go to
                    // the server with the voucher id; without one, only realPrice is sent, and it
                    // then equals sumPrice.
                    if(useCoupon){
                        DaPay.qPayWXByCoupon(mContext,shopId,sumPrice,realPrice,couponModel.getVoucherId(),wxHttpCallBack);
                    }else {
                        DaPay.qPayWX(mContext, shopId, realPrice, wxHttpCallBack);
                    }
                } else if (zhifubaoRadio.isChecked()) {
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if(useCoupon){
                        DaPay.qPayZFBByCoupon(mContext,shopId,sumPrice,realPrice,couponModel.getVoucherId(),zfbHttpCallBack);
                    }else {
                        DaPay.qPayZFB(mContext, shopId, realPrice, zfbHttpCallBack);
                    }
                } else if(kqRadio.isChecked()){
                    ViewUtil.showProgressDialog(mContext, getString(R.string.pd_paying));
                    if(useCoupon){
                        DaPay.qPayKQByCoupon(mContext,shopId,sumPrice,realPrice,couponModel.getVoucherId(),kqHttpCallBack);
                    }else {
                        DaPay.qPayKQ(mContext, shopId, realPrice, kqHttpCallBack);
                    }
                }
            }
        });

        // The window width is set to the display width after the content is set and before show,
        // so the sheet spans the screen.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /**
     * Handles the WeChat order reply: the progress dialog is hidden first, a successful reply's
     * data map is copied key by key into a PayReq and handed to the WeChat app through api, and a
     * server error shows its message.
     */
    MyHttpCallBack wxHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if(httpEntity.isSuccess()) {
                    StringMap<String> stringMap = (StringMap<String>) httpEntity.getData();
                    PayReq req = new PayReq();
                    req.appId = stringMap.get("appid");
                    req.partnerId = stringMap.get("partnerid");
                    req.prepayId = stringMap.get("prepayid");
                    req.nonceStr = stringMap.get("noncestr");
                    req.timeStamp = stringMap.get("timestamp");
                    req.packageValue = stringMap.get("package");
                    req.sign = stringMap.get("sign");
                    api.sendReq(req);
                }else{
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            }catch (Exception e){
                // Any exception while reading the reply, such as data that is not a StringMap, is
                // reported as a connection error.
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
     * Handles the Alipay order reply, whose data is the order string given to PayTask.
     */
    MyHttpCallBack zfbHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if(httpEntity.isSuccess()) {
                    final String orderInfo = (String) httpEntity.getData();
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread,
                    // and its result map goes back to the main thread through mHandler with what
                    // set to SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(QuickPayActivity.this);
                            Map<String,String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else{
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            }catch (Exception e){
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
     * Handles the kq reply: the returned path is appended to UrlConstant.BaseURL, so a path
     * "pay/x" gives BaseURL + "pay/x", and that page opens in WebViewActivity.
     */
    MyHttpCallBack kqHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if(httpEntity.isSuccess()) {
                    String h5URL =  httpEntity.getData().toString();
                    h5URL = UrlConstant.BaseURL + h5URL;
                    Intent intent = new Intent(mContext,WebViewActivity.class);
                    intent.putExtra("url",h5URL);
                    SystemUtil.startActivity(mContext,intent);

                }else{
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            }catch (Exception e){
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
     * Handles the coupon calculation started in onActivityResult: on success it turns on useCoupon
     * and takes the discount and the payable total from the reply map.
     */
    MyHttpCallBack calCouponHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                ViewUtil.hideshowProgressDialog();
                if(httpEntity.isSuccess()) {
                    useCoupon = true;
                    StringMap<Double> stringMap = (StringMap) httpEntity.getData();
                    ratesPrice = stringMap.get("distcountAmout");
                    // realPrice takes the server's total as given, not a local sumPrice minus
                    // ratesPrice.
                    realPrice = stringMap.get("sumAmout");
                    amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                }else{
                    // A rejected coupon is undone the same way as an amount edit, and the server
                    // message is shown.
                    couponNameTv.setText("");
                    useCoupon = false;
                    realPrice = sumPrice;
                    amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
                }
            }catch (Exception e){
                // If the response cannot be read, the coupon is dropped and the full amount is
                // shown again.
                e.printStackTrace();
                couponNameTv.setText("");
                useCoupon = false;
                realPrice = sumPrice;
                amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                ViewUtil.showConnectionErrorToast(mContext);
            }

        }

        @Override
        public void fail() {
            // On a network failure the coupon is dropped and the full amount is shown again.
            couponNameTv.setText("");
            useCoupon = false;
            realPrice = sumPrice;
            amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                {
                    // The raw result map is wrapped in PayResult to read resultStatus.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The posted PaySuccess event closes this activity through
                        // onEventMainThread, and the orders screen is opened.
                        EventBus.getDefault().post(new PubEvent.PaySuccess());
                        SystemUtil.startActivity(mContext,OrdersActivity.class);
                    } else {
                        // "8000" 代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ViewUtil.showToast(mContext, getString(R.string.ERR_CHECKING));
                        }else if(TextUtils.equals(resultStatus, "6001")){
                            ViewUtil.showToast(mContext, getString(R.string.ERR_USER_CANCE));

                        }else {
                            // 其他值判断为支付失败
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
     * 收到支付成功事件后关闭页面
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        // Runs on the main thread for any PaySuccess posted on the default bus while this activity
        // is registered, including the one posted by mHandler.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the returned result code equals the request code, and only for
        // REQUEST_CHOOSECOUPON.
        if (requestCode == resultCode) {
            switch (resultCode) {
                case ActivityResultHelper.REQUEST_CHOOSECOUPON:
                    couponModel = (CouponModel) data.getSerializableExtra("couponModel");
                    if (couponModel != null) {
                        couponNameTv.setText(couponModel.getVouterName());
                        // The amount is sent as a string built by concatenation, so 12.5 goes out
                        // as "12.5". The coupon name shows at once, but realPrice changes only
                        // when calCouponHttpCallBack succeeds.
                        DaCoupon.calCoupon(mContext,shopId,""+sumPrice,couponModel.getVoucherId(),calCouponHttpCallBack);
                    }else{
                        // When no coupon comes back, the full amount is charged.
                        useCoupon = false;
                        realPrice = sumPrice;
                        amountTv.setText(String.format(getString(R.string.textview_price), StringUtil.doubleFormat(realPrice)));
                    }
                    break;
            }
        }
    }

}
