/*
 * Signs a user in by phone, either with a verification code ("easylogin") or with a password
 * ("accountlogin"), the mode being held in action. setRootView picks the layout from action. A
 * mode switch swaps the layout and reruns initWidget so every view field points into the new
 * layout, carrying the typed phone across. The login button checks the two fields and calls
 * DaUser; loginCallBack saves the token, user id and account, sets the push alias, posts a login
 * event and closes. The code button requests a verification code, and on success veryCallBack
 * starts the TimeCount countdown that locks the button for sixty seconds.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.internal.StringMap;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaUser;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.MainActivity;
import com.galsavia.betbuser.view.widget.ClearEditText;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * Activity登入
 *
 */
public class LoginActivity extends KJActivity {
    @BindView(click = true, id = R.id.forgetpsdTv)
    private TextView forgetpsdTv;
    @BindView(click = true, id = R.id.registerTv)
    private TextView registerTv;
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;
    @BindView(click = true, id = R.id.loginBtn)
    private Button loginBtn;

    @BindView(click = true, id = R.id.easyLoginTv)
    private TextView easyLoginTv;

    @BindView(click = true, id = R.id.accountLoginTv)
    private TextView accountLoginTv;
    @BindView(click = true, id = R.id.verycodeBtn)
    private Button verycodeBtn;

    @BindView(id = R.id.phoneEdit)
    private ClearEditText phoneEdit;

    @BindView(id = R.id.verycodeEdit)
    private ClearEditText verycodeEdit;


    /**
     * Set to this activity in setRootView and used for toasts, preferences and callbacks.
     */
    private Context mContext;

    /**
     * Created in initData and cancelled in onDestroy, so it must exist before the activity is
     * destroyed.
     */
    private TimeCount time;
    /**
     * phoneStr is first filled from the saved mobile and reread from the phone field on each login
     * or code click; loginCallBack uses whatever it holds when the reply arrives, for both the
     * alias and the stored account. psdStr holds the password or the code, depending on the mode.
     */
    private String phoneStr,psdStr;
    //60秒倒计时
    private final long MILLIS_IN_FUTURE = 60000;
    //间隔时间(1秒)
    private final long COUNTDOWN_INTERVAL = 1000;

    //动作
    private String action="easylogin";//easylogin：快速登录，accountlogin：账号登录

    /**
     * action is "easylogin" when the activity is created, so the screen opens in quick-login mode;
     * later mode switches call setContentView themselves.
     */
    @Override
    public void setRootView() {
        if(action.equals("easylogin")){
            setContentView(R.layout.activity_easylogin);
        }else{
            setContentView(R.layout.activity_accountlogin);
        }

        mContext = this;
    }
    /**
     * The launching intent's action, which may be null; loginCallBack checks it to decide whether
     * to start MainActivity after login.
     */
    private String activityAction;

