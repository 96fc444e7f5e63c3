/*
 * Screen for finding and adding contacts. Pressing the keyboard's search action sends the typed
 * keyword to DaFriends.searchMember, unless it equals the user's own stored mobile number. The
 * callback then opens the found member either as a friend or as a stranger. The other rows open
 * the scan, nearby and import-contacts screens, and the close icon finishes the activity.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.FriendModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;

import org.kymjs.kjframe.ui.BindView;

/**
 * 添加联系人
 * 
 */
public class AddContactsActivity extends BaseSwipeBackActivity {
	private Context mContext;
	@BindView(id = R.id.scaningLayout, click = true)
	private LinearLayout scaningLayout;
	@BindView(id = R.id.nearLayout, click = true)
	private LinearLayout nearLayout;
	@BindView(id = R.id.othercontactLayout, click = true)
	private LinearLayout othercontactLayout;
	@BindView(id = R.id.closeIv, click = true)
	private ImageView closeIv;
	@BindView(id = R.id.searchEdit)
	private ClearEditText searchEdit;

	/**
	 * Every outcome first hides the progress dialog opened before the search. A null model shows a
	 * not-found toast, a server-side failure shows the server's message and a network failure
	 * shows a connection error.
	 */
	MyHttpCallBack callBack = new MyHttpCallBack() {

		@Override
		public void success(HttpEntity httpEntity) {
			ViewUtil.hideshowProgressDialog();
			if (httpEntity.isSuccess()) {
				FriendModel friendModel = JSONObject.parseObject(
						JSONObject.toJSONString(httpEntity.getData()),
						FriendModel.class);
				if (friendModel == null) {
					ViewUtil.showErrorToast(mContext,
							getString(R.string.searchmember_null));
				} else {
					Intent intent;
					// An isFriend value of 1 opens ContactTimeActivity, and any other value, for
					// example 0, opens StrangerActivity. Both receive the member id under the
					// "userId" extra.
					if (friendModel.getIsFriend() == 1) {
						intent = new Intent(mContext, ContactTimeActivity.class);
					} else {
						intent = new Intent(mContext, StrangerActivity.class);
					}
					intent.putExtra("userId", friendModel.getMemberId());
					SystemUtil.startActivity(mContext, intent);
				}
			} else {
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}

		}

		@Override
		public void fail() {
			ViewUtil.hideshowProgressDialog();
			ViewUtil.showConnectionErrorToast(mContext);

		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_addcontacts);
		this.mContext = AddContactsActivity.this;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action starts a search, and the keyboard is hidden
						// before the keyword is read.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							ViewUtil.hideKeyboard(searchEdit);
							String keyword = ViewUtil
									.getViewText(searchEdit);
							// If the keyword matches the user's own stored mobile, a tip is shown
							// and no request is sent.
							if(keyword.equals(ConfigPreferences.getInstance(mContext).getMobile())){
								ViewUtil.showMyToast(mContext, getString(R.string.searchmember_tips));
							}else{
								ViewUtil.showProgressDialog(mContext,
										getResources().getString(R.string.pd_search));
								DaFriends.searchMember(mContext, keyword,
										callBack);
							}
						}
						// The listener returns true for every editor action, including non-search
						// ones, so the default editor handling never runs.
						return true;
					}
				});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Rapid repeat taps are ignored, so one double tap cannot open the same screen twice.
		if (!ViewUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.closeIv:
					finish();
					break;
				case R.id.othercontactLayout:
					SystemUtil.startActivity(mContext,
							ImportContactsActivity.class);
					break;
				case R.id.scaningLayout:
					SystemUtil.startActivity(mContext, ScaningActivity.class);
					break;
				case R.id.nearLayout:
					SystemUtil.startActivity(mContext, NearbyActivity.class);
					break;
				default:
					break;
			}
		}
	}
}
