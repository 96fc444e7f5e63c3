/*
 * Shows either a paged feed of posts (publisher, time, text, comment count, first image) or a
 * letter-indexed contact list, by swapping one of two layouts into a single container. replaceView
 * clears that container and adds the chosen layout; widgetClick then runs initWidget and initData
 * for the feed, or initContactsWidget and initContactsData for contacts, in that order. The feed
 * pages through DaFriends.getFriendMsgList, with page, isLoading and isLoadAll shared by loadData
 * and callBack. Contacts come from DaMember.getMyFriends via myHttpCallBack, get sort letters in
 * filledData and are narrowed by filterData as search text changes. EventBus events and handler
 * message 103 trigger reloads.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.MyContactsAdapter;
import com.galsavia.betbuser.model.adapter.TimeChildAdapter;
import com.galsavia.betbuser.model.data.ContactsModel;
import com.galsavia.betbuser.model.data.MsgCommentModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaFriends;
import com.galsavia.betbuser.model.http.DaMember;
import com.galsavia.betbuser.util.CharacterParser;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PinyinComparator;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.AddContactsActivity;
import com.galsavia.betbuser.view.activity.ContactTimeActivity;
import com.galsavia.betbuser.view.activity.ContactsMessageActivity;
import com.galsavia.betbuser.view.activity.ShareActivity;
import com.galsavia.betbuser.view.activity.TimeDetailActivity;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.SideBar;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

public class TimeFragement extends KJFragment{
    @BindView(id = R.id.refreshLv)
    private PullToRefreshListView refreshLv;

    @BindView(id=R.id.reportLayout,click = true)
    private RelativeLayout reportLayout;

    @BindView(id=R.id.contactLayoutTv,click = true)
    private TextView contactLayoutTv;

    @BindView(id=R.id.timeLayoutTv,click = true)
    private TextView timeLayoutTv;

    private ClearEditText searchEdit;

    private Button addBtn;

    private RelativeLayout messageLayout;

    private ListView listview;

    private TextView letterTv;

    private SideBar indexSb;

    private CharacterParser characterParser;
    /**
     * Replaced by a new list on each successful friends reply; filterData reads it as the
     * unfiltered source, so it must be filled before filtering can show anything.
     */
    private List<ContactsModel> contactsModelList=new ArrayList<>();
    private PinyinComparator pinyinComparator;

    private MyContactsAdapter contactsAdapter;

    private Context mContext;
    private QuickAdapter<MsgCommentModel> adapter;
    /**
     * One-based feed page number: loadData raises it, pull-to-refresh, the two EventBus handlers
     * and initData reset it to 1, and callBack lowers it again when a page after the first fails.
     */
    private int page;
    /**
     * Set from the size of the latest reply: fewer than 20 items means the last page has been
     * reached, which stops loadData from asking for more.
     */
    private boolean isLoadAll;
    /**
     * A page request is on its way; no further page is asked for until its reply.
     */
    private boolean isLoading;
    private View root;

    /**
     * Kept in the same order as the adapter's items so that a clicked row can be mapped back to
     * its model.
     */
    List<MsgCommentModel> msgCommentModels;
    private LinearLayout fragment_place;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mContext=getActivity();
        // Registered here and unregistered in onDestroyView. The two calls must stay paired so that
        // events are not delivered to a fragment whose view is gone.
        EventBus.getDefault().register(this);
        // fragment_place is taken out of a layout inflated with no parent; it is the container
        // whose only child replaceView keeps swapping.
        fragment_place = (LinearLayout) View.inflate(mContext, R.layout.fragment_time, null).findViewById(R.id.fragment_place);
        // root is the container returned by replaceView, not the inflated child, so later
        // findViewById calls on root search whichever layout is currently shown.
        root = replaceView(R.layout.activity_time);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getActivity();
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        // Looks the views up again in the given root, so that after replaceView swaps in a fresh
        // activity_time the fields and click listeners refer to the new views rather than the
        // discarded ones.
        reportLayout= (RelativeLayout) view.findViewById(R.id.reportLayout);
        reportLayout.setOnClickListener(this);
        contactLayoutTv= (TextView) view.findViewById(R.id.contactLayoutTv);
        contactLayoutTv.setOnClickListener(this);
        refreshLv= (PullToRefreshListView) view.findViewById(R.id.refreshLv);
    }
    protected void initContactsWidget(View v){
        // Binds the views that exist only in activity_contacts; calling this while the feed layout
        // is shown would find none of them.
        timeLayoutTv= (TextView) v.findViewById(R.id.timeLayoutTv);
        timeLayoutTv.setOnClickListener(this);
        listview = (ListView) v.findViewById(R.id.listview);
        indexSb = (SideBar) v.findViewById(R.id.indexSb);
        searchEdit = (ClearEditText) v.findViewById(R.id.searchEdit);
        letterTv = (TextView) v.findViewById(R.id.letterTv);

        addBtn = (Button) v.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);
        messageLayout = (RelativeLayout) v.findViewById(R.id.messageLayout);
        messageLayout.setOnClickListener(this);
        //设置右侧触摸监听
        indexSb.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if(contactsAdapter == null){
                    return;
                }
                // Asks the adapter for the first row whose section matches the touched letter,
                // e.g. touching "M" scrolls to the first contact sorted under M; -1 means no
                // contact has that letter, and the list is left where it is.
                int position = contactsAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    listview.setSelection(position);
                }

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, ContactTimeActivity.class);
                // The contact list has no header row, so the click position indexes the adapter
                // directly; the friend id is sent as the "userId" extra.
                intent.putExtra("userId", ((ContactsModel) contactsAdapter.getItem(i)).getfFirendid());
                SystemUtil.startActivity(mContext, intent);
            }
        });

        //根据输入框输入值的改变来过滤搜索
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
    @Override
    protected void initData() {
        super.initData();
        msgCommentModels=new ArrayList<>();
        // Adds the footer that shows loading, error, no-data or nothing, and starts it in the
        // loading state.
        refreshLv.withLoadMoreView();
        page = 1;
        isLoadAll = false;
        refreshLv.setLoadMoreViewTextLoading();
        adapter = new QuickAdapter<MsgCommentModel>(mContext, R.layout.adapter_time_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MsgCommentModel model) {
                // Binds one feed row; the comment count falls back to "(0)" when the comment list
                // is null or empty, e.g. three comments show "(3)".
                helper.setText(R.id.nickNameTv, model.getPublisherName())
                        .setText(R.id.timeTv, model.getStoreTime())
                        .setText(R.id.contentTv, model.getContent());
                if (model.getComments() != null && model.getComments().size() != 0) {
                    helper.setText(R.id.commentTv, "(" + model.getComments().size() + ")");
                } else {
                    helper.setText(R.id.commentTv, "(0)");
                }
                HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.headRv), model.getPublishImg(), R.mipmap.ic_head);

                //最右边显示图片和个数
                if (model.getAttachIds() != null && model.getAttachIds().size() != 0) {
                    helper.setVisible(R.id.picLayut, true);
                    helper.setText(R.id.picNumTv, model.getAttachIds().size() + "");
                    HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.picIv), model.getAttachIds().get(0).getAttachPath(), R.mipmap.ic_launcher);
                } else {
                    helper.setVisible(R.id.picLayut, false);
                }
                // A new child adapter is built on every bind, because rows are reused and must
                // show this model's comments, not those of the row's previous model.
                TimeChildAdapter childAdapter = new TimeChildAdapter((ListView) helper.getView(R.id.childLv), model.getComments());
                ((ListView) helper.getView(R.id.childLv)).setAdapter(childAdapter);
            }
        };
        refreshLv.setAdapter(adapter);

        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes callBack clear both the adapter and msgCommentModels
                // before adding the reply.
                page = 1;
                DaFriends.getFriendMsgList(mContext, page, callBack);
            }
        });

        refreshLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadData();
            }
        });
        refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list positions are one ahead of msgCommentModels, so position 1 opens model
                // 0, and position 0 is clamped to model 0 as well.
                MsgCommentModel model = msgCommentModels.get(i - 1 < 0 ? 0 : i-1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", model);
                Intent intent = new Intent(mContext, TimeDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
    protected void initContactsData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        indexSb.setTextView(letterTv);
        // Only starts the request; the list, adapter and side bar are filled later in
        // myHttpCallBack.
        DaMember.getMyFriends(mContext, myHttpCallBack);

    }
    public View replaceView(int id) {
        // Inflated without a parent, so the layout params for filling the container are given
        // explicitly when adding it.
        View childView = LayoutInflater.from(mContext).inflate(id, null);
        int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, MP);

        if (fragment_place != null) {
            fragment_place.removeAllViews();
        }
        fragment_place.addView(childView, lp);

        // Returns the container rather than the new child, so callers keep a handle that stays
        // valid across later swaps.
        return fragment_place;
    }
    @Override
    protected void widgetClick(View view) {
        super.widgetClick(view);
        // Clicks arriving too quickly after the previous one are ignored, so one tap cannot open
        // two activities or swap the layout twice.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.addBtn:
                    SystemUtil.startActivity(mContext, AddContactsActivity.class);
                    break;
                case R.id.timeLayoutTv:
                    // Returning to the feed rebuilds it from scratch: new views, a new adapter and
                    // list, and page reset to 1 by initData, so the request below fetches the
                    // first page.
                    root=replaceView(R.layout.activity_time);
                    initWidget(root);
                    initData();
                    DaFriends.getFriendMsgList(mContext, page, callBack);
                    break;
                case R.id.contactLayoutTv:
                    // The contacts views exist only after this inflation. initContactsWidget must run
                    // before initContactsData, which uses indexSb and letterTv.
                    root=replaceView(R.layout.activity_contacts);
                    initContactsWidget(root);
                    initContactsData();
                    break;
                case R.id.messageLayout:
                    SystemUtil.startActivity(mContext, ContactsMessageActivity.class);
                    break;
                case R.id.reportLayout:
                    SystemUtil.startActivity(mContext, ShareActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 好友动态列表
     * */
    MyHttpCallBack callBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            isLoading = false;
            if (entity.isSuccess()) {
                refreshLv.onRefreshComplete();
                // The entity is turned into JSON and parsed back only to read its "data" field as
                // a string, which is then parsed into models.
                JSONObject o = JSON.parseObject(JSON.toJSONString(entity));
                List<MsgCommentModel> models = JSONArray.parseArray(o.getString("data"), MsgCommentModel.class);
                // A full page is 20 items: a reply of 20 leaves loading open, while a reply of 7
                // marks everything as loaded and hides the footer below.
                isLoadAll = models.size() < 20;
                if (page == 1) {
                    // Both lists are cleared together on page 1 so that they stay index-aligned
                    // for the item click lookup.
                    adapter.clear();
                    msgCommentModels.clear();
                }
                if (isLoadAll) {
                    refreshLv.setLoadMoreViewGONE();
                }

                msgCommentModels.addAll(models);
                adapter.addAll(models);
                // Only when the whole feed is empty after adding does the footer switch to its
                // no-data text.
                if ( msgCommentModels.size() == 0) {
                    refreshLv.setLoadMoreViewTextNoData();
                }
            } else {
                // A failed next page is asked for again; page 1 stays, as 103 reloads this page.
                if (page > 1) page = page - 1;
                refreshLv.onRefreshComplete();
                refreshLv.setLoadMoreViewTextError();
            }
        }

        @Override
        public void fail() {
            // Clears the in-flight flag before anything else so that the next scroll to the bottom
            // can retry.
            isLoading = false;
            if (page > 1) page = page - 1;
            refreshLv.onRefreshComplete();
            refreshLv.setLoadMoreViewTextError();
        }
    };
    /*
     * 联系人
     * */
    MyHttpCallBack myHttpCallBack=new MyHttpCallBack() {
        @Override
        public void success(HttpEntity entity) {
            try{
                if (entity.isSuccess()) {
                    // Clears the previous list object; the line below then replaces the field with
                    // the new list built by filledData.
                    contactsModelList.clear();
                    JSONObject jsonObject=JSON.parseObject(JSON.toJSONString(entity));
                    contactsModelList=filledData(JSONArray.parseArray(jsonObject.getString("data"), ContactsModel.class));
                    // 根据a-z进行排序源数据
                    Collections.sort(contactsModelList, pinyinComparator);
                    // A new adapter is created on every successful reply, which also drops any
                    // search filter shown before.
                    contactsAdapter=new MyContactsAdapter(mContext,contactsModelList);
                    listview.setAdapter(contactsAdapter);
                    // The letter index is hidden when there are no contacts and shown again once
                    // there are.
                    if(contactsModelList==null||contactsModelList.size()==0){
                        //如果没有，隐藏右侧的首字母
                        indexSb.setVisibility(View.GONE);
                    }else {
                        indexSb.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A server-side failure shows the server's message; transport failures go to
                    // fail instead.
                    ViewUtil.showErrorToast(mContext, entity.getMessage());
                }
            }catch (Exception e){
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
     * Advances the page only while more data may remain and no page is on its way, so reaching the
     * last item after the final page sends no request. A failed request takes the page back.
     */
    private void loadData() {
        // Both flags must be false: isLoadAll stops requests after a short page, isLoading stops
        // duplicates while the last-item callback fires repeatedly.
        if (!isLoadAll && !isLoading) {
            isLoading = true;
            page = page + 1;
            DaFriends.getFriendMsgList(mContext, page, callBack);
        }

    }
    /**
     * 为ListView填充数据
     */
    private List<ContactsModel> filledData(List<ContactsModel> list) {
        // Builds copies rather than changing the parsed models, adding the sort letter each copy
        // needs; a null input gives an empty list.
        List<ContactsModel> mSortList = new ArrayList<>();

        if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                ContactsModel sortModel = new ContactsModel();
                sortModel.setNickName(list.get(i).getNickName());
                sortModel.setMobile(list.get(i).getMobile());
                sortModel.setfFirendid(list.get(i).getfFirendid());
                sortModel.setfFriendgroupsid(list.get(i).getfFriendgroupsid());
                sortModel.setfName(list.get(i).getfName());
                sortModel.setHeadPic(list.get(i).getHeadPic());
                sortModel.setMemberId(list.get(i).getMemberId());

                //汉字转换成拼音
                String pinyin = characterParser.getSelling(list.get(i).getNickName());
                // Takes the first letter of the nickname's pinyin in upper case, e.g. a pinyin of
                // "wang" gives "W".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    // Names whose first character does not become a letter A to Z are grouped
                    // under "#".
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
    private void filterData(String filterStr) {
        List<ContactsModel> filterDateList = new ArrayList<>();

        // An empty filter uses contactsModelList itself, not a copy, so the sort below also
        // reorders the source list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactsModelList;
        } else {
            filterDateList.clear();
            for (ContactsModel sortModel : contactsModelList) {
                String name = sortModel.getNickName();
                String phone = sortModel.getMobile();
                // A contact is kept when its nickname or phone contains the text, or when the
                // pinyin of either starts with it; e.g. typing "138" keeps every contact whose
                // phone contains 138.
                if (name.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr.toString())

                        ||
                        phone.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(phone).startsWith(filterStr.toString())

                        ) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Before the first friends reply there is no adapter, so typing then changes nothing on
        // screen.
        if(contactsAdapter!=null){
            contactsAdapter.updateListView(filterDateList);
        }

    }

    /**
     * After a login the feed is fetched again from page 1, which replaces whatever was shown.
     */
    public void onEventMainThread(PubEvent.LoginSuccess loginSuccess) {
        page = 1;
        DaFriends.getFriendMsgList(mContext, page, callBack);
    }
    /**
     * After a post is deleted the feed is reloaded from page 1 so the removed post disappears.
     */
    public void onEventMainThread(PubEvent.DeleteMsgSuccess deleteMsgSuccess) {
        page = 1;
        DaFriends.getFriendMsgList(mContext, page, callBack);
    }

    /*
    收到消息103时重新请求列表数据
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    // A listview is present in root only while the contacts layout is shown, so
                    // this picks which list to reload; the feed reload reuses the current page
                    // number.
                    if(root.findViewById(R.id.listview) != null){
                        DaMember.getMyFriends(mContext, myHttpCallBack);}
                    else {
                        DaFriends.getFriendMsgList(mContext, page, callBack);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Lets other code send message 103 to this fragment to reload the visible list.
     */
    public Handler getHandler() {
        return handler;
    }
}
