/*
 * A screen fragment that lets a signed-in user either reserve a table for a chosen time (shopType
 * 0) or take a queue number (any other shopType), and then cancel that booking. The shopType and
 * shopId arguments pick the layout and which DaShop requests are made. A click on the button
 * checks login, party size and date, then starts a request; each callback writes the server's
 * answer into the shared BookSeatsModel, updates siteTv and swaps the button label. The button
 * label is itself the state that decides whether the next click books or cancels. Static fields
 * let getSeatModel hand the booking and its contact fields to other code, and EventBus events
 * report the outcome.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.internal.StringMap;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.SiteInfoAdapter;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.SiteInfoModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.MyTimeSelector;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Static so the static getSeatModel can read them; they always point at the views of the most
     * recently created instance.
     */
    private static ClearEditText numEdit, nameEdit, phoneEdit, remarkEdit;
    private Button takenumberBtn;
    private LinearLayout timeLayout;
    private static RadioButton manRadio, womanRadio;
    private TextView siteTv, timeTv;
    private ListView listView;
    private ScrollView myScrollView;
    private List<SiteInfoModel> siteInfoModels;
    private SiteInfoAdapter siteInfoAdapter;
    private int shopType, shopId;

    private Context mContext;
    /**
     * Replaced on every onCreateView, so a recreated fragment starts with an empty booking;
     * getSeatModel needs at least one onCreateView to have run first.
     */
    private static BookSeatsModel bookSeatsModel;
    private MyTimeSelector timeSelector;
    /**
     * Snapshot of the booking date taken when a reservation succeeds. The cancel request uses it,
     * so picking another time afterwards does not change which slot gets cancelled.
     */
    private String timeStr = "";

    /**
     * Public static flag recomputed on every touch of the scroll view; it is true only when the
     * scroll offset is 0 at that touch.
     */
    public static boolean isTop = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Bundle.getInt returns 0 for a missing key, so absent arguments fall back to the
        // reservation layout with shop id 0.
        shopType = getArguments().getInt("shopType");
        shopId = getArguments().getInt("shopId");

        if(shopType == 0)
            rootView = inflater.inflate(R.layout.fragment_order1, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_order2, container, false);

        bookSeatsModel = new BookSeatsModel();

        mContext = getActivity();

        initWidget();
        initData();

        return rootView;
    }


    public void initWidget()
    {
        numEdit = (ClearEditText) rootView.findViewById(R.id.numEdit);
        nameEdit = (ClearEditText) rootView.findViewById(R.id.nameEdit);
        phoneEdit = (ClearEditText) rootView.findViewById(R.id.phoneEdit);
        remarkEdit = (ClearEditText) rootView.findViewById(R.id.remarkEdit);
        takenumberBtn = (Button) rootView.findViewById(R.id.takenumberBtn);
        takenumberBtn.setOnClickListener(this);
        manRadio = (RadioButton) rootView.findViewById(R.id.manRadio);
        womanRadio = (RadioButton) rootView.findViewById(R.id.womanRadio);
        siteTv = (TextView) rootView.findViewById(R.id.siteTv);
        timeTv = (TextView) rootView.findViewById(R.id.timeTv);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.timeLayout);
        // A view missing from the inflated layout comes back from findViewById as null, hence the
        // guard before wiring the listener.
        if(timeLayout != null)
            timeLayout.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);
        myScrollView = (ScrollView) rootView.findViewById(R.id.myScrollView);
        if(myScrollView != null)
            myScrollView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                    // normally after the flag is updated.
                    if(myScrollView.getScrollY()== 0)
                        isTop = true;
                    else
                        isTop = false;
                    return false;
                }
            });
    }

    public void initData()
    {
        // Only type 1 loads the seat-type list into listView, so fragment_order2 must contain it.
        // Empty ViewStubs act as header and footer rows. A type other than 0 or 1 gets layout 2
        // but no list.
        if(shopType == 1) {
            listView.addHeaderView(new ViewStub(mContext));
            listView.addFooterView(new ViewStub(mContext));
            DaShop.getShopSeat(shopId, seatListCallBack);
        }

        // The chosen time becomes bookDate and is shown in timeTv. The reservation branch of
        // onClick refuses to send a request until bookDate is non-empty. The picker is bounded by
        // StringUtil's start and end times.
        timeSelector = new MyTimeSelector(mContext, new MyTimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                bookSeatsModel.setBookDate(time);
                timeTv.setText(bookSeatsModel.getBookDate());
            }
        }, StringUtil.getStartTime(),  StringUtil.getEndTime());
    }

    //获取台座类型，桌位
    MyHttpCallBack seatListCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // The entity is serialised back to JSON so that "data" can be read as a string
                    // and parsed into SiteInfoModel objects. Any parsing error lands in the catch
                    // and shows the connection-error toast.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    siteInfoModels = JSONArray.parseArray(jsonObject.getString("data"), SiteInfoModel.class);
                    siteInfoAdapter = new SiteInfoAdapter(mContext, listView, siteInfoModels);
                    listView.setAdapter(siteInfoAdapter);
                } else {
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    //获取取号排序
    MyHttpCallBack getSeatNoCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // Data is expected as a Gson StringMap; any other type throws
                    // ClassCastException, which the catch turns into a connection-error toast. The
                    // same "queuNo" value fills both the queue number and the seat name.
                    StringMap<String> map = (StringMap<String>)httpEntity.getData();

                    bookSeatsModel.setQueueNo(map.get("queuNo"));
                    bookSeatsModel.setSeatName(map.get("queuNo"));
                    bookSeatsModel.setSeatType(map.get("seatType"));
                    bookSeatsModel.setSeatTypeName(map.get("seatTypeName"));
                    bookSeatsModel.setPersonNum(ViewUtil.getViewText(numEdit));
                    // Marking the booking and switching the label to cancel makes the next button
                    // click send a cancel request instead of a new one.
                    bookSeatsModel.setBook(true);

                    siteTv.setText(bookSeatsModel.getSeatTypeName() + bookSeatsModel.getQueueNo());

                    takenumberBtn.setText(getString(R.string.button_cancel));

                    EventBus.getDefault().post(new PubEvent.OrderSuccess("已排队"));
                }
                else {
                    // On refusal the party size is still recorded, the booking is marked inactive
                    // and the server message replaces the seat text instead of appearing in a
                    // toast.
                    bookSeatsModel.setPersonNum(ViewUtil.getViewText(numEdit));
                    bookSeatsModel.setBook(false);

                    EventBus.getDefault().post(new PubEvent.OrderError());
                    siteTv.setText(httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }
        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    //取消取号排序
    MyHttpCallBack cancelSeatNoCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {

                    // Clearing the ids and the party size, then restoring the prompt and the
                    // take-number label, makes the next click start a fresh request. seatTypeName
                    // is left as it was.
                    bookSeatsModel.setQueueNo("");
                    bookSeatsModel.setSeatType("");
                    bookSeatsModel.setSeatName("");
                    bookSeatsModel.setBook(false);
                    numEdit.setText("");

                    siteTv.setText(getString(R.string.input_totalpeople));
                    takenumberBtn.setText(getString(R.string.button_takenumber));
                }
                else {
                    // A refused cancel keeps the booking active; the label stays cancel, so the
                    // user can retry.
                    bookSeatsModel.setBook(true);
                    siteTv.setText(httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }
        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    //获取预定时间段订座桌位
    MyHttpCallBack getSeatInfoCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    StringMap<String> map = (StringMap<String>)httpEntity.getData();

                    bookSeatsModel.setSeatId(map.get("seatId"));
                    bookSeatsModel.setSeatName(map.get("seatName"));
                    bookSeatsModel.setSeatTypeName(map.get("seatTypeName"));
                    bookSeatsModel.setSeatType(map.get("seatType"));
                    bookSeatsModel.setPersonNum(ViewUtil.getViewText(numEdit));
                    bookSeatsModel.setBook(true);
                    // Records the date that was actually booked so that the cancel request targets
                    // this slot.
                    timeStr = bookSeatsModel.getBookDate();

                    siteTv.setText(bookSeatsModel.getSeatTypeName() + bookSeatsModel.getSeatName());
                    takenumberBtn.setText(getString(R.string.button_cancel));

                    EventBus.getDefault().post(new PubEvent.OrderSuccess("已订座"));
                }
                else {
                    bookSeatsModel.setPersonNum(ViewUtil.getViewText(numEdit));
                    bookSeatsModel.setBook(false);

                    EventBus.getDefault().post(new PubEvent.OrderError());
                    siteTv.setText(httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }
        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    //取消订座
    MyHttpCallBack cancelSeatInfoCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // Clearing the seat id and resetting the label returns the screen to booking
                    // mode; bookDate is kept, so the user can rebook the same time.
                    bookSeatsModel.setSeatId("");
                    bookSeatsModel.setSeatName("");
                    bookSeatsModel.setSeatType("");
                    bookSeatsModel.setBook(false);
                    numEdit.setText("");

                    siteTv.setText(getString(R.string.input_totalpeople));
                    takenumberBtn.setText(getString(R.string.button_takenumber));
                }
                else {
                    bookSeatsModel.setBook(true);
                    siteTv.setText(httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }
        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    @Override
    public void onClick(View v) {

        // Ignores a click that comes too soon after the previous one, so one tap cannot send
        // duplicate requests.
        if(ViewUtil.isFastDoubleClick())
            return;

        int numPeople;

        switch (v.getId()) {
            case R.id.timeLayout:
                timeSelector.show();
                break;
            case R.id.takenumberBtn:
                //检测是否登录
                if(ConfigPreferences.getInstance(mContext).getUserId().equals(""))
                {
                    SystemUtil.startLoginActivity(mContext);
                    break;
                }
                else
                {
                    // The label text decides the mode: if it equals the cancel string, a booking
                    // is active and this click cancels it.
                    if(takenumberBtn.getText().toString().equals(getString(R.string.button_cancel)))
                    {
                        if(shopType == 0)
                            DaShop.cancelShopSeatInfo(mContext, shopId, bookSeatsModel.getSeatId(), timeStr, cancelSeatInfoCallBack);
                        else
                            DaShop.cancelShopSeatNo(shopId, bookSeatsModel.getQueueNo(), bookSeatsModel.getSeatType(), cancelSeatNoCallBack);
                    }
                    else
                    {
                        if(TextUtils.isEmpty(ViewUtil.getViewText(numEdit)))
                            ViewUtil.showErrorToast(mContext, getString(R.string.takenumtips));
                        else
                        {
                            // Non-empty text is parsed as the party size. For example "4" goes on
                            // to a request, while "0" stops with the seat-number error toast.
                            numPeople = Integer.parseInt(ViewUtil.getViewText(numEdit));
                            if(numPeople == 0)
                            {
                                ViewUtil.showErrorToast(mContext, getString(R.string.seatnum_error));
                                break;
                            }

                            if(shopType == 0){
                                // Reservations need a time first: a null or empty bookDate shows
                                // the select-time hint and no request is sent.
                                if(bookSeatsModel.getBookDate() == null || bookSeatsModel.getBookDate().equals("")){
                                    ViewUtil.showErrorToast(mContext,getString(R.string.selecttime_tipss1));
                                }else{
                                    DaShop.getShopSeatInfo(mContext, shopId, numPeople, bookSeatsModel.getBookDate(),  getSeatInfoCallBack);
                                }
                            }
                            else
                                DaShop.getShopSeatNo(mContext, shopId, numPeople, getSeatNoCallBack);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Copies the current phone, name and remark fields into the shared model just before returning
     * it. Sex is "0" when the man radio is checked and "1" otherwise, including when neither radio
     * is checked.
     */
    public static BookSeatsModel getSeatModel() {
        bookSeatsModel.setMobile(ViewUtil.getViewText(phoneEdit));
        bookSeatsModel.setName(ViewUtil.getViewText(nameEdit));
        bookSeatsModel.setRemark(ViewUtil.getViewText(remarkEdit));
        bookSeatsModel.setSex(manRadio.isChecked() ? "0" : "1");

        return bookSeatsModel;
    }
}