    @Override
    public void initData() {
        super.initData();
        activityAction = getIntent().getAction();
        // Sixty-second countdown that ticks once a second; only veryCallBack starts it.
        time = new TimeCount(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
    }

    /**
     * Finds every view by id and wires its click listener. This runs again after each layout swap,
     * because fields found in the old layout would otherwise point at views no longer shown.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        // Only the current mode's extra control is looked up: the code button in quick mode, the
        // forgot-password link in account mode.
        if(action.equals("easylogin")){
            verycodeBtn = (Button) findViewById(R.id.verycodeBtn);
            verycodeBtn.setOnClickListener(this);
        }else{
            forgetpsdTv = (TextView) findViewById(R.id.forgetpsdTv);
            forgetpsdTv.setOnClickListener(this);
        }

        accountLoginTv = (TextView) findViewById(R.id.accountLoginTv);
        easyLoginTv = (TextView) findViewById(R.id.easyLoginTv);
        accountLoginTv.setOnClickListener(this);
        easyLoginTv.setOnClickListener(this);

        phoneEdit = (ClearEditText) findViewById(R.id.phoneEdit);
        verycodeEdit = (ClearEditText) findViewById(R.id.verycodeEdit);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        registerTv = (TextView) findViewById(R.id.registerTv);
        registerTv.setOnClickListener(this);

        closeIv = (ImageView) findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);

        // Prefills the phone from saved preferences; callers that swap layouts then overwrite it
        // with the text that was typed.
        phoneStr = ConfigPreferences.getInstance(mContext).getMobile();
        if (!TextUtils.isEmpty(phoneStr)) {
            phoneEdit.setText(phoneStr);
        }

    }

    /**
     * Dispatches on the view id; tapping the switch for the mode already shown does nothing.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.easyLoginTv://快速登录
                if(action.equals("accountlogin")){
                    // The phone text is read before setContentView replaces the field, then
                    // restored after initWidget rebinds it.
                    String phone = ViewUtil.getViewText(phoneEdit);
                    action = "easylogin";
                    setContentView(R.layout.activity_easylogin);
                    initWidget();
                    phoneEdit.setText(phone);
                }
                break;
            case R.id.accountLoginTv://账号登录

                if(action.equals("easylogin")){
                    String phone = ViewUtil.getViewText(phoneEdit);
                    action = "accountlogin";
                    setContentView(R.layout.activity_accountlogin);
                    initWidget();
                    phoneEdit.setText(phone);
                }
                break;
            case R.id.closeIv:
                finish();
                break;
            case R.id.loginBtn:
                // The same second field is the password in account mode and the verification code
                // in quick mode, so the empty checks show mode-specific messages.
                phoneStr = ViewUtil.getViewText(phoneEdit);
                psdStr = ViewUtil.getViewText(verycodeEdit);
                if(action.equals("accountlogin")){
                    if (TextUtils.isEmpty(phoneStr)) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_login1));
                    } else if (TextUtils.isEmpty(psdStr)) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_login4));
                    } else {
                        ViewUtil.hideKeyboard(phoneEdit);
                        // Password login; loginCallBack handles the replies of both modes.
                        DaUser.login(phoneStr, psdStr, loginCallBack);
                    }
                }else{
                    if (TextUtils.isEmpty(phoneStr)) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_login2));
                    } else if (TextUtils.isEmpty(psdStr)) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_login3));
                    } else {
                        ViewUtil.hideKeyboard(phoneEdit);
                        DaUser.qucikLogin(phoneStr, psdStr, loginCallBack);
                    }
                }

                break;
            case R.id.forgetpsdTv://忘记密码
                // The password-recovery and register screens both use REQUEST_REGISTER, so
                // onActivityResult treats their results alike.
                SystemUtil.startActivityForResult(this, GetPsdActivity.class, ActivityResultHelper.REQUEST_REGISTER);
                break;
            case R.id.registerTv://注册
                SystemUtil.startActivityForResult(this, RegisterActivity.class, ActivityResultHelper.REQUEST_REGISTER);
                break;
            case R.id.verycodeBtn:
                phoneStr = ViewUtil.getViewText(phoneEdit);
                // The phone is checked before any request. The progress dialog stays up until
                // veryCallBack hides it, on success or on failure.
                if (!StringUtil.isPhone(phoneStr)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.phone_error));
                } else {
                    ViewUtil.showProgressDialog(mContext, getResources().getString(R.string.pd_sending));
                    DaUser.getVerifyCode(ViewUtil.getViewText(phoneEdit), veryCallBack);
                }
                break;
        }
    }

    /**
     * Acts only when the result code equals the request code. A REQUEST_REGISTER result while in
     * quick mode switches to account login and fills in the mobile saved in preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {
            switch (resultCode) {
                case ActivityResultHelper.REQUEST_REGISTER:
                    if(action.equals("easylogin")){
                        action = "accountlogin";
                        setContentView(R.layout.activity_accountlogin);
                        initWidget();
                        phoneEdit.setText(ConfigPreferences.getInstance(mContext).getMobile());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The resend countdown stops with the screen, so it touches no views of a closed one.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Drives the resend label on verycodeBtn. Each tick keeps the button unclickable and shows the
     * whole seconds left; onFinish restores the resend text and makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verycodeBtn.setText(getString(R.string.textview_resend));
            verycodeBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            verycodeBtn.setClickable(false);
            // Integer division drops the fraction: 45300 ms remaining shows 45.
            verycodeBtn.setText(String.format(getString(R.string.textview_resendinsecond), (millisUntilFinished / 1000) + ""));
        }
    }
    //登录回调
    MyHttpCallBack loginCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                // The reply data is read as a Gson StringMap with string values under "token" and
                // "userId".
                StringMap<String> dataMap = (StringMap<String>) httpEntity.getData();
                String token = dataMap.get("token");
                String userId = dataMap.get("userId");

                // Registers the phone used for this login as the push alias; the result goes to
                // tagAliasCallback.
                JPushInterface.setAlias(mContext, phoneStr, tagAliasCallback);
                ConfigPreferences.getInstance(mContext).setToken(token);
                ConfigPreferences.getInstance(mContext).setUserId(userId);
                ConfigPreferences.getInstance(mContext).setAccount(phoneStr);
                // Other screens learn of the login through this EventBus event before this one
                // closes.
                EventBus.getDefault().post(new PubEvent.LoginSuccess());
                finish();
                // The intent action is compared with the decimal text of FLAG_ACTIVITY_NEW_TASK;
                // only a launch marked that way opens MainActivity after login. A null action
                // never matches.
                if((Intent.FLAG_ACTIVITY_NEW_TASK+"").equals(activityAction)){
                    SystemUtil.startActivity(mContext,MainActivity.class);
                }
            } else {
                // Server-side failures show the server's message and leave the screen open for
                // another try.
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }

        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
    //获取验证码回调
    MyHttpCallBack veryCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                //发送成功
                verycodeBtn.setClickable(false);
                // The button is locked at once on the line above; the countdown then keeps it
                // locked and unlocks it after sixty seconds.
                time.start();

                verycodeEdit.requestFocus();
                // The keyboard is shown 800 ms later on the Timer's own thread, after focus has
                // moved to the code field.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ViewUtil.showKeyboard(verycodeEdit);
                        // One shot: the Timer's thread ends with it.
                        timer.cancel();
                    }
                }, 800);
            }else{
                ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
            // Also hides the dialog shown by the code request, so a network failure does not leave
            // it on screen.
            ViewUtil.hideshowProgressDialog();
        }
    };

    /**
     * Receives the alias result; its body does nothing with it.
     */
    TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {

        }
    };
}
