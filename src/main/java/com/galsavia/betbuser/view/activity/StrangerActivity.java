/*
 * Shows the profile of another user and lets the viewer send a friend request. initData reads the
 * numeric user id from the intent and requests the profile, and userInfoCallBack fills the header
 * views from the reply. A tap on the add button sends the friend request, whose reply goes to
 * addFriendCallBack. Both callbacks are fields created with the activity, so they exist before
 * initData issues the first request.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.UserModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.RoundImageView;

import org.kymjs.kjframe.ui.BindView;

public class StrangerActivity extends BaseSwipeBackActivity {
    @BindView(id = R.id.headIv)
    private RoundImageView headIv;
    @BindView(id = R.id.nameTv)
    private TextView nameTv;
    @BindView(id = R.id.sexIv)
    private ImageView sexIv;
    @BindView(id = R.id.levelTv)
    private TextView levelTv;
    @BindView(id = R.id.addressTv)
    private TextView addressTv;
    @BindView(id = R.id.signTv)
    private TextView signTv;

    @BindView(id = R.id.closeIv, click = true)
    private ImageView closeIv;
    @BindView(id = R.id.remarkLayout, click = true)
    private RelativeLayout remarkLayout;
    @BindView(id = R.id.addBtn, click = true)
    private Button addBtn;

    private Context mContext;

    /**
     * Kept as a string because both the profile request and the add-friend request take it in that
     * form.
     */
    private String userId;
    /**
     * Set only after a successful profile reply.
     */
    private UserModel userModel;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_stranger);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra defaults to 0, so the profile is requested for "0".
        userId = "" + getIntent().getIntExtra("userId", 0);

        DaFriends.getUser(userId, userInfoCallBack);
    }

    // 用户信息
    MyHttpCallBack userInfoCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            if (entity.isSuccess()) {
                // Round-trips the data through a JSON string to map it onto UserModel.
                userModel = JSONObject.parseObject(JSONObject.toJSONString(entity.getData()), UserModel.class);

                // Shows the default head image when loading the URL fails.
                HttpUtil.kjb.displayWithErrorBitmap(headIv, userModel.getHeadurl(), R.mipmap.ic_head);
                nameTv.setText(userModel.getNickname());
                // Sex "0" selects the male icon; every other value selects the female icon.
                sexIv.setImageResource(userModel.getSex().equals("0") ? R.mipmap.ic_sex_man : R.mipmap.ic_sex_woman);
                levelTv.setText(userModel.getViplevel());
                // Province and city are joined with no separator.
                addressTv.setText(userModel.getProvince() + userModel.getCity());
                signTv.setText(userModel.getSignature());
            } else {
                ViewUtil.showErrorToast(mContext, entity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    // 添加好友
    MyHttpCallBack addFriendCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            // The progress dialog is hidden before the outcome is checked, so it closes on both
            // success and server error.
            ViewUtil.hideshowProgressDialog();
            if (entity.isSuccess()) {
                ViewUtil.showToast(mContext, getString(R.string.addfriend_success));

                // Disabling and greying the button stops a second request for the same user.
                addBtn.setEnabled(false);
                addBtn.setBackgroundResource(R.drawable.btn_gray);
            } else {
                ViewUtil.showErrorToast(mContext, entity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Debounced so rapid taps neither close twice nor send duplicate requests.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeIv:
                    finish();
                    break;
                case R.id.addBtn:
                    DaMember.addFriend(mContext, userId, addFriendCallBack);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
