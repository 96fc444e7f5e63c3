/*
 * Shows one page-by-page list of the member's orders, filtered by the "status" argument, with
 * pull-to-refresh and load-more paging. Pages come through DaOrders.getOrders into one shared
 * callback, which keeps the adapter and memberOrderModels in step. Each row shows the buttons for
 * its order status. Pay, comment and delete actions start requests or open screens. Tapping a row
 * or Pay fetches the full order and opens a check screen chosen by business type. Comment, delete
 * and pay events received over EventBus reload page 1.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.MemberOrderModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.OrderDetailsModel;
import com.galsavia.betbuser.model.data.OrderInfoModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaOrders;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.CommentActivity;
import com.galsavia.betbuser.view.activity.OrderCheckActivity;
import com.galsavia.betbuser.view.activity.WashOrderCheckActivity;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshListView;
import com.galsavia.betbuser.view.widget.quickadapter.BaseAdapterHelper;
import com.galsavia.betbuser.view.widget.quickadapter.QuickAdapter;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrdersAllFragment extends Fragment implements View.OnClickListener{
    private Context mContext;
    private View rootView;
    /**
     * Holds the same models as the adapter, in the same order, so row positions and the comment
     * button can look up a model by index.
     */
    List<MemberOrderModel> memberOrderModels;
    //获取订单列表
    private int page;
    /**
     * Set when a page returns fewer than 20 rows. While it is true, loadData sends nothing.
     */
    private boolean isLoadAll;
    /**
     * Stops loadData from sending a second request while one is still pending. Every outcome of
     * callBack clears it.
     */
    private boolean isLoading;
    /**
     * Read once from the arguments and sent with every list request, so the fragment only ever
     * shows orders of that status.
     */
    private String status;
    private PullToRefreshListView refreshLv;
    private QuickAdapter<MemberOrderModel> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ordersall, container, false);
        // The fragment must be created with an arguments Bundle. getArguments() returns null
        // otherwise, and this line would throw.
        status = getArguments().getString("status");
        mContext = getActivity();
        // Registering here lets the comment, delete and pay events reload page 1. The registration
        // is removed in onDestroyView.
        EventBus.getDefault().register(this);
        // initWidget must run first, because initData uses refreshLv straight away.
        initWidget();
        initData();
        return rootView;
    }

    public void initWidget() {
        refreshLv = (PullToRefreshListView) rootView.findViewById(R.id.refreshLv);
    }


    public void initData() {
        memberOrderModels = new ArrayList<>();
        //获取订单列表
        refreshLv.withLoadMoreView();
        page = 1;
        isLoadAll = false;
        refreshLv.setLoadMoreViewTextLoading();

        // convert binds one row. Rows are recycled, so every view and listener is set again on
        // each bind.
        adapter = new QuickAdapter<MemberOrderModel>(mContext, R.layout.adapter_orders) {
            @Override
            protected void convert(BaseAdapterHelper helper, final MemberOrderModel memberOrderModel) {
                // Loads the shop picture and falls back to the launcher icon if the load fails.
                HttpUtil.kjb.displayWithErrorBitmap(helper.getView(R.id.shopImgIv),memberOrderModel.getShopPic(),R.mipmap.ic_launcher);

                helper.setText(R.id.nameTv,memberOrderModel.getShopName())
                        .setText(R.id.statusTv,StringUtil.getOrderStatus(memberOrderModel.getOrderStatus()))
                        .setText(R.id.orderTimeTv,String.format(mContext.getString(R.string.textview_orderstime),memberOrderModel.getBookTime()))
                        .setText(R.id.priceTv,String.format(mContext.getString(R.string.textview_price),memberOrderModel.getSumAmt()))
                        .setText(R.id.orderIdTv,String.format(mContext.getString(R.string.textview_orderid),memberOrderModel.getOrderNo()))
                        .setText(R.id.timeTv,String.format(mContext.getString(R.string.textview_orderedtime),memberOrderModel.getCreateTime()));

                // The booking-time line is hidden when bookTime is null or empty, because the
                // formatted text would otherwise show with no time.
                if(memberOrderModel.getBookTime() != null && !memberOrderModel.getBookTime().equals("")){
                    helper.setVisible(R.id.orderTimeTv,true);
                }else {
                    helper.setVisible(R.id.orderTimeTv,false);
                }

                //查位订单的座位&排位
                if(memberOrderModel.getBussType().equals("02")){
                    //取号排位
                    helper.setText(R.id.detailTv,memberOrderModel.getSeatTypeName() + memberOrderModel.getQueueNo());
                }else if(memberOrderModel.getBussType().equals("03")){
                    //包座订单
                    helper.setText(R.id.detailTv,memberOrderModel.getSeatTypeName() + memberOrderModel.getSeatNo());
                }else {
                    // Business types other than "02" and "03" list their goods through
                    // StringUtil.getOrderDetail.
                    helper.setText(R.id.detailTv, StringUtil.getOrderDetail(memberOrderModel.getOrderDetails()));
                }

                // Status "01" shows Pay and Delete, "03" shows only Comment, and "04" shows only
                // Delete. Any other status hides the whole container, so the buttons' own
                // visibility stops mattering.
                if(memberOrderModel.getOrderStatus().equals("01")){
                    helper.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
                    helper.getView(R.id.commentBtn).setVisibility(View.GONE);
                    helper.getView(R.id.payBtn).setVisibility(View.VISIBLE);
                    helper.getView(R.id.deleteBtn).setVisibility(View.VISIBLE);
                }else if(memberOrderModel.getOrderStatus().equals("03")){
                    helper.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
                    helper.getView(R.id.commentBtn).setVisibility(View.VISIBLE);
                    helper.getView(R.id.payBtn).setVisibility(View.GONE);
                    helper.getView(R.id.deleteBtn).setVisibility(View.GONE);
                }else if (memberOrderModel.getOrderStatus().equals("04")){
                    helper.getView(R.id.statusLayout).setVisibility(View.VISIBLE);
                    helper.getView(R.id.commentBtn).setVisibility(View.GONE);
                    helper.getView(R.id.payBtn).setVisibility(View.GONE);
                    helper.getView(R.id.deleteBtn).setVisibility(View.VISIBLE);
                }else {
                    helper.getView(R.id.statusLayout).setVisibility(View.GONE);
                }

                // Listeners are attached on every bind. The final memberOrderModel is captured, so
                // a recycled row acts on the order it shows now.
                helper.getView(R.id.commentBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shopType;

                        // Business types "00", "01" and "05" open comments with shopType "01", and
                        // all other types use "02".
                        if(memberOrderModel.getBussType().equals("00") || memberOrderModel.getBussType().equals("01") || memberOrderModel.getBussType().equals("05")){
                            shopType="01";
                        }else {
                            shopType="02";
                        }

                        Intent intent = new Intent(mContext, CommentActivity.class);
                        Bundle bundle = new Bundle();
                        // The extras are read from the entry in memberOrderModels that equals this
                        // row's model.
                        bundle.putSerializable("shopId",memberOrderModels.get(memberOrderModels.indexOf(memberOrderModel)).getShopId());
                        bundle.putSerializable("orderNo",memberOrderModels.get(memberOrderModels.indexOf(memberOrderModel)).getOrderNo());
                        bundle.putSerializable("orderId",memberOrderModels.get(memberOrderModels.indexOf(memberOrderModel)).getOrderId());
                        bundle.putSerializable("shopType",shopType);
                        intent.putExtras(bundle);
                        SystemUtil.startActivity(mContext,intent);
                    }
                });
                helper.getView(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the order by id. deleteCallBack shows the result and triggers
                        // the list reload.
                        DaOrders.cancelOrder(memberOrderModel.getOrderId(),deleteCallBack);
                    }
                });

                helper.getView(R.id.payBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog stays up until getOrderInfoCallBack answers. Each of
                        // its branches hides it.
                        ViewUtil.showProgressDialog(mContext,getString(R.string.pd_getorder));
                        DaOrders.getOrder(memberOrderModel.getOrderId(),getOrderInfoCallBack);

                    }
                });

            }
        };
        refreshLv.setAdapter(adapter);

        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh always asks for page 1. The page-1 branch of callBack then
                // replaces the list.
                page = 1;
                DaOrders.getOrders(mContext, page, status, callBack);
            }
        });
        refreshLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row asks loadData for the next page. loadData ignores the call
                // while a page is loading or after the last page.
                loadData();
            }
        });
        refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are offset by one from memberOrderModels. Position 0 and position
                // size+1 are skipped, so with 5 orders, position 3 opens index 2 and position 6
                // does nothing.
                if(!ViewUtil.isFastDoubleClick() && position != 0 && position != memberOrderModels.size() + 1 ){
                    ViewUtil.showProgressDialog(mContext,getString(R.string.pd_getorder));
                    MemberOrderModel memberOrderModel = memberOrderModels.get(position - 1 < 0 ? 0 : position - 1);
                    DaOrders.getOrder(memberOrderModel.getOrderId(),getOrderInfoCallBack);
                }
            }
        });
        // First request, for page 1, sent once the adapter and listeners are in place.
        DaOrders.getOrders(mContext, page, status, callBack);
    }

    /**
     * Shared by the initial load, refreshes, load-more and the event reloads. It reads the global
     * page value, so it assumes the page it gets back is the page last requested.
     */
    MyHttpCallBack callBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            // Cleared before parsing, so a parse error does not block later load-more requests.
            isLoading = false;
            try {
                if (httpEntity.isSuccess()) {
                    refreshLv.onRefreshComplete();
                    // The entity is serialized back to JSON so its "data" field can be parsed as a
                    // list of MemberOrderModel.
                    List<MemberOrderModel> list = JSONArray.parseArray(JSON.parseObject(JSON.toJSONString(httpEntity)).getString("data"), MemberOrderModel.class);
                    // A full page of 20 rows means more may follow. A page of 7 rows marks the
                    // list as complete.
                    isLoadAll = list.size() < 20;
                    refreshLv.updateLoadMoreViewText(list);
                    // Page 1 replaces the old contents of both lists instead of appending to them.
                    if (page == 1) {
                        adapter.clear();
                        memberOrderModels.clear();
                    }
                    // The backing list and the adapter get the same rows in the same order, which
                    // keeps position-based lookups aligned.
                    memberOrderModels.addAll(list);
                    adapter.addAll(list);
                } else {
                    // Takes back the increment made by loadData, so the next scroll asks for the
                    // same page again.
                    page--;
                    refreshLv.onRefreshComplete();
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                    refreshLv.setLoadMoreViewTextNoData();
                }
            } catch (Exception e) {
                // A parse failure gets the same footer and toast as a network failure.
                e.printStackTrace();
                refreshLv.onRefreshComplete();
                refreshLv.setLoadMoreViewTextNoData();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            isLoading = false;
            page--;
            refreshLv.onRefreshComplete();
            refreshLv.setLoadMoreViewTextNoData();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * The page number goes up before the request, and a failed request takes it back. After a short
     * page has set isLoadAll, no further request is sent until a refresh resets it; none is sent
     * either while a page is on its way.
     */
    private void loadData() {
        if (!isLoadAll && !isLoading) {
            isLoading = true;
            page++;
            DaOrders.getOrders(mContext, page, status, callBack);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {

            }
        }
    }


    @Override
    public void onDestroyView() {
        // Balances the register call in onCreateView, so a recreated view can register again
        // without the subscriber already being registered.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called by greenrobot EventBus on the main thread. All three handlers reload from page 1 with
     * the current status.
     */
    public void onEventMainThread(PubEvent.CommentSuccess commentSuccess) {
        page = 1;
        DaOrders.getOrders(mContext, page, status, callBack);
    }

    public void onEventMainThread(PubEvent.DeleteOrderSuccess deleteOrderSuccess) {
        page = 1;
        DaOrders.getOrders(mContext, page, status, callBack);
    }

    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        page = 1;
        DaOrders.getOrders(mContext, page, status, callBack);
    }

    /**
     * On a successful cancel it posts DeleteOrderSuccess instead of editing the list directly.
     * This fragment's own handler then reloads page 1.
     */
    MyHttpCallBack deleteCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                EventBus.getDefault().post(new PubEvent.DeleteOrderSuccess());
                ViewUtil.showToast(mContext,getString(R.string.delete_success));
            } else {
                ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };

    /**
     * Handles the full-order response for both a row tap and the Pay button, and picks the check
     * screen from bussType.
     */
    MyHttpCallBack getOrderInfoCallBack=new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if(httpEntity.isSuccess()){
                ViewUtil.hideshowProgressDialog();
                // The entity's data is serialized and parsed again into a MemberOrderModel.
                MemberOrderModel memberOrderModel = JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()),MemberOrderModel.class);
                // Business types "02", "03" and "04" open OrderCheckActivity with seat info. Types
                // "00", "01" and "05" open WashOrderCheckActivity. Any other type only shows a
                // toast.
                if(memberOrderModel.getBussType().equals("02") || memberOrderModel.getBussType().equals("03") || memberOrderModel.getBussType().equals("04")){
                    Intent intent = new Intent(mContext, OrderCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bookSeatsModel",getSeatInfo(memberOrderModel));
                    bundle.putSerializable("orderInfoModel",getOrderInfo(memberOrderModel));
                    bundle.putSerializable("checkList",(Serializable) getOrderList(memberOrderModel));
                    bundle.putString("shopName",memberOrderModel.getShopName());
                    // shopId must be a decimal integer string, because Integer.parseInt throws on
                    // anything else.
                    bundle.putInt("shopId",Integer.parseInt(memberOrderModel.getShopId()));
                    // isPay is false only for status "01". The two prices are only put in for
                    // other statuses.
                    bundle.putBoolean("isPay",memberOrderModel.getOrderStatus().equals("01") ? false : true);
                    if(!memberOrderModel.getOrderStatus().equals("01")){
                        bundle.putDouble("realPrice",memberOrderModel.getPayAmout());
                        // The total before discount is rebuilt as the paid amount plus the
                        // discount. For example, 80 paid and 20 discount gives a sumPrice of 100.
                        bundle.putDouble("sumPrice",memberOrderModel.getPayAmout() + memberOrderModel.getDiscountAmt());
                    }
                    intent.putExtras(bundle);
                    SystemUtil.startActivity(mContext,intent);
                }else if(memberOrderModel.getBussType().equals("00") || memberOrderModel.getBussType().equals("01") || memberOrderModel.getBussType().equals("05")){
                    Intent intent = new Intent(mContext, WashOrderCheckActivity.class);
                    Bundle bundle = new Bundle();
                    // Only business type "01" sends seat info to the wash check screen.
                    if(memberOrderModel.getBussType().equals("01")){
                        bundle.putSerializable("bookSeatsModel",getSeatInfo(memberOrderModel));
                    }
                    bundle.putSerializable("orderInfoModel",getOrderInfo(memberOrderModel));
                    bundle.putSerializable("checkList",(Serializable) getOrderList(memberOrderModel));
                    bundle.putString("shopName",memberOrderModel.getShopName());
                    bundle.putInt("shopId",Integer.parseInt(memberOrderModel.getShopId()));
                    bundle.putBoolean("isPay",memberOrderModel.getOrderStatus().equals("01") ? false : true);
                    if(!memberOrderModel.getOrderStatus().equals("01")){
                        bundle.putDouble("realPrice",memberOrderModel.getPayAmout());
                        bundle.putDouble("sumPrice",memberOrderModel.getPayAmout() +memberOrderModel.getDiscountAmt());
                    }
                    intent.putExtras(bundle);
                    SystemUtil.startActivity(mContext,intent);
                }else {
                    ViewUtil.showToast(mContext,getString(R.string.getorder_error));
                }
            }else {
                ViewUtil.hideshowProgressDialog();
                ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
            }
        }

        @Override
        public void fail() {
            ViewUtil.hideshowProgressDialog();
            ViewUtil.showConnectionErrorToast(mContext);
        }
    };
    /**
     * Turns each order line into a MenuModel for the check screen, one per OrderDetailsModel,
     * keeping their order. getOrderDetails() must not be null, or the loop throws.
     */
    private List<MenuModel> getOrderList(MemberOrderModel memberOrderModel) {
        List<MenuModel> menuModels =new ArrayList<>();

        for(OrderDetailsModel orderDetailsModel : memberOrderModel.getOrderDetails()){
            MenuModel menuModel = new MenuModel();
            menuModel.setGoodsId(orderDetailsModel.getGoodsId());
            menuModel.setGoodsName(orderDetailsModel.getGoodsName());
            // The line price is narrowed to float with floatValue, and the goods count is stored
            // as the menu model's point.
            menuModel.setCurrentPrice(orderDetailsModel.getPrices().floatValue());
            menuModel.setPoint(orderDetailsModel.getGoodsNum());
            menuModel.setIsUseVouter(orderDetailsModel.getIsUseVouter());
            menuModels.add(menuModel);
        }
        return menuModels;
    }

    /**
     * Copies the booking contact, time, seat and party size from the order into the model the
     * check screens read.
     */
    private BookSeatsModel getSeatInfo(MemberOrderModel memberOrderModel) {
        BookSeatsModel bookSeatsModel = new BookSeatsModel();
        bookSeatsModel.setMobile(memberOrderModel.getOrderPhone());
        bookSeatsModel.setName(memberOrderModel.getBookName());
        bookSeatsModel.setRemark(memberOrderModel.getServerRemark());
        bookSeatsModel.setBookDate(memberOrderModel.getBookTime());
        bookSeatsModel.setSex(memberOrderModel.getSex());
        bookSeatsModel.setSeatName(memberOrderModel.getSeatName());
        // The party size is turned into text by concatenation, so 4 becomes "4".
        bookSeatsModel.setPersonNum(memberOrderModel.getBookPersonNum() + "");
        bookSeatsModel.setSeatTypeName(memberOrderModel.getSeatTypeName());
        return bookSeatsModel;
    }

    /**
     * Only the order id and order number are passed on, and that is enough for the check screens
     * to refer to the order.
     */
    private OrderInfoModel getOrderInfo(MemberOrderModel memberOrderModel) {
        OrderInfoModel orderInfoModel = new OrderInfoModel();
        orderInfoModel.setOrderId(memberOrderModel.getOrderId());
        orderInfoModel.setOrderNo(memberOrderModel.getOrderNo());
        return orderInfoModel;
    }

}
