/*
 * Lists contact requests fetched with DaMember.getContactMessage and filters them by login name as
 * the user types. contactMessageModels keeps the full reply, while searchList is the list the
 * ContactMessageAdapter was given. filterData clears and refills searchList in place and then
 * notifies the adapter, so searchList must stay the same object for as long as that adapter is in
 * use. The adapter is also handed acceptFriendcallBack; on a successful reply it fetches the
 * requests again and sets REQUEST_MESSAGE as the result code, which makes ContactsActivity reload
 * its friends.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.ContactMessageAdapter;
import com.galsavia.betbuser.model.data.ContactMessageModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ContactsMessageActivity extends BaseSwipeBackActivity {

    @BindView(id = R.id.listview)
    private ListView listview;
    /**
     * Full copy of the last reply; every filter pass starts from this list.
     */
    private List<ContactMessageModel> contactMessageModels = new ArrayList<>();
    /**
     * The list the adapter shows. filterData refills it in place, and only a new reply replaces
     * it, together with a new adapter.
     */
    private List<ContactMessageModel> searchList = new ArrayList<>();
    private ContactMessageAdapter contactMessageAdapter;

    //搜索
    @BindView(id = R.id.searchEdit, click = false)
    private ClearEditText searchEdit;

    @BindView(click = true, id = R.id.closeIv)
    private ImageView closeIv;

    private Context mContext;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_contactsmessage);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        DaMember.getContactMessage(mContext, callBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit runs the filter again against the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 为列表回调方法赋值
     */
    MyHttpCallBack callBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                // The entity is turned back into JSON so that its "data" field can be parsed into
                // ContactMessageModel objects.
                JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                searchList = JSONArray.parseArray(jsonObject.getString("data"), ContactMessageModel.class);
                // The full copy is refreshed before the adapter is built over searchList, so later
                // filtering has every entry to draw from.
                contactMessageModels.clear();
                contactMessageModels.addAll(searchList);
                contactMessageAdapter = new ContactMessageAdapter(mContext, listview,searchList, acceptFriendcallBack);
                listview.setAdapter(contactMessageAdapter);
                // Text typed while the list was loading filters it now.
                filterData(searchEdit.getText().toString());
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
     * 同意添加好友回调方法
     */
    MyHttpCallBack acceptFriendcallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                // Fetches the requests again; the reply builds a new adapter from the fresh data.
                DaMember.getContactMessage(mContext, callBack);
                ViewUtil.showToast(mContext.getString(R.string.acceptfriend_success));
                // REQUEST_MESSAGE travels as the result code, and ContactsActivity switches on
                // that code to fetch its friends again.
                setResult(ActivityResultHelper.REQUEST_MESSAGE, new Intent());
            } else {
                ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    private void filterData(String filterStr){
        // searchList is cleared first because the adapter reads this same object. Empty text
        // restores every entry, and any other text keeps the entries whose login name contains it,
        // so "ab" keeps "cabin".
        searchList.clear();
        if(TextUtils.isEmpty(filterStr)){
            searchList.addAll(contactMessageModels);
        }else{
            for(ContactMessageModel contactMessageModel : contactMessageModels){
                String name = contactMessageModel.getLoginName();
                if(name.indexOf(filterStr.toString())!=-1 ||
                        name.startsWith(filterStr.toString())){
                    searchList.add(contactMessageModel);
                }
            }
        }
        // Before the list has loaded there is no adapter yet; the reply filters it.
        if (contactMessageAdapter != null) {
            contactMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeIv:
                    finish();
                    break;
            }
        }
    }
}
