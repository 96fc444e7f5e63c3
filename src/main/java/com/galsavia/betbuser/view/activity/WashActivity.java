/*
 * Shows one wash shop's detail page and lets the user pick menu items, then either book a visit or
 * place an order for them. initData builds the two snap pages, links the tab strip with the pager
 * and requests the shop detail. The reply is parsed in myHttpCallBack and passed to the handler,
 * which fills the views and only then sets the pager adapter. The selection lives in the static
 * checkList and status, which initData resets and the EventBus handlers here update; the buy click
 * reads both to choose between the booking dialog and a direct order. Two scroll listeners,
 * attached once the shop image is measured, fade the title bar and swap icon bitmaps by comparing
 * the scroll offset with the image height.
 */
package com.galsavia.betbuser.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.MyFragmentStatePagerAdapter1;
import com.galsavia.betbuser.model.adapter.ShopServiceAdapter;
import com.galsavia.betbuser.model.adapter.WashCheckedMenuAdapter;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.OrderInfoModel;
import com.galsavia.betbuser.model.data.ShopDetailModel;
import com.galsavia.betbuser.model.data.ShopServiceModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.model.http.DaWash;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.fragement.WashMenuFragment;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.HorizontalListView;
import com.galsavia.betbuser.view.widget.MyTimeSelector;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyProductBottomPage1;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyProductTopPage;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyScrollView;
import com.galsavia.betbuser.view.widget.snapscrollview.McoySnapPageLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * Wash shop detail page: a snap-paged layout with the shop info on top and
 * service/comment tabs below, plus the selected-menu and booking dialogs.
 */
public class WashActivity extends BaseSwipeBackActivity implements McoyScrollView.OnJDScrollListener, McoyProductTopPage.OnMyScrollListener {

    /**
     * Read from the "shopId" intent extra, or 0 when the extra is absent; every detail, collect
     * and order request here sends this value.
     */
    private int shopId;
    private Context mContext;
    @BindView(id = R.id.flipLayout)
    private McoySnapPageLayout mcoySnapPageLayout;

    private View topView, bottomView;
    /**
     * imageHeight is the shop image's measured height, set once by the global layout listener and
     * 0 before that. curY is the last offset reported by either scroll listener; the collect
     * callbacks compare it with imageHeight to choose grey or purple icons.
     */
    private int imageHeight, curY;
    /**
     * Resolved in initData; the scroll listeners split these into red, green and blue to build
     * translucent versions of the same colours.
     */
    private Integer titleColor, textColor;
    private ImageView shopImgIv;
    private TabLayout mTabLayout;
    private McoyScrollView mcoyScrollView;
    private HorizontalListView horizontalLv;
    private RatingBar ratingbar;
    @BindView(id = R.id.statusTv)
    private TextView statusTv;
    private TextView districtTv, typeTv, addressTv, bussTimeTv, remarkTv, tittleTv2, focusNumTv, sumPriceTv;
    private WashCheckedMenuAdapter checkedMenuAdapter;
    @BindView(id = R.id.tittleTv1)
    private TextView tittleTv1;
    @BindView(id = R.id.tittleLayout)
    private RelativeLayout tittleLayout;
    @BindView(click = true, id = R.id.bottomLayout)
    private RelativeLayout bottomLayout;
    /**
     * menuDialog is rebuilt whenever showDialog opens it and is set to null when showDialog closes
     * it; orderDialog is rebuilt on every showOrderDialog call.
     */
    private Dialog menuDialog, orderDialog;
    @BindView(click = true, id = R.id.shareIv)
    private ImageView shareIv;
    /**
     * Static so that the static getIsTop can read it; it holds the pager found by the most recent
     * initData.
     */
    private static ViewPager mViewPager;
    /**
     * Decoded once in initWidget. The grey set is used while the bar is transparent or fading over
     * the image, the purple set once the scroll passes the image; collected_* or collect_* follows
     * the model's isCollected flag.
     */
    private Bitmap share_grey, share_purple, collect_grey, collect_purple, collected_grey, collected_purple, report_grey, report_purple;

