/*
 * Registers a new account with a phone number, a texted code and a password. Tapping send
 * validates the phone, shows a progress dialog and requests a code. On success veryCallBack locks
 * the button and starts a 60 second TimeCount that counts down on it and unlocks it at the end.
 * Tapping register checks the phone, code, password and agreement box in that order before calling
 * DaUser.register. registerCallBack then saves the phone and the returned token to
 * ConfigPreferences and finishes with REQUEST_REGISTER.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaUser;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseSwipeBackActivity{

    /**关闭按钮*/
    @BindView(click = true,id = R.id.closeIv)
    private ImageView closeIv;
    /**发送验证码*/
    @BindView(click = true,id = R.id.verycodeBtn)
    private Button verycodeBtn;
    /**注册按钮*/
    @BindView(click = true,id = R.id.registerBtn)
    private Button registerBtn;
    /**手机号*/
    @BindView(id = R.id.phoneEdit)
    private ClearEditText phoneEdit;
    /**验证码*/
    @BindView(id = R.id.verycodeEdit)
    private ClearEditText verycodeEdit;
    /**密码*/
    @BindView(id = R.id.psdEdit)
    private ClearEditText psdEdit;
    /**是否同意协议*/
    @BindView(id = R.id.checBox)
    private CheckBox checBox;
    /**协议文本*/
    @BindView(click = true,id = R.id.greementTv)
    private TextView greementTv;
    /**
     * phone is kept in a field so registerCallBack can save it as the account when the response
     * arrives.
     */
    private String phone;
    private String psdStr;

    /**
     * One countdown is reused for every code request: it is created in initData, started on a
     * successful send and cancelled in onDestroy.
     */
    private TimeCount time;

    private Context mContext;
    /** 总时长60秒 */
    private final long MILLIS_IN_FUTURE = 60 * 1000;
    /** 计时间隔1秒 */
    private final long COUNTDOWN_INTERVAL = 1 * 1000;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_register);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        time = new TimeCount(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        greementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Rapid repeat taps are ignored before any button is handled.
        if(ViewUtil.isFastDoubleClick()){
            return;
        }

        switch (v.getId()){
            case R.id.closeIv:
                finish();
                break;
            // 发送验证码
            case R.id.verycodeBtn:
                phone = ViewUtil.getViewText(phoneEdit);
                // The phone must pass StringUtil.isPhone before a code is requested; otherwise an
                // error toast shows and no request is sent.
                if (!StringUtil.isPhone(phone)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.phone_error));
                    return;
                }

                ViewUtil.showProgressDialog(mContext, getResources().getString(R.string.pd_sending));
                DaUser.getRegisterVerifyCode(ViewUtil.getViewText(phoneEdit), veryCallBack);

                break;
            case R.id.registerBtn:
                phone = ViewUtil.getViewText(phoneEdit);
                if (!StringUtil.isPhone(phone)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.phone_error));
                    return;
                }

                String verycode = ViewUtil.getViewText(verycodeEdit);
                // Only an empty code is rejected here; any other text is sent with the register
                // request.
                if(verycode.equals("")){
                    ViewUtil.showErrorToast(mContext, getString(R.string.verycode_error));
                    return;
                }

                psdStr = ViewUtil.getViewText(psdEdit);
                if (!StringUtil.isPassword(psdStr)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.input_legalpsd));
                    return;
                }

                // The request is sent only when the agreement box is ticked; each check above
                // returns early, so at most one error toast shows per tap.
                if(checBox.isChecked()){
                    DaUser.register(phone, psdStr, verycode,registerCallBack);
                }else{
                    ViewUtil.showErrorToast(mContext, getString(R.string.checkbox_error));
                }

                break;
        }
    }

    MyHttpCallBack veryCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if(httpEntity.isSuccess()){
                // The button is disabled at once and stays so through the TimeCount ticks until
                // onFinish, so no second code can be requested for 60 seconds.
                verycodeBtn.setClickable(false);
                time.start();

                verycodeEdit.requestFocus();

                // The keyboard opens for the code field 800 ms after the focus request, scheduled
                // on a Timer rather than straight away.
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
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.hideshowProgressDialog();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    MyHttpCallBack registerCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();

            if (httpEntity.isSuccess()) {
                // The data is cast to Gson's StringMap, and its token entry is saved together with
                // the phone field as the account.
                StringMap stringMap = (StringMap) httpEntity.getData();
                String token = (String) stringMap.get("token");
                ConfigPreferences.getInstance(mContext).setAccount(phone);
                ConfigPreferences.getInstance(mContext).setToken(token);
                ViewUtil.showToast(mContext, getString(R.string.register_success));
                // REQUEST_REGISTER is returned as the result code so the caller can tell that
                // registration succeeded.
                setResult(ActivityResultHelper.REQUEST_REGISTER,new Intent());
                finish();
            }else{
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * 继承 CountDownTimer 防止重复点击
     * 重写 父类的方法 onTick() 、 onFinish()
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            // Resets the label to the resend text and re-enables the button for another request.
            verycodeBtn.setText(getString(R.string.textview_resend));
            verycodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick reapplies the lock and shows whole seconds left: a millisUntilFinished of
            // 59500 gives 59500 / 1000 = 59 in the label.
            verycodeBtn.setClickable(false);
            verycodeBtn.setText(String.format(getString(R.string.textview_resendinsecond), millisUntilFinished / 1000 + ""));
        }
    }

    @Override
    protected void onDestroy() {
        // The resend countdown stops with the screen, so it touches no views of a closed one.
        time.cancel();
        super.onDestroy();
    }
}
