/*
 * Resets a forgotten password in two stages on one screen. The code button checks the phone number
 * and asks the server to send a verification code; on success a 60-second TimeCount locks the
 * button and shows the seconds left. While psdLayout is hidden, commit sends the typed code to
 * DaUser.getPsd, and when the server accepts it checkCallBack stores the code in the field
 * verycode, locks the phone and code fields and reveals the password fields. A second commit
 * checks the two passwords, sends them with the stored code, and on success saves the phone as the
 * account and closes the screen.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * 找回密码
 *
 */
public class GetPsdActivity extends BaseSwipeBackActivity {
    private Context mContext;


    /**
     * Resend countdown, created in initData and cancelled in onDestroy; it is started only after
     * the server confirms that a code was sent.
     */
    private TimeCount time;
    @BindView(id = R.id.phoneEdit)
    private ClearEditText phoneEdit;
    @BindView(id = R.id.verycodeEdit)
    private ClearEditText verycodeEdit;

    @BindView(id = R.id.psdEdit1)
    private ClearEditText psdEdit1;

    @BindView(id = R.id.psdEdit2)
    private ClearEditText psdEdit2;

    /**
     * phone is read again on each click; verycode is filled only by checkCallBack after the server
     * accepts the code, and is the value the password stage sends.
     */
    private String phone, verycode, psd;

    @BindView(id = R.id.psdLayout)
    private LinearLayout psdLayout;

    @BindView(click = true, id = R.id.verycodeBtn)
    private Button verycodeBtn;
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;
    @BindView(click = true, id = R.id.commitBtn)
    private Button commitBtn;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_getpsd);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // Uses the 60000 ms span and 1000 ms tick declared below; those fields are set when the
        // object is built, so they already hold their values here.
        time = new TimeCount(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
    }

    @Override
    public void initWidget() {
        super.initWidget();

    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks that follow the previous one too closely are dropped, so a quick double tap
        // cannot send two requests.
        if (ViewUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.closeIv:
            case R.id.imgBack:
                finish();
                break;
            case R.id.verycodeBtn:// 验证码

                phone = ViewUtil.getViewText(phoneEdit);
                // The phone is checked before anything is sent; an invalid number only shows a
                // toast and no dialog is opened.
                if (!StringUtil.isPhone(phone)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.phone_error));
                    return;
                } else {
                    ViewUtil.showProgressDialog(mContext, getResources().getString(R.string.pd_sending));
                    DaUser.getPsdVerifyCode(phone, veryCallBack);
                }

                break;

            case R.id.commitBtn:// 提交
                phone = ViewUtil.getViewText(phoneEdit);
                if (!StringUtil.isPhone(phone)) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.phone_error));
                    return;
                }

                // The visibility of psdLayout marks the stage: hidden means the code still has to
                // be checked, visible means it was accepted and a new password is being set.
                if (psdLayout.getVisibility() == View.GONE) {// 验证验证码
                    // This local hides the field of the same name; the field is filled only once
                    // checkCallBack sees a successful reply.
                    String verycode = ViewUtil.getViewText(verycodeEdit);
                    if (verycode.equals("")) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.verycode_error));
                        return;
                    }

                    DaUser.getPsd(phone, verycode, checkCallBack);
                } else {//设置密码
                    String psd1 = ViewUtil.getViewText(psdEdit1);
                    String psd2 = ViewUtil.getViewText(psdEdit2);

                    // StringUtil.isPassword decides what counts as a legal password; the match
                    // against the second field is checked only after that.
                    if (!StringUtil.isPassword(psd1)) {
                        ViewUtil.showErrorToast(mContext, getString(R.string.input_legalpsd));
                        return;
                    }

                    if (!psd1.equals(psd2)) {// 密码不一致
                        ViewUtil.showErrorToast(mContext, getString(R.string.psdrepeat_tipss));
                        return;
                    }

                    psd = psd1;
                    // Sends the code saved by checkCallBack rather than what is in the code field
                    // now, which was made unfocusable in the first stage.
                    DaUser.getPsd(phone, psd, verycode, getPsdCallBack);
                }

                break;
        }
    }


    MyHttpCallBack veryCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                // The button is locked before the countdown starts, so it cannot be pressed again
                // before the first tick.
                verycodeBtn.setClickable(false);
                time.start();
                verycodeEdit.requestFocus();
                // The keyboard is shown after an 800 ms delay on a Timer thread, once focus has
                // moved to the code field; the task cancels its own Timer so that thread ends.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        ViewUtil.showKeyboard(verycodeEdit);
                        // One shot: the Timer's thread ends with it.
                        timer.cancel();
                    }
                }, 800);
            } else {
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.hideshowProgressDialog();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };


    MyHttpCallBack checkCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                // The accepted code is kept for the password stage, and taking focus away from the
                // phone and code fields stops them from being edited after the check.
                verycode = ViewUtil.getViewText(verycodeEdit);
                phoneEdit.setFocusable(false);
                phoneEdit.setFocusableInTouchMode(false);
                verycodeEdit.setFocusable(false);
                verycodeEdit.setFocusableInTouchMode(false);
                psdLayout.setVisibility(View.VISIBLE);
                psdEdit1.requestFocus();

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        ViewUtil.showKeyboard(psdEdit1);
                        // One shot: the Timer's thread ends with it.
                        timer.cancel();
                    }
                }, 800);

            } else {
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    MyHttpCallBack getPsdCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                // The phone number is remembered as the saved account before the screen closes.
                ConfigPreferences.getInstance(mContext).setAccount(phone);
                ViewUtil.showToast(mContext, getString(R.string.reset_success));
                // Passes ActivityResultHelper.REQUEST_REGISTER as the result code, with an empty
                // Intent, to the calling screen.
                setResult(ActivityResultHelper.REQUEST_REGISTER, new Intent());
                GetPsdActivity.this.finish();
            } else {
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * 获取验证码倒计时
     */

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the 60 seconds are up the button shows the resend text and can be pressed
            // again.
            verycodeBtn.setText(getString(R.string.textview_resend));
            verycodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verycodeBtn.setClickable(false);
            // Shows whole seconds left by integer division: a tick at 59400 ms shows 59, one at
            // 999 ms shows 0. The button is also made unclickable again on every tick.
            verycodeBtn.setText(String.format(getString(R.string.textview_resendinsecond), (millisUntilFinished / 1000) + ""));
        }
    }

    private final long MILLIS_IN_FUTURE = 60000L;
    private final long COUNTDOWN_INTERVAL = 1000L;

    @Override
    protected void onDestroy() {
        // The resend countdown stops with the screen, so it touches no views of a closed one.
        time.cancel();
        super.onDestroy();
    }
}
