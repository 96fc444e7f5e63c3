/*
 * Shows the phone contacts the server returns as possible friends and filters them by name.
 * initData registers this screen with ContactsHelper, starts the contacts load, reads the stored
 * contacts through DBUtil and uploads them with DaMember.getMemberContactList. The reply is parsed
 * into PhoneMemberModel items; every item is kept in phoneMemberModels and the shown ones in
 * searchList, which the adapter holds. Typing in the search box refills searchList from the full
 * list, a handler message loads contact photos once the list is set, and tapping phoneLayout shows
 * or hides the list.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.contact.util.ContactsHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.db.DBUtil;
import com.galsavia.betbuser.model.adapter.PhoneContactAdapter;
import com.galsavia.betbuser.model.data.PhoneMemberModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ImportContactsActivity extends BaseSwipeBackActivity implements ContactsHelper.OnContactsLoad {
    /**
     * Contacts read from the local database; an empty read here makes onContactsLoadSuccess read
     * and upload again.
     */
    private List<PhoneMemberModel> mBaseContacts = new ArrayList<>();
    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;
    @BindView(id = R.id.listview)
    private ListViewForScrollView listview;

    @BindView(id = R.id.searchEdit)
    private ClearEditText searchEdit;
    @BindView(id = R.id.dotView)
    private View dotView;
    @BindView(id = R.id.loadingPb)
    private ProgressBar loadingPb;
    @BindView(click = true, id = R.id.phoneLayout)
    private LinearLayout phoneLayout;
    @BindView(click = true, id = R.id.weixinLayout)
    private LinearLayout weixinLayout;
    @BindView(click = true, id = R.id.qqLayout)
    private LinearLayout qqLayout;
    private Context mContext;
    private PhoneContactAdapter phoneContactAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_importcontacts);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        // 获取手机通讯录
        ContactsHelper.getInstance().setOnContactsLoad(this);

        ContactsHelper.getInstance().startLoadContacts();
        // The database is read right after the load starts, so it may still be empty;
        // onContactsLoadSuccess handles that case.
        mBaseContacts = DBUtil.getLocalContacts(mContext);
        //上传通讯录
        DaMember.getMemberContactList(mContext, mBaseContacts, callBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // 搜索框的文字变化监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change to the text, including a cleared box, which brings back
                // the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The contacts helper forgets this screen, so its load results reach no closed one.
        ContactsHelper.getInstance().stopLoadContacts();
        super.onDestroy();
    }

    /**
     * searchList is the list handed to the adapter and filterData changes it in place;
     * phoneMemberModels holds every contact the server returned and is never shown directly.
     */
    List<PhoneMemberModel> searchList = new ArrayList<PhoneMemberModel>();
    List<PhoneMemberModel> phoneMemberModels = new ArrayList<PhoneMemberModel>();

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {

        searchList.clear();
        if (TextUtils.isEmpty(filterStr)) {
            searchList.addAll(phoneMemberModels);
        } else {
            for (PhoneMemberModel phoneMemberModel : phoneMemberModels) {
                String name = phoneMemberModel.getContactName();
                // Case-sensitive substring match on the contact name: with the filter "an", "Dan"
                // matches at index 1 but "Ann" does not.
                if (name.indexOf(filterStr.toString()) != -1
                        || name.startsWith(filterStr.toString())) {
                    searchList.add(phoneMemberModel);
                }
            }
        }

        // 联系人列表加载完成前还没有适配器
        if (phoneContactAdapter != null) {
            phoneContactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (ViewUtil.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.closeIv:
                finish();
                break;
            case R.id.phoneLayout:
                // Handled by message 1 of the handler, which switches the list between visible and
                // gone.
                handler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there and may change
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listview.getVisibility() == View.VISIBLE) {
                        listview.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.VISIBLE);
                    }

                    break;
                case 2:
                    // Message 2 is sent only after the adapter is set: it fills in photos for the
                    // shown items, refreshes the list and swaps the progress bar for dotView.
                    DBUtil.setContactPhoto(mContext, searchList);
                    phoneContactAdapter.notifyDataSetChanged();
                    loadingPb.setVisibility(View.GONE);
                    dotView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onContactsLoadStart() {

    }

    @Override
    public void onContactsLoadSuccess() {
        // Uploads again only when the first read found nothing, so a non-empty first read is not
        // sent twice.
        if (mBaseContacts.size() == 0) {
            mBaseContacts = DBUtil.getLocalContacts(mContext);
            //上传通讯录
            DaMember.getMemberContactList(mContext, mBaseContacts, callBack);
        }
    }

    @Override
    public void onContactsLoadFailed() {

    }


    MyHttpCallBack callBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                // The entity is turned into JSON and parsed back so that its data field can be
                // read as a string and then parsed as a list of PhoneMemberModel.
                JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                // searchList is replaced here, and this new list is the one given to the adapter
                // below, so later calls to filterData change what the adapter shows.
                searchList = JSONArray.parseArray(jsonObject.getString("data"), PhoneMemberModel.class);
                phoneMemberModels.addAll(searchList);
                phoneContactAdapter = new PhoneContactAdapter(mContext, listview, searchList, addFriendCallBack);
                listview.setAdapter(phoneContactAdapter);
                //加载头像
                handler.sendEmptyMessage(2);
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
     * Given to the adapter; each reply is only reported as a toast, either the success text or the
     * server's message.
     */
    MyHttpCallBack addFriendCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            ViewUtil.hideshowProgressDialog();
            if (httpEntity.isSuccess()) {
                ViewUtil.showToast(mContext, getString(R.string.addfriend_success));
            } else {
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };


}
