/*
 * Shows the user's friends in a list sorted by sort letter, with a side bar for jumping to a
 * letter and a search box for narrowing the list. initData requests the friends through
 * DaMember.getMyFriends. The reply callback tags each friend with a letter in filledData, sorts
 * the list with PinyinComparator, installs a new MyContactsAdapter and reapplies the current
 * search text. contactsModelList holds the full sorted list, and filterData hands the adapter
 * either that list or a filtered copy of it. Tapping a row opens ContactTimeActivity, and coming
 * back from ContactsMessageActivity with REQUEST_MESSAGE as the result code fetches the friends
 * again.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.config.ActivityResultHelper;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.MyContactsAdapter;
import com.galsavia.betbuser.model.data.ContactsModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.CharacterParser;
import com.galsavia.betbuser.util.PinyinComparator;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ContactsActivity extends BaseSwipeBackActivity {

    // 联系人列表
    @BindView(id = R.id.listview)
    private ListView listview;
    /**
     * Full friend list from the last successful reply, tagged and sorted. Each reload replaces it
     * with a new list object, so the adapter built over it has to be replaced too.
     */
    private List<ContactsModel> contactsModelList = new ArrayList<>();

    // 字母列表
    @BindView(id = R.id.indexSb, click = false)
    private SideBar indexSb;
    @BindView(id = R.id.letterTv)
    private TextView letterTv;

    // 汉字转换成拼音的类
    private CharacterParser characterParser;
    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    private MyContactsAdapter contactsAdapter;

    //搜索
    @BindView(id = R.id.searchEdit, click = false)
    private ClearEditText searchEdit;

    @BindView(click = true, id = R.id.messageLayout)
    private RelativeLayout messageLayout;

    @BindView(click = true, id = R.id.addBtn)
    private Button addBtn;

    private Context mContext;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_contacts);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        indexSb.setTextView(letterTv);
        // The request starts only after characterParser and pinyinComparator exist, because the
        // reply callback needs both of them to tag and sort the friends.
        DaMember.getMyFriends(mContext, myHttpCallBack);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        indexSb.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // contactsAdapter is only created once the friend list has loaded. Until then, as
                // for a result of -1 (no contact starts with that letter), the list does not move.
                int position = contactsAdapter == null ? -1 : contactsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.setSelection(position);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(mContext, ContactTimeActivity.class);
                // The friend id of the adapter's item at the tapped position is sent to
                // ContactTimeActivity as the "userId" extra.
                intent.putExtra("userId", ((ContactsModel) contactsAdapter.getItem(position)).getfFirendid());
                SystemUtil.startActivity(mContext, intent);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters from the full list again, so deleting characters widens the
                // result.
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

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks are acted on only when ViewUtil.isFastDoubleClick returns false.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.messageLayout:
                    // Opened for a result: after a friend is accepted, ContactsMessageActivity
                    // sets REQUEST_MESSAGE as its result code, and onActivityResult below turns
                    // that into a reload.
                    SystemUtil.startActivityForResult(this, ContactsMessageActivity.class, ActivityResultHelper.REQUEST_MESSAGE);
                    break;
                case R.id.addBtn:
                    SystemUtil.startActivity(mContext, AddContactsActivity.class);
                    break;
            }
        }
    }

    // 填充联系人信息
    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    contactsModelList.clear();
                    // The entity is serialized back to JSON and parsed again so that its "data"
                    // field can be read as a string and turned into ContactsModel objects.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    contactsModelList = filledData(JSONArray.parseArray(jsonObject.getString("data"), ContactsModel.class));
                    Collections.sort(contactsModelList, pinyinComparator);
                    // A new adapter is built because filledData returns a new list, and the old
                    // adapter still holds the previous list object.
                    contactsAdapter = new MyContactsAdapter(mContext, contactsModelList);
                    listview.setAdapter(contactsAdapter);
                    // Text typed while the list was loading filters it now.
                    filterData(searchEdit.getText().toString());
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                // Any failure while parsing or tagging ends up here and shows the same toast as a
                // network failure.
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * 为ListView填充数据
     */
    private List<ContactsModel> filledData(List<ContactsModel> list){
        // Returns a new list that holds the same model objects, each given a sort letter. A null
        // input gives an empty list.
        List<ContactsModel> mSortList = new ArrayList<ContactsModel>();
        if (list != null) {
            for(int i=0; i < list.size(); i++){
                // 保留原对象，以免丢失好友ID等字段
                ContactsModel sortModel = list.get(i);
                String pinyin = characterParser.getSelling(list.get(i).getNickName());
                // First character of the getSelling result for the nickname, upper-cased. A result
                // of "wang" gives "W", while one that starts with a digit or a symbol is not A to
                // Z and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if(sortString.matches("[A-Z]")){
                    sortModel.setSortLetters((sortString).toUpperCase());
                }else{
                    sortModel.setSortLetters("#");
                }

                mSortList.add(sortModel);
            }
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr){
        List<ContactsModel> filterDateList = new ArrayList<ContactsModel>();

        // With empty text, the full list itself goes to the adapter after being re-sorted in
        // place. Otherwise a new list keeps each friend whose nickname contains the text or whose
        // getSelling result starts with it, so typing "li" keeps a friend whose spelling begins
        // with "li".
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = contactsModelList;
        }else{
            filterDateList.clear();
            for(ContactsModel sortModel : contactsModelList){
                String name = sortModel.getNickName();
                if(name.indexOf(filterStr.toString())!=-1 ||
                        characterParser.getSelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Before the friend list has loaded there is no adapter yet; the reply filters it.
        if (contactsAdapter != null) {
            contactsAdapter.updateListView(filterDateList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch tests resultCode rather than requestCode, because ContactsMessageActivity
        // reports REQUEST_MESSAGE as its result code once a friend is accepted. Only then are the
        // friends fetched again; any other result, such as a plain close, leaves the list as it
        // is.
        switch (resultCode) {
            case ActivityResultHelper.REQUEST_MESSAGE:
                DaMember.getMyFriends(mContext, myHttpCallBack);
                break;
            default:
                break;
        }
    }
}