    private McoyProductTopPage topPage = null;
    private McoyProductBottomPage1 bottomPage = null;
    /**
     * Index 0 must stay the menu tab, because getIsTop checks the menu list's top edge only for
     * pager item 0. The same array is passed to the pager adapter.
     */
    private String[] tabTitle = {"服务", "评论"};
    /**
     * Services parsed from the "reqList" field of the detail reply and shown in the horizontal
     * list.
     */
    private List<ShopServiceModel> list = new ArrayList<>();
    @BindView(click = true, id = R.id.buyTv)
    private TextView buyTv;
    @BindView(click = true, id = R.id.collectIv)
    private ImageView collectIv;
    /**
     * Null until the detail reply is parsed, which is why the collect click and the scroll
     * listeners check it before reading isCollected.
     */
    private ShopDetailModel shopDetailModel;
    @BindView(click = true, id = R.id.reportIv)
    private ImageView reportIv;
    /**
     * The selected menu entries, shared statically. The checked-menu adapter and the order bundle
     * receive this same list object, so a change here shows up in both.
     */
    public static List<MenuModel> checkList;
    /**
     * 0 means nothing is selected. The WashOrder event sets it; on the buy click, 1 opens the
     * booking dialog and 2 sends an order directly.
     */
    public static int status = 0;
    @BindView(click = true, id = R.id.backLayout)
    private RelativeLayout backLayout;
    @BindView(id = R.id.numTv)
    private TextView numTv;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_wash);
        mContext = this;
        // Registration happens here and is undone in onDestroy, so the onEventMainThread handlers
        // only run while this activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        // The static selection is reset so that picks made on an earlier instance of this page do
        // not carry over into a new shop.
        checkList = new ArrayList<>();
        status = 0;
        shopId = getIntent().getIntExtra("shopId", 0);
        // With ADJUST_PAN the window pans to keep the focused field visible instead of resizing
        // the layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        titleColor = getResources().getColor(R.color.tittle_bg);
        textColor = getResources().getColor(R.color.text_color_black);
        // Both pages are inflated without a parent and handed to the snap layout: the top page
        // holds the shop info scroll view, the bottom page holds the tabs and the pager.
        topPage = new McoyProductTopPage(mContext, getLayoutInflater().inflate(R.layout.activity_wash_top, null));
        bottomPage = new McoyProductBottomPage1(mContext, getLayoutInflater().inflate(R.layout.activity_shop_bottom, null));
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

        topView = topPage.getRootView();
        bottomView = bottomPage.getRootView();

        mcoyScrollView = topPage.getMcoyScrollView();
        shopImgIv = (ImageView) topView.findViewById(R.id.shopImgIv);
        tittleTv2 = (TextView) topView.findViewById(R.id.tittleTv2);

        ratingbar = (RatingBar) topView.findViewById(R.id.ratingbar);
        focusNumTv = (TextView) topView.findViewById(R.id.focusNumTv);
        districtTv = (TextView) topView.findViewById(R.id.districtTv);
        typeTv = (TextView) topView.findViewById(R.id.typeTv);
        addressTv = (TextView) topView.findViewById(R.id.addressTv);
        bussTimeTv = (TextView) topView.findViewById(R.id.bussTimeTv);
        remarkTv = (TextView) topView.findViewById(R.id.remarkTv);
        horizontalLv = (HorizontalListView) topView.findViewById(R.id.horizontalLv);
        mViewPager = (ViewPager) bottomView.findViewById(R.id.mViewPager);
        mTabLayout = (TabLayout) bottomView.findViewById(R.id.mTabLayout);
        // One tab per title. The pager has no adapter until the detail reply arrives in the
        // handler.
        for (int i = 0; i < tabTitle.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabTitle[i]));
        }
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // initListeners needs the pager, tab layout and shop image found above, so it must run
        // after these lookups.
        initListeners();

        // The reply arrives in myHttpCallBack, which fills shopDetailModel and list and then
        // messages the handler.
        DaShop.getShopDetail(mContext, shopId, myHttpCallBack);
    }

    /**
     * Reports whether the bottom page is at its top edge. On pager item 0 it asks WashMenuFragment
     * whether its list is at the top, on item 1 it returns false, and any other index keeps the
     * default true.
     */
    public static boolean getIsTop() {
        boolean isTop = true;
        if (mViewPager.getCurrentItem() == 0) {
            isTop = WashMenuFragment.isListViewReachTopEdge();
        } else if (mViewPager.getCurrentItem() == 1) {
            isTop = false;
        }
        return isTop;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // All eight icons are decoded up front so that the scroll callbacks only swap bitmaps and
        // never decode while scrolling.
        share_grey = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share_grey);
        share_purple = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_share_purple);
        collect_grey = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collect_grey);
        collect_purple = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collect_purple);
        collected_grey = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collected_grey);
        collected_purple = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_collected_purple);
        report_grey = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_report_grey);
        report_purple = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_report_purplr);
    }

    private void initListeners() {
        // The two listeners keep the pager and the tabs in step: a swipe selects the matching tab,
        // and a tap on a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The image has no height until layout runs, so this listener waits for the first global
        // layout, removes itself so it runs once, and records the height. The scroll listeners are
        // attached only then, so the fade never runs with the unmeasured 0 height.
        ViewTreeObserver vto = shopImgIv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shopImgIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = shopImgIv.getHeight();
                mcoyScrollView.setOnJDScrollListener(WashActivity.this);
                topPage.setOnMyScrollListener(WashActivity.this);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks that ViewUtil reports as a fast double click are ignored altogether.
        if (!(ViewUtil.isFastDoubleClick())) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
                // The page's bottom bar and the dialog's myView and otherView, which showDialog
                // registers, all call showDialog, and that call toggles the dialog, so tapping
                // these areas while it is open closes it.
                case R.id.bottomLayout:
                case R.id.myView:
                case R.id.otherView:
                    showDialog();
                    break;
                // Both the page's buy button and the one inside the menu dialog use this id and
                // land here. An empty selection does nothing, an empty user id sends the user to
                // login, and any status other than 1 or 2 does nothing.
                case R.id.buyTv:
                    if (checkList == null || checkList.size() == 0) {
                        return;
                    }
                    if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                        SystemUtil.startLoginActivity(mContext);
                        return;
                    }
                    if (status == 1) {
                        showOrderDialog();
                    } else if (status == 2) {
                        // countPrice gives the total that is sent with the selection; the reply
                        // goes to addOrderCallBack.
                        DaWash.addWashOrder(mContext, shopId, checkList, countPrice(), addOrderCallBack);
                    }
                    break;
                case R.id.collectIv:
                    // The click toggles the collected state. The model's flag is updated only when
                    // the server reports success. Before the shop's detail has come there is no
                    // state to toggle.
                    if (shopDetailModel == null) {
                        return;
                    }
                    if (shopDetailModel.getIsCollected() == 0) {
                        DaShop.shopCollect(mContext, shopId, collectCallBack);
                    } else {
                        DaShop.deleteShopCollect(mContext, shopId, deleteCollectCallBack);
                    }
                    break;
                case R.id.deleteTv:
                    // With clearAll true the ChangeWashOrder handler below empties checkList,
                    // resets status and the button text, and refreshes the dialog contents before
                    // this line dismisses it.
                    EventBus.getDefault().post(new PubEvent.ChangeWashOrder(true));
                    menuDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Works as a toggle: an open dialog is dismissed and dropped, otherwise a fresh one is built
     * from the current checkList. Nothing happens when nothing is selected.
     */
    private void showDialog() {
        if (checkList == null || checkList.size() == 0) {
            return;
        }
        if (null != menuDialog && menuDialog.isShowing()) {
            menuDialog.dismiss();
            menuDialog = null;
        } else {
            // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_checkmenu_wash, null);
            // 实例化dialog
            menuDialog = new Dialog(this, R.style.DialogStyle1);
            menuDialog.getWindow().setGravity(Gravity.BOTTOM);
            // 将布局设置给dialog
            menuDialog.setContentView(view);
            // 设置点击外部可取消
            menuDialog.setCanceledOnTouchOutside(true);
            TextView deleteTv = (TextView) view.findViewById(R.id.deleteTv);
            deleteTv.setOnClickListener(WashActivity.this);
            TextView buyTv = (TextView) view.findViewById(R.id.buyTv);
            buyTv.setOnClickListener(WashActivity.this);
            // The dialog's button text follows status in the same way as the page's buy button: 2
            // gets the buy label, anything else the appointment label.
            if (status == 2) {
                buyTv.setText(getString(R.string.button_buy));
            } else {
                buyTv.setText(getString(R.string.button_appointments));
            }
            // Kept in a field so the ChangeWashOrder handler can refresh the total while the
            // dialog exists; it stays null until this method first builds the dialog.
            sumPriceTv = (TextView) view.findViewById(R.id.sumPriceTv);

            ListView listView = (ListView) view.findViewById(R.id.listView);
            RelativeLayout myView = (RelativeLayout) view.findViewById(R.id.myView);
            myView.setOnClickListener(WashActivity.this);
            View otherView = view.findViewById(R.id.otherView);
            otherView.setOnClickListener(WashActivity.this);
            // The adapter receives checkList itself, so the notifyDataSetChanged call in the
            // ChangeWashOrder handler shows removals made to that list.
            checkedMenuAdapter = new WashCheckedMenuAdapter(mContext, listView, checkList);
            listView.setAdapter(checkedMenuAdapter);
            sumPriceTv.setText(String.format(getString(R.string.textview_price), countPrice()));
            // 获取Dialog布局属性
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
            // The window width is set to the full display width so the bottom-anchored dialog
            // spans the screen.
            lp.width = display.getWidth();
            menuDialog.getWindow().setAttributes(lp);
            menuDialog.show();  // 将dialog显示出来
        }
    }

    /**
     * Builds a new booking dialog on each call. Submitting it sends the selection together with
     * the contact details, and addServerCallBack handles the reply.
     */
    private void showOrderDialog() {
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_washorder, null);
        // 实例化dialog
        orderDialog = new Dialog(this, R.style.DialogStyle2);
        orderDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 将布局设置给dialog
        orderDialog.setContentView(view);
        // 设置点击外部可取消
        orderDialog.setCanceledOnTouchOutside(true);
        final TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
        // The selector offers times between StringUtil's start and end times and writes the chosen
        // time into timeTv, which is later read as the booking date.
        final MyTimeSelector timeSelector = new MyTimeSelector(mContext, new MyTimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                timeTv.setText(time);
            }
        }, StringUtil.getStartTime(), StringUtil.getEndTime());
        LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSelector.show();
            }
        });
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
        final ClearEditText nameEdit = (ClearEditText) view.findViewById(R.id.nameEdit);
        final ClearEditText phoneEdit = (ClearEditText) view.findViewById(R.id.phoneEdit);
        final ClearEditText remarkEdit = (ClearEditText) view.findViewById(R.id.remarkEdit);
        final RadioButton manRadio = (RadioButton) view.findViewById(R.id.manRadio);

        TextView commitTv = (TextView) view.findViewById(R.id.commitTv);
        TextView statusTv = (TextView) view.findViewById(R.id.statusTv);
        // This local statusTv is the dialog's own view and differs from the page's statusTv field;
        // it shows the joined names of the selected items.
        statusTv.setText(getAllName());
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookSeatsModel bSeatsModel = new BookSeatsModel();
                bSeatsModel.setName(ViewUtil.getViewText(nameEdit));
                bSeatsModel.setMobile(ViewUtil.getViewText(phoneEdit));
                bSeatsModel.setRemark(ViewUtil.getViewText(remarkEdit));
                bSeatsModel.setBookDate(timeTv.getText().toString());
                // The sex field is "0" when the man radio button is checked and "1" otherwise.
                bSeatsModel.setSex(manRadio.isChecked() ? "0" : "1");
                // Name, booking date and mobile are required, while the remark may be empty; if
                // any required one is missing, a tips toast is shown and no request is sent.
                if (bSeatsModel.getName().equals("") || bSeatsModel.getBookDate().equals("") || bSeatsModel.getMobile().equals("")) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.orderinfo_tips));
                    return;
                }
                DaWash.addWashServer(mContext, shopId, checkList, bSeatsModel, addServerCallBack);
            }
        });
        // 获取Dialog布局属性
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = orderDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        orderDialog.getWindow().setAttributes(lp);

        orderDialog.show();  // 将dialog显示出来
    }

    /**
     * Handles a change to one menu item's selection. The event's status is taken first; a point of
     * 0 removes the first entry with the same goodsId, and any other point appends the model, so a
     * second nonzero event for the same goods adds another entry instead of replacing it.
     */
    public void onEventMainThread(PubEvent.WashOrder washOrder) {
        status = washOrder.status;
        if (washOrder.menuModel.getPoint() == 0) {
            for (MenuModel menuModel : checkList) {
                if (menuModel.getGoodsId() == washOrder.menuModel.getGoodsId()) {
                    checkList.remove(menuModel);
                    // Leaving the loop right after remove matters, because advancing the for-each
                    // iterator after a removal throws ConcurrentModificationException.
                    break;
                }
            }
        } else {
            checkList.add(washOrder.menuModel);
        }
        // An empty selection forces status back to 0 whatever the event carried, which also brings
        // back the appointment label below.
        if (checkList.size() == 0) {
            status = 0;
        }
        if (status == 2) {
            buyTv.setText(getString(R.string.button_buy));
        } else {
            buyTv.setText(getString(R.string.button_appointments));
        }
        statusTv.setText(getAllName());
    }

    /**
     * Handles clear-all and single removals, then refreshes every view that shows the selection:
     * the total, the names, the dialog list, and the dialog itself, which is dismissed once the
     * list is empty.
     */
    public void onEventMainThread(PubEvent.ChangeWashOrder changeWashOrder) {
        if (changeWashOrder.clearAll) {
            checkList.clear();
            status = 0;
            buyTv.setText(getString(R.string.button_appointments));
        }
        if (changeWashOrder.menuModel != null) {
            for (MenuModel menuModel : checkList) {
                if (menuModel.getGoodsId() == changeWashOrder.menuModel.getGoodsId()) {
                    // As above, the break is what keeps the for-each iterator from failing after a
                    // removal.
                    checkList.remove(checkList.indexOf(menuModel));
                    break;
                }
            }
        }
        if (checkList.size() == 0) {
            status = 0;
            buyTv.setText(getString(R.string.button_appointments));
        }
        // sumPriceTv stays null until showDialog has built the dialog at least once, so the total
        // can only be refreshed after that.
        if (null != sumPriceTv) {
            sumPriceTv.setText(String.format(getString(R.string.textview_price), countPrice()));
        }
        statusTv.setText(getAllName());
        if (null != checkedMenuAdapter) {
            checkedMenuAdapter.notifyDataSetChanged();
        }
        // The dialog is dismissed but menuDialog is not set to null; the next showDialog sees
        // isShowing false and builds a new one.
        if (checkList.size() == 0 && null != menuDialog) {
            menuDialog.dismiss();
        }


    }

    /**
     * A successful payment event closes this page; the order path does not clear the selection
     * itself.
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        finish();
    }

    /**
     * Joins the selected goods names with the 、 separator: entries A, B and C give "A、B、C", and an
     * empty or null list gives the "no selection" string.
     */
    private String getAllName() {
        String allName = "";
        if (checkList == null || checkList.size() == 0) {
            allName = getString(R.string.textview_noselect);
        } else {
            allName = checkList.get(0).getGoodsName();
            for (int i = 1; i < checkList.size(); i++) {
                allName = allName + "、" + checkList.get(i).getGoodsName();
            }

        }
        return allName;
    }

    /**
     * Totals point times currentPrice over checkList. Two entries, with point 2 at 15.5 and point
     * 1 at 20, give 51.0, which StringUtil.doubleFormat then turns into the text shown.
     */
    private String countPrice() {
        double sumPrice = 0;
        for (MenuModel menuModel : checkList) {
            sumPrice += (menuModel.getPoint() * menuModel.getCurrentPrice());
        }
        return StringUtil.doubleFormat(sumPrice);
    }

    /**
     * On success the model's flag becomes 1, and the icon follows the same split the scroll
     * listeners use: grey while curY is at most imageHeight, purple past it. A failure while
     * handling the reply shows the connection error toast.
     */
    MyHttpCallBack collectCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    shopDetailModel.setIsCollected(1);
                    ViewUtil.showToast(mContext, getString(R.string.collect_success));
                    if (curY <= imageHeight) {
                        collectIv.setImageBitmap(collected_grey);
                    } else {
                        collectIv.setImageBitmap(collected_purple);
                    }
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
    /**
     * The mirror of collectCallBack: on success the flag goes back to 0 and the not-collected icon
     * is shown, grey or purple according to curY.
     */
    MyHttpCallBack deleteCollectCallBack = new MyHttpCallBack() {

        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    shopDetailModel.setIsCollected(0);
                    ViewUtil.showToast(mContext, getString(R.string.deletecollect_success));
                    if (curY <= imageHeight) {
                        collectIv.setImageBitmap(collect_grey);
                    } else {
                        collectIv.setImageBitmap(collect_purple);
                    }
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

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Called by the top page's scroll view. When the offset is 0 or less, the bar becomes
        // transparent and the grey icons are shown.
        curY = t;
        if (t <= 0) {
            tittleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (shopDetailModel != null && shopDetailModel.getIsCollected() != 0) {
                collectIv.setImageBitmap(collected_grey);
            } else {
                collectIv.setImageBitmap(collect_grey);
            }
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else if (t > 0 && t <= imageHeight) {
            // Alpha grows linearly over the image height. With imageHeight 400 and t 100, scale is
            // 0.25 and alpha is 63.75, which the int cast turns into 63. Past the image the else
            // branch takes over with an opaque bar and purple icons.
            float scale = (float) t / imageHeight;
            float alpha = (255 * scale);
            tittleLayout.setBackgroundColor(Color.argb((int) alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));

            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0) {
                collectIv.setImageBitmap(collect_grey);
            } else {
                collectIv.setImageBitmap(collected_grey);
            }
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else {
            tittleLayout.setBackgroundColor(titleColor);
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0) {
                collectIv.setImageBitmap(collect_purple);
            } else {
                collectIv.setImageBitmap(collected_purple);
            }
            shareIv.setImageBitmap(share_purple);
            reportIv.setImageBitmap(report_purple);
        }
    }

    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // The reply data goes through fastjson to a JSON string and then into an
                    // org.json object to extract the "reqList" string, which fastjson parses into
                    // service models. If the field is missing, getString throws, the catch shows
                    // the connection error toast, and the views stay empty.
                    list = JSONArray.parseArray(new JSONObject(com.alibaba.fastjson.JSONObject.toJSONString(httpEntity.getData())).getString("reqList"), ShopServiceModel.class);
                    shopDetailModel = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(httpEntity.getData()), ShopDetailModel.class);
                    // View updates are left to the handler's case 1, after both shopDetailModel
                    // and list have been assigned.
                    handler.sendEmptyMessage(1);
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
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there. Message 1 is the only case and is sent after the detail reply is
     * parsed.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    HttpUtil.kjb.displayWithErrorBitmap(shopImgIv, shopDetailModel.getShopPic(), R.mipmap.ic_launcher);
                    tittleTv1.setText(shopDetailModel.getName());
                    tittleTv2.setText(shopDetailModel.getName());
                    ratingbar.setRating((float) shopDetailModel.getStarLevel());
                    focusNumTv.setText(String.format(getString(R.string.textview_focusnumformat), shopDetailModel.getCostNum()));
                    districtTv.setText(shopDetailModel.getBussCycleName());
                    typeTv.setText(shopDetailModel.getShopType());
                    addressTv.setText(shopDetailModel.getAddress());
                    bussTimeTv.setText(String.format(getString(R.string.textview_busstimeformat), shopDetailModel.getBussTime()));
                    if (shopDetailModel.getIsCollected() == 0) {
                        collectIv.setImageBitmap(collect_grey);
                    } else {
                        collectIv.setImageBitmap(collected_grey);
                    }
                    // A null or empty remark skips this line and leaves remarkTv with whatever
                    // text the layout gave it.
                    if (shopDetailModel.getRemark() != null && !shopDetailModel.getRemark().equals("")) {
                        remarkTv.setText(String.format(getString(R.string.textview_bussstoryformat), shopDetailModel.getRemark()));
                    }

                    // The adapter receives the shop's coordinates and phone number along with the
                    // services.
                    ShopServiceAdapter shopServiceAdapter = new ShopServiceAdapter(mContext, list, shopDetailModel.getShopLat(), shopDetailModel.getShopLog(), shopDetailModel.getShopPhone());
                    horizontalLv.setAdapter(shopServiceAdapter);
                    ViewUtil.setListViewWidthBasedOnChildren(mContext, horizontalLv);

                    // The pager adapter is set only here, so the tab fragments are created with
                    // the parsed detail model.
                    mViewPager.setAdapter(new MyFragmentStatePagerAdapter1(getSupportFragmentManager(), tabTitle, shopDetailModel));
                    break;
            }
        }

    };
    /**
     * After a successful booking, the menu and booking dialogs are closed if they exist, the
     * orders page is opened, and a clear-all event resets the selection here.
     */
    MyHttpCallBack addServerCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                    }
                    if (orderDialog != null)
                        orderDialog.dismiss();
                    ViewUtil.showOrderSuccessToast(mContext);
                    SystemUtil.startActivity(mContext, OrdersActivity.class);
                    EventBus.getDefault().post(new PubEvent.ChangeWashOrder(true));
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
    /**
     * After an order is created, the parsed order info, this same checkList, the shop id and name
     * from the detail model are bundled for WashOrderCheckActivity. The cast works because
     * initData always creates checkList as an ArrayList, which is Serializable.
     */
    MyHttpCallBack addOrderCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    OrderInfoModel orderInfoModel = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(httpEntity.getData()), OrderInfoModel.class);
                    Intent intent = new Intent(mContext, WashOrderCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderInfoModel", orderInfoModel);
                    bundle.putSerializable("checkList", (Serializable) checkList);
                    bundle.putInt("shopId", shopDetailModel.getShopId());
                    bundle.putString("shopName", shopDetailModel.getName());
                    intent.putExtras(bundle);
                    SystemUtil.startActivity(mContext, intent);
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

    @Override
    public void onMyScroll(int l, int t) {
        curY = t;
        if (t <= 0) {
            tittleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else if (t > 0 && t <= imageHeight) {
            float scale = (float) t / imageHeight;
            float alpha = (255 * scale);
            tittleLayout.setBackgroundColor(Color.argb((int) alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
            tittleTv1.setTextColor(Color.argb((int) alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0) {
                collectIv.setImageBitmap(collect_grey);
            } else {
                collectIv.setImageBitmap(collected_grey);
            }
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else {
            tittleLayout.setBackgroundColor(titleColor);
            tittleTv1.setTextColor(textColor);
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0) {
                collectIv.setImageBitmap(collect_purple);
            } else {
                collectIv.setImageBitmap(collected_purple);
            }
            shareIv.setImageBitmap(share_purple);
            reportIv.setImageBitmap(report_purple);
        }
    }

}
