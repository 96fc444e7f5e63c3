/*
 * Shows the account page: a header with avatar, nickname, VIP level, balance and region, and a
 * column of rows that open account screens. The header is read from ConfigPreferences by
 * setPersonalInfo, which runs on every resume and on an UpdateSuccess event. A LoginSuccess event,
 * or a Handler message whose what is 103, fetches the user with DaUser.getUser; callBack stores
 * the result in ConfigPreferences and then redraws. Views are bound through KJFrame's BindView
 * annotations, and those with click = true deliver clicks to widgetClick. EventBus registration
 * lasts from inflaterView to onDestroyView.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaUser;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.MyCollectionActivity;
import com.galsavia.betbuser.view.activity.MyCouponActivity;
import com.galsavia.betbuser.view.activity.MyHistoryActivity;
import com.galsavia.betbuser.view.activity.MyTimeActivity;
import com.galsavia.betbuser.view.activity.OrdersActivity;
import com.galsavia.betbuser.view.activity.PersoalActivity;
import com.galsavia.betbuser.view.activity.SettingActivity;
import com.galsavia.betbuser.view.activity.TradeWebViewActivity;
import com.galsavia.betbuser.view.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

/*
我的Fragment界面
 */
public class MineFragement extends KJFragment {
    private View root;
    private Context mContext;
    /**
     * Last user parsed by callBack; the header reads ConfigPreferences, not this field.
     */
    private UserModel userModel;

    /**
     * Display-only fields such as this one omit click = true and are filled by setPersonalInfo.
     */
    @BindView(id = R.id.headIv)
    private RoundImageView headIv;

    /**
     * click = true makes this row's clicks arrive in widgetClick under R.id.personalLayout.
     */
    @BindView(click = true, id = R.id.personalLayout)
    private RelativeLayout personalLayout;

    @BindView(click = true, id = R.id.accountLayout)
    private RelativeLayout accountLayout;
    @BindView(click = true, id = R.id.betbLayout)
    private RelativeLayout betbLayout;

    @BindView(click = true, id = R.id.orderLayout)
    private RelativeLayout orderLayout;

    @BindView(click = true, id = R.id.couponLayout)
    private RelativeLayout couponLayout;

    @BindView(click = true, id = R.id.mytimeLayout)
    private RelativeLayout mytimeLayout;

    @BindView(click = true, id = R.id.vipLayout)
    private RelativeLayout vipLayout;

    @BindView(click = true, id = R.id.collectLayout)
    private RelativeLayout collectLayout;

    @BindView(click = true, id = R.id.historyLayout)
    private RelativeLayout historyLayout;

    @BindView(click = true, id = R.id.commentLayout)
    private RelativeLayout commentLayout;

    @BindView(click = true, id = R.id.settingLayout)
    private RelativeLayout settingLayout;

    @BindView(click = true, id = R.id.serviceLayout)
    private RelativeLayout serviceLayout;

    @BindView(click = true, id = R.id.busnessBtn)
    private Button busnessBtn;

    @BindView(id = R.id.nameTv)
    private TextView nameTv;

    @BindView(id = R.id.levelTv)
    private TextView levelTv;

    @BindView(id = R.id.moneyTv)
    private TextView moneyTv;

    @BindView(id = R.id.addressTv)
    private TextView addressTv;

    @BindView(id = R.id.nullLayout)
    private RelativeLayout nullLayout;

    @BindView(id = R.id.infoLayout)
    private LinearLayout infoLayout;

    @BindView(id = R.id.qrcodeIv)
    private ImageView qrcodeIv;

    @BindView(id = R.id.nextIv)
    private ImageView nextIv;

    @BindView(id = R.id.profitTv)
    private TextView profitTv;

    @BindView(id = R.id.addmoneyTv)
    private TextView addmoneyTv;

    @BindView(id = R.id.betbmoneyTv)
    private TextView betbmoneyTv;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mContext = getActivity();
        // Registered when the view is inflated and unregistered in onDestroyView. The two must stay
        // paired.
        EventBus.getDefault().register(this);
        // Inflated with no parent, so container layout params are not applied to the root view.
        return View.inflate(mContext, R.layout.fragment_mine, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so values stored in ConfigPreferences while another screen was
        // on top show on return.
        setPersonalInfo();
    }

    /**
     * 我的页面按钮点击控制
     *
     * @param v
     */
    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // Each account row first checks the stored user id, and an empty id starts the login
        // screen instead of the target. settingLayout and serviceLayout skip that check.
        switch (v.getId()) {
            case R.id.personalLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, PersoalActivity.class);
                }
                break;
            case R.id.accountLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                }
                break;
            case R.id.betbLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                }
                break;
            case R.id.orderLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, OrdersActivity.class);
                }
                break;
            case R.id.couponLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, MyCouponActivity.class);
                }
                break;
            case R.id.mytimeLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, MyTimeActivity.class);
                }
                break;
            case R.id.vipLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                }
                break;
            case R.id.collectLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, MyCollectionActivity.class);
                }
                break;
            case R.id.historyLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, MyHistoryActivity.class);
                }
                break;
            case R.id.commentLayout:
                if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                    SystemUtil.startLoginActivity(mContext);
                } else {
                    SystemUtil.startActivity(mContext, TradeWebViewActivity.class);
                }
                break;
            case R.id.settingLayout:
                SystemUtil.startActivity(mContext, SettingActivity.class);
                break;
            case R.id.serviceLayout:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400-000-0000"));
                //用intent启动拨打电话
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    private void setPersonalInfo() {
        // An empty user id shows the placeholder layout and default avatar and hides the info, QR
        // and arrow views. Otherwise each header field is read from ConfigPreferences.
        if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
            headIv.setImageResource(R.mipmap.ic_head);
            nullLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            qrcodeIv.setVisibility(View.GONE);
            nextIv.setVisibility(View.GONE);
        } else {
            nullLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            // Loads the avatar URL through the shared kjb loader and shows ic_head if loading
            // fails.
            HttpUtil.kjb.displayWithErrorBitmap(headIv, ConfigPreferences.getInstance(mContext).getHeadurl(),
                    R.mipmap.ic_head);
            nameTv.setText(ConfigPreferences.getInstance(mContext).getNickName());
            levelTv.setText(ConfigPreferences.getInstance(mContext).getVip());
            moneyTv.setText(ConfigPreferences.getInstance(mContext).getAccount());
            // Province and city are joined with no separator.
            addressTv.setText(ConfigPreferences.getInstance(mContext).getProvince()
                    + ConfigPreferences.getInstance(mContext).getCity());
            qrcodeIv.setVisibility(View.VISIBLE);
            nextIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the full user and does not redraw yet; callBack stores the result before it calls
     * setPersonalInfo.
     */
    public void onEventMainThread(PubEvent.LoginSuccess loginSuccess){
        DaUser.getUser(mContext, callBack);
    }

    /**
     * Only redraws from ConfigPreferences; no request is made.
     */
    public void onEventMainThread(PubEvent.UpdateSuccess updateSuccess){
        setPersonalInfo();
    }

    MyHttpCallBack callBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                // Serializes data back to JSON text and parses it as UserModel. setUserInfo must
                // run before setPersonalInfo, because the redraw reads only ConfigPreferences.
                userModel = JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()), UserModel.class);
                ConfigPreferences.getInstance(mContext).setUserInfo(userModel);
                setPersonalInfo();
            } else {
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Only
     * what == 103 acts, re-fetching the user by the same path as LoginSuccess.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    DaUser.getUser(mContext, callBack);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets other code post messages to handler, for example what 103 to reload the user.
     */
    public Handler getHandler() {
        return handler;
    }
}
