/*
 * Shows one shop's detail screen and runs its ordering cart. initData requests the shop detail,
 * and its callback parses the response into shopDetailModel and the service list, then sends
 * message 1 to handler, which fills the top page and builds the tabs and pager. The cart lives in
 * the static checkList: EventBus Order and ChangeOrder events merge items into it, numTv and a
 * bottom dialog display it, and buyTv sends it with the seat model to addBookSeatOrder or
 * addQueueOrder before opening OrderCheckActivity. Two scroll listeners fade the title bar and
 * swap icon bitmaps, and they are attached only after shopImgIv's first layout supplies
 * imageHeight.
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
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.CheckedMenuAdapter;
import com.galsavia.betbuser.model.adapter.MyFragmentStatePagerAdapter;
import com.galsavia.betbuser.model.adapter.ShopServiceAdapter;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.OrderInfoModel;
import com.galsavia.betbuser.model.data.ShopDetailModel;
import com.galsavia.betbuser.model.data.ShopServiceModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.StringUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.fragement.MenuFragment;
import com.galsavia.betbuser.view.fragement.OrderFragment;
import com.galsavia.betbuser.view.widget.HorizontalListView;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyProductBottomPage;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyProductTopPage;
import com.galsavia.betbuser.view.widget.snapscrollview.McoyScrollView;
import com.galsavia.betbuser.view.widget.snapscrollview.McoySnapPageLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ShopActivity extends BaseSwipeBackActivity implements McoyScrollView.OnJDScrollListener, McoyProductTopPage.OnMyScrollListener {

    /**
     * Holds the top and bottom pages from initData; the dialogs call snapToNext on it to jump to
     * the bottom page.
     */
    @BindView(id = R.id.flipLayout)
    private McoySnapPageLayout mcoySnapPageLayout;

    //头部
    private McoyProductTopPage topPage = null;
    //底部
    private McoyProductBottomPage bottomPage = null;

    private McoyScrollView mcoyScrollView;

    private View topView;
    private View bottomView;

    private ImageView shopImgIv;
    private TextView tittleTv2;
    private RatingBar ratingbar;
    private TextView focusNumTv;
    private TextView districtTv;
    private TextView typeTv;
    private TextView priceTv;
    private TextView addressTv;
    private TextView bussTimeTv;
    private TextView remarkTv;
    private HorizontalListView horizontalLv;
    private RelativeLayout payLayout;
    /**
     * Shared cart of chosen menu items, keyed by goodsId, with getPoint as the quantity. initData
     * replaces it with an empty list, and PaySuccess sets it to null.
     */
    public static List<MenuModel> checkList;
    /**
     * Cart detail dialog. It is set to null when showDetailDialog toggles it closed, so the next
     * call builds a fresh one.
     */
    private Dialog dialog;
    private TextView sumPriceTv;
    /**
     * Built only in showDetailDialog over checkList itself, so ChangeOrder only has to notify it.
     */
    private CheckedMenuAdapter checkedMenuAdapter;
    @BindView(id = R.id.numTv)
    private TextView numTv;
    @BindView(id = R.id.statusTv)
    private TextView statusTv;

    @BindView(id = R.id.tittleTv1)
    private TextView tittleTv1;
    @BindView(id = R.id.tittleLayout)
    private RelativeLayout tittleLayout;
    /**
     * Grey icons are used while the header image is still showing and purple ones once it has
     * scrolled past; all eight are decoded once in initWidget.
     */
    private Bitmap share_grey;
    private Bitmap share_purple;
    private Bitmap collect_grey;
    private Bitmap collect_purple;
    private Bitmap collected_grey;
    private Bitmap collected_purple;
    private Bitmap report_grey;
    private Bitmap report_purple;

    @BindView(id = R.id.shareIv, click = true)
    private ImageView shareIv;
    @BindView(id = R.id.collectIv, click = true)
    private ImageView collectIv;
    @BindView(id = R.id.reportIv, click = true)
    private ImageView reportIv;
    /**
     * Last scroll offset from either listener. The collect callbacks compare it with imageHeight
     * to pick grey or purple icons.
     */
    private int curY;

    @BindView(click = true, id = R.id.backLayout)
    private RelativeLayout backLayout;
    @BindView(click = true, id = R.id.buyTv)
    private TextView buyTv;
    @BindView(click = true, id = R.id.bottomLayout)
    private LinearLayout bottomLayout;
    private Context mContext;
    /**
     * Kept boxed and unboxed in the Color.red/green/blue calls when the bar is rebuilt with a new
     * alpha.
     */
    private Integer titleColor;
    private Integer textColor;
    /**
     * Stays 0 until shopImgIv's first layout is measured.
     */
    private int imageHeight;
    /**
     * Falls back to 0 when the intent has no "shopId" extra.
     */
    private int shopId;
    private TabLayout mTabLayout;
    /**
     * Static so the static getIsTop can read it; it is cleared on PaySuccess.
     */
    private static ViewPager mViewPager;
    /**
     * Three tabs: menu, then a booking tab or a queue tab, then comments. The handler picks one
     * array by isQueue.
     */
    private String[] seatTabTitle = new String[]{"菜单", "订座", "评论"};
    private String[] queueTabTitle = new String[]{"菜单", "排队", "评论"};
    /**
     * Null until the detail request succeeds; click paths that read it check for null first.
     */
    private ShopDetailModel shopDetailModel;
    private List<ShopServiceModel> list = new ArrayList<>();


    @Override
    public void setRootView() {
        // Registers with EventBus as soon as the layout is set, so the onEventMainThread methods
        // receive events; onDestroy undoes it.
        setContentView(R.layout.activity_shop);
        mContext = this;
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        // Every initialization starts with an empty cart, which drops anything a previous shop
        // screen left in the static list.
        checkList = new ArrayList<>();
        shopId = getIntent().getIntExtra("shopId", 0);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        titleColor = getResources().getColor(R.color.tittle_bg);
        textColor = getResources().getColor(R.color.text_color_black);
        // Both pages are inflated without a parent and handed to the snap layout, which places
        // them; their roots are then searched for views that BindView does not cover.
        topPage = new McoyProductTopPage(mContext, getLayoutInflater().inflate(
                R.layout.activity_shop_top, null));
        bottomPage = new McoyProductBottomPage(mContext, getLayoutInflater().inflate(
                R.layout.activity_shop_bottom, null));
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
        topView = topPage.getRootView();
        bottomView = bottomPage.getRootView();
        // This scroll view drives onScroll, and the top page itself drives onMyScroll.
        mcoyScrollView = topPage.getMcoyScrollView();
        shopImgIv = (ImageView) topView.findViewById(R.id.shopImgIv);
        tittleTv2 = (TextView) topView.findViewById(R.id.tittleTv2);
        ratingbar = (RatingBar) topView.findViewById(R.id.ratingbar);
        focusNumTv = (TextView) topView.findViewById(R.id.focusNumTv);
        districtTv = (TextView) topView.findViewById(R.id.districtTv);
        typeTv = (TextView) topView.findViewById(R.id.typeTv);
        priceTv = (TextView) topView.findViewById(R.id.priceTv);
        addressTv = (TextView) topView.findViewById(R.id.addressTv);
        bussTimeTv = (TextView) topView.findViewById(R.id.bussTimeTv);
        remarkTv = (TextView) topView.findViewById(R.id.remarkTv);
        horizontalLv = (HorizontalListView) topView.findViewById(R.id.horizontalLv);
        payLayout = (RelativeLayout) topView.findViewById(R.id.payLayout);
        // payLayout sits inside the inflated top page, so its click is wired by hand to this
        // activity and handled in widgetClick.
        payLayout.setOnClickListener(this);
        mViewPager = (ViewPager) bottomView.findViewById(R.id.mViewPager);
        mTabLayout = (TabLayout) bottomView.findViewById(R.id.mTabLayout);
        // Must follow the findViewById calls above because the listeners use mViewPager,
        // mTabLayout and shopImgIv.
        initListeners();
        // The response goes to myHttpCallBack, which fills the screen through handler.
        DaShop.getShopDetail(mContext, shopId, myHttpCallBack);
    }

    /**
     * Decides whether the bottom page counts as scrolled to its top. Page 0 asks MenuFragment,
     * page 1 reads OrderFragment.isTop, and any other page (comments) gives false. It reads the
     * static mViewPager, so it works only while that is set.
     */
    public static boolean getIsTop() {
        return mViewPager.getCurrentItem() == 0 ? MenuFragment.isListViewReachTopEdge() :
                mViewPager.getCurrentItem() == 1 ? OrderFragment.isTop : false;
    }


    @Override
    public void initWidget() {
        super.initWidget();
        // Decoded once here so the scroll callbacks only swap existing bitmaps instead of decoding
        // on every scroll event.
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
        // 联系TabLayout+ViewPager,如果ViewPager发生改变,则TabLayout也随之改变
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // 当TabLayout改变的时候,改变ViewPager
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The image height is known only after layout, so a one-shot global layout listener reads
        // it.
        ViewTreeObserver viewTreeObserver = shopImgIv.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the measure and registration below happen once.
                shopImgIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = shopImgIv.getHeight();
                // Scroll listeners are attached only now, so every fade band compares against the
                // measured image height.
                mcoyScrollView.setOnJDScrollListener(ShopActivity.this);
                topPage.setOnMyScrollListener(ShopActivity.this);
            }
        });
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // When isFastDoubleClick reports true, the click is ignored entirely.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
                // The dialog's own views and the bottom bar all call showDetailDialog, which
                // closes the dialog when it is open and opens it otherwise.
                case R.id.otherView:
                case R.id.myView:
                case R.id.bottomLayout:
                    showDetailDialog();
                    break;
                case R.id.buyTv:
                    // An empty stored user id sends the user to the login screen instead of
                    // placing an order.
                    if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                        SystemUtil.startLoginActivity(mContext);
                        return;
                    }
                    BookSeatsModel bookSeatsModel = OrderFragment.getSeatModel();
                    // When a seat is booked, a name and a mobile number are both required. An
                    // empty cart asks for confirmation first. isQueue 0 places the order with
                    // addBookSeatOrder, and any other value uses addQueueOrder. When no seat is booked, the
                    // user is prompted to pick one.
                    if (bookSeatsModel.isBook() == true) {
                        if (bookSeatsModel.getName().equals("") || bookSeatsModel.getMobile().equals("")) {
                            ViewUtil.showErrorToast(mContext, getString(R.string.orderinfo_tips));
                            return;
                        }
                        if (checkList.size() == 0) {
                            showNoMenuDialog();
                            return;
                        }
                        if (shopDetailModel.getIsQueue() == 0)
                            DaShop.addBookSeatOrder(mContext, shopId, countPrice() + "", checkList, bookSeatsModel, addOrderCallBack);
                        else
                            DaShop.addQueueOrder(mContext, shopId, countPrice() + "", checkList, bookSeatsModel, addOrderCallBack);
                    } else {
                        showConfirmDialog();
                    }
                    break;
                case R.id.collectIv:
                    // Collecting also needs a stored user id.
                    if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                        SystemUtil.startLoginActivity(mContext);
                        return;
                    }
                    // isCollected 0 means the shop is not yet collected, so the tap adds it. Any
                    // other value removes it. Before the shop's detail has come there is no state
                    // to toggle.
                    if (shopDetailModel == null) {
                        return;
                    }
                    if (shopDetailModel.getIsCollected() == 0) {
                        //未收藏
                        DaShop.shopCollect(mContext, shopId, collectCallBack);
                    } else {
                        //已收藏
                        DaShop.deleteShopCollect(mContext, shopId, deleteCollectCallBack);
                    }
                    break;
                // The post clears the cart through this activity's own ChangeOrder handler, which
                // refreshes the totals and count before the dialog is closed here.
                case R.id.deleteTv:
                    EventBus.getDefault().post(new PubEvent.ChangeOrder(true));
                    dialog.dismiss();
                    break;
                // Quick pay needs a stored user id and a loaded shop detail, because the shop name
                // and id come from shopDetailModel.
                case R.id.payLayout:
                    if (ConfigPreferences.getInstance(mContext).getUserId().equals("")) {
                        SystemUtil.startLoginActivity(mContext);
                        return;
                    }
                    if (shopDetailModel == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, QuickPayActivity.class);
                    intent.putExtra("shopName", shopDetailModel.getName());
                    intent.putExtra("shopId", shopDetailModel.getShopId());
                    SystemUtil.startActivity(mContext, intent);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Does nothing while the cart is empty or null, so no empty dialog is shown.
     */
    private void showDetailDialog() {
        if (checkList == null || checkList.size() == 0)
            return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        } else {
            // Builds the dialog on every open, so sumPriceTv and checkedMenuAdapter always point
            // at the dialog that is showing.
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_checkmenu, null);
            dialog = new Dialog(this, R.style.DialogStyle1);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setContentView(view);//自定义布局
            dialog.setCanceledOnTouchOutside(true);// 触摸dialog外部区域会被dismiss掉
            TextView deleteTv = (TextView) view.findViewById(R.id.deleteTv);
            // deleteTv, myView and otherView all route back to widgetClick: delete clears the
            // cart, and the other two close the dialog.
            deleteTv.setOnClickListener(this);
            sumPriceTv = (TextView) view.findViewById(R.id.sumPriceTv);
            ListView listView = (ListView) view.findViewById(R.id.listView);
            RelativeLayout myView = (RelativeLayout) view.findViewById(R.id.myView);
            myView.setOnClickListener(this);
            View otherView = view.findViewById(R.id.otherView);
            otherView.setOnClickListener(this);
            // The adapter works on checkList itself, so changes made by the events show up after
            // notifyDataSetChanged.
            checkedMenuAdapter = new CheckedMenuAdapter(mContext, listView, checkList);
            listView.setAdapter(checkedMenuAdapter);
            // The total comes from countPrice, formatted with the textview_price string.
            sumPriceTv.setText(String.format(getString(R.string.textview_price), countPrice()));

            //设置dialog宽度
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog spans the full display width and sits at the bottom because of the
            // gravity set above.
            lp.width = display.getWidth(); //设置宽度
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    //增加座位dialog
    private void showConfirmDialog() {
        // Shown when buyTv is tapped but no seat is booked. Take seat moves to the bottom page and
        // opens tab 1 (the booking or queue tab), and cancel just closes the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ordercheck, null);
        final Dialog confirmDialog = new Dialog(this, R.style.DialogStyle);
        confirmDialog.setContentView(view);//自定义布局
        confirmDialog.setCanceledOnTouchOutside(true);// 触摸dialog外部区域会被dismiss掉
        Button takeSeatBtn = (Button) view.findViewById(R.id.takeSeatBtn);
        takeSeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                mcoySnapPageLayout.snapToNext();
                mViewPager.setCurrentItem(1);
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        //设置dialog宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
        // Three quarters of the display width; for example, 1080 px gives 1080 * 3 / 4 = 810.
        lp.width = display.getWidth() * 3 / 4; //设置宽度
        confirmDialog.getWindow().setAttributes(lp);
        confirmDialog.show();
    }

    //未点菜时确认下单dialog
    private void showNoMenuDialog() {
        // Shown when a seat is booked but the cart is empty. Take seat places the order with the
        // empty checkList, and cancel goes to the bottom page on tab 0, the menu.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ordercheck1, null);
        final Dialog noMenuDialog = new Dialog(this, R.style.DialogStyle);
        noMenuDialog.setContentView(view);//自定义布局
        noMenuDialog.setCanceledOnTouchOutside(true);// 触摸dialog外部区域会被dismiss掉
        Button takeSeatBtn = (Button) view.findViewById(R.id.takeSeatBtn);
        takeSeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the seat model again at click time and uses the same isQueue choice as
                // widgetClick: 0 books a seat, anything else queues.
                BookSeatsModel bookSeatsModel = OrderFragment.getSeatModel();
                if (shopDetailModel.getIsQueue() == 0) {
                    DaShop.addBookSeatOrder(mContext, shopId, countPrice() + "", checkList, bookSeatsModel, addOrderCallBack);
                } else
                    DaShop.addQueueOrder(mContext, shopId, countPrice() + "", checkList, bookSeatsModel, addOrderCallBack);
                noMenuDialog.dismiss();
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMenuDialog.dismiss();
                mcoySnapPageLayout.snapToNext();
                mViewPager.setCurrentItem(0);
            }
        });
        //设置dialog宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = noMenuDialog.getWindow().getAttributes();
        // Same three-quarter width as the seat dialog.
        lp.width = display.getWidth() * 3 / 4; //设置宽度
        noMenuDialog.getWindow().setAttributes(lp);
        noMenuDialog.show();
    }


    //监听订单点击事件
    public void onEventMainThread(PubEvent.Order orderEvent) {
        // A point of 0 removes every cart entry with that goodsId. Otherwise matching entries are
        // replaced by the event's model, or the model is appended when none match. For example,
        // goods 5 at point 2 followed by an event for goods 5 at point 3 leaves one entry at point
        // 3.
        if (orderEvent.menuModel.getPoint() == 0) {
            // An explicit iterator is needed because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            for (Iterator<MenuModel> iterator = checkList.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getGoodsId() == orderEvent.menuModel.getGoodsId())
                    iterator.remove();
            }
        } else {
            boolean isExist = false;
            for (MenuModel menuModel : checkList) {
                if (menuModel.getGoodsId() == orderEvent.menuModel.getGoodsId()) {
                    // set changes no list size, so it is allowed inside the for-each loop.
                    checkList.set(checkList.indexOf(menuModel), orderEvent.menuModel);
                    isExist = true;
                }
            }
            if (!isExist)
                checkList.add(orderEvent.menuModel);
        }
        // Only the item count is refreshed here; the price and dialog are updated by ChangeOrder.
        numTv.setText(countNum() + "");
    }

    //清空或修改订单事件
    public void onEventMainThread(PubEvent.ChangeOrder changeOrderEvent) {
        // clearAll empties the cart before any attached menuModel is merged with the same rules as
        // the Order event.
        if (changeOrderEvent.clearAll)
            checkList.clear();
        if (changeOrderEvent.menuModel != null) {
            if (changeOrderEvent.menuModel.getPoint() == 0) {
                for (Iterator<MenuModel> iterator = checkList.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getGoodsId() == changeOrderEvent.menuModel.getGoodsId())
                        iterator.remove();
                }
            } else {
                boolean isExist = false;
                for (MenuModel menuModel : checkList) {
                    if (menuModel.getGoodsId() == changeOrderEvent.menuModel.getGoodsId()) {
                        checkList.set(checkList.indexOf(menuModel), changeOrderEvent.menuModel);
                        isExist = true;
                    }
                }
                if (!isExist)
                    checkList.add(changeOrderEvent.menuModel);
            }
        }
        // sumPriceTv and checkedMenuAdapter are assigned only in showDetailDialog, so this handler
        // relies on that dialog having been built.
        sumPriceTv.setText(String.format(getString(R.string.textview_price), countPrice()));
        numTv.setText(countNum() + "");
        checkedMenuAdapter.notifyDataSetChanged();
        // The dialog closes itself when the last item leaves the cart.
        if (checkList.size() == 0)
            dialog.dismiss();
    }

    /**
     * 监听支付成功事件
     *
     * @param paySuccess
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        // Clears both static fields before finishing, so nothing holds this screen's pager or cart
        // after payment.
        mViewPager = null;
        checkList = null;
        finish();
    }

    public void onEventMainThread(PubEvent.OrderSuccess orderSuccess) {
        // Shows the status text carried by the event.
        statusTv.setText(orderSuccess.status);
    }

    public void onEventMainThread(PubEvent.OrderError orderError) {
        // Shows the textview_seatnull string whenever a seat order error event arrives.
        statusTv.setText(getString(R.string.textview_seatnull));
    }

    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity obj) {
            try {
                if (obj.isSuccess()) {
                    // The data is turned back into a JSON string so org.json can read its
                    // "reqList" array. The same string is then parsed again as the whole
                    // ShopDetailModel.
                    org.json.JSONObject data = new org.json.JSONObject(com.alibaba.fastjson.JSONObject.toJSONString(obj.getData()));
                    list = JSONArray.parseArray(data.getString("reqList"), ShopServiceModel.class);
                    shopDetailModel = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(obj.getData()), ShopDetailModel.class);
                    // View updates are left to handler, message 1.
                    handler.sendEmptyMessage(1);
                } else {
                    ViewUtil.showErrorToast(mContext, obj.getMessage());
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
     * Runs after a collect request. It marks the model as collected so the next tap on collectIv
     * deletes it instead.
     */
    MyHttpCallBack collectCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity obj) {
            try {
                if (obj.isSuccess()) {
                    shopDetailModel.setIsCollected(1);
                    ViewUtil.showToast(mContext, getString(R.string.collect_success));
                    // Uses the same threshold as the scroll bands: at or above the image bottom
                    // the grey icon is shown, and past it the purple one.
                    if (curY <= imageHeight)
                        collectIv.setImageBitmap(collected_grey);
                    else
                        collectIv.setImageBitmap(collected_purple);
                } else {
                    ViewUtil.showErrorToast(mContext, obj.getMessage());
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
     * Mirror of collectCallBack: the model is set back to 0, so the next tap collects again.
     */
    MyHttpCallBack deleteCollectCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity obj) {
            try {
                if (obj.isSuccess()) {
                    shopDetailModel.setIsCollected(0);
                    ViewUtil.showToast(mContext, getString(R.string.deletecollect_success));
                    if (curY <= imageHeight)
                        collectIv.setImageBitmap(collect_grey);
                    else
                        collectIv.setImageBitmap(collect_purple);
                } else {
                    ViewUtil.showErrorToast(mContext, obj.getMessage());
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
     * On success, opens OrderCheckActivity with the seat model, the parsed order info, the cart,
     * the shop name and shopId.
     */
    MyHttpCallBack addOrderCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity obj) {
            try {
                if (obj.isSuccess()) {
                    OrderInfoModel orderInfoModel = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(obj.getData()), OrderInfoModel.class);
                    Intent intent = new Intent(mContext, OrderCheckActivity.class);
                    Bundle bundle = new Bundle();
                    // The seat model is read again here, at response time, rather than taken from
                    // the click.
                    bundle.putSerializable("bookSeatsModel", OrderFragment.getSeatModel());
                    bundle.putSerializable("orderInfoModel", orderInfoModel);
                    // The cast holds because initData creates checkList as an ArrayList.
                    bundle.putSerializable("checkList", (Serializable) checkList);
                    bundle.putString("shopName", shopDetailModel.getName());
                    bundle.putInt("shopId", shopId);
                    intent.putExtras(bundle);
                    SystemUtil.startActivity(mContext, intent);
                } else {
                    ViewUtil.showErrorToast(mContext, obj.getMessage());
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
     * Created with no Looper argument during activity construction, so it binds to the UI thread's
     * looper and handleMessage updates the views there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Shows the launcher icon if the shop picture fails to load.
                    HttpUtil.kjb.displayWithErrorBitmap(shopImgIv, shopDetailModel.getShopPic(), R.mipmap.ic_launcher);
                    tittleTv1.setText(shopDetailModel.getName());
                    tittleTv2.setText(shopDetailModel.getName());
                    ratingbar.setRating((float) shopDetailModel.getStarLevel());
                    focusNumTv.setText(String.format(getString(R.string.textview_focusnumformat), shopDetailModel.getCostNum()));
                    districtTv.setText(shopDetailModel.getBussCycleName());
                    typeTv.setText(shopDetailModel.getShopType());
                    priceTv.setText(String.format(getString(R.string.textview_shopprice), shopDetailModel.getAvgCost()));
                    addressTv.setText(shopDetailModel.getAddress());
                    bussTimeTv.setText(String.format(getString(R.string.textview_busstimeformat), shopDetailModel.getBussTime()));
                    // The page starts scrolled to the top, so the grey variant of the collect icon
                    // matches the transparent bar.
                    if (shopDetailModel.getIsCollected() == 0)
                        collectIv.setImageBitmap(collect_grey);
                    else
                        collectIv.setImageBitmap(collected_grey);
                    // The remark is written only when it is non-null and not empty; otherwise
                    // remarkTv keeps its layout text.
                    if (shopDetailModel.getRemark() != null && !shopDetailModel.getRemark().equals(""))
                        remarkTv.setText(String.format(getString(R.string.textview_bussstoryformat), shopDetailModel.getRemark()));
                    // The service adapter gets the shop's coordinates and phone together with the
                    // reqList services.
                    ShopServiceAdapter shopServiceAdapter = new ShopServiceAdapter(mContext, list, shopDetailModel.getShopLat(), shopDetailModel.getShopLog(), shopDetailModel.getShopPhone());
                    horizontalLv.setAdapter(shopServiceAdapter);
                    // Sizes the horizontal list to the total width of its children.
                    ViewUtil.setListViewWidthBasedOnChildren(mContext, horizontalLv);

                    // isQueue 0 picks the booking tab titles; any other value picks the queue
                    // titles.
                    String[] tabTitle = shopDetailModel.getIsQueue() == 0 ? seatTabTitle : queueTabTitle;
                    // Tabs are added each time message 1 is handled, and initData sends a single
                    // detail request.
                    for (int i = 0; i < tabTitle.length; i++) {
                        mTabLayout.addTab(mTabLayout.newTab().setText(tabTitle[i]));
                    }
                    mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    // The pager adapter gets the same titles and the model, so the pages match the
                    // tabs.
                    mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), tabTitle, shopDetailModel));
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Total quantity in the cart; for example, items at point 2 and 3 give 5.
     */
    private int countNum() {
        int count = 0;
        for (MenuModel menuModel : checkList) {
            count += menuModel.getPoint();
        }
        return count;
    }

    /**
     * Sums point times current price; for example, 2 × 12.5 + 1 × 8 = 33.0, then formats it with
     * StringUtil.doubleFormat. The same string is shown in the dialog and sent with orders.
     */
    private String countPrice() {
        double sumPrice = 0;
        for (MenuModel menuModel : checkList) {
            sumPrice += menuModel.getPoint() * menuModel.getCurrentPrice();
        }
        return StringUtil.doubleFormat(sumPrice);
    }

    /**
     * There are three bands. At currentY <= 0 the title bar is transparent with grey icons. Up to
     * imageHeight it fades in with alpha = 255 * currentY / imageHeight; for example, imageHeight
     * 400 and currentY 100 give 255 * 0.25 = 63.75, truncated to 63. Past the image the background
     * is opaque and the icons turn purple. If imageHeight is 0, the middle band
     * can never be entered, so there is no division by zero.
     */
    @Override
    public void onScroll(int currentX, int currentY, int oldX, int oldY) {
        // Stored so the collect callbacks can pick matching icon colours later.
        curY = currentY;
        if (currentY <= 0) {
            tittleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            // In the transparent band an unloaded model shows the uncollected grey icon.
            if (shopDetailModel != null && shopDetailModel.getIsCollected() != 0)
                collectIv.setImageBitmap(collected_grey);
            else
                collectIv.setImageBitmap(collect_grey);
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else if (currentY > 0 && currentY <= imageHeight) {
            float scale = (float) currentY / imageHeight;
            float alpha = (255 * scale);
            tittleLayout.setBackgroundColor(Color.argb((int) alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0)
                collectIv.setImageBitmap(collect_grey);
            else
                collectIv.setImageBitmap(collected_grey);
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else {
            // Past the image the bar uses the full title colour.
            tittleLayout.setBackgroundColor(titleColor);
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0)
                collectIv.setImageBitmap(collect_purple);
            else
                collectIv.setImageBitmap(collected_purple);
            shareIv.setImageBitmap(share_purple);
            reportIv.setImageBitmap(report_purple);
        }

    }

    /**
     * Scroll callback from the top page itself. It uses the same bands as onScroll and also fades
     * tittleTv1's text with the same alpha. In the band at or above 0 it resets only the
     * background and leaves the text colour and icons as they were.
     */
    @Override
    public void onMyScroll(int currentX, int currentY) {
        curY = currentY;
        if (currentY <= 0) {
            tittleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else if (currentY > 0 && currentY <= imageHeight) {
            float scale = (float) currentY / imageHeight;
            float alpha = (255 * scale);
            tittleLayout.setBackgroundColor(Color.argb((int) alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
            // The text gets the same alpha as the bar; for example, 63 when a quarter of the image
            // has scrolled by.
            tittleTv1.setTextColor(Color.argb((int) alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0)
                collectIv.setImageBitmap(collect_grey);
            else
                collectIv.setImageBitmap(collected_grey);
            shareIv.setImageBitmap(share_grey);
            reportIv.setImageBitmap(report_grey);
        } else {
            tittleLayout.setBackgroundColor(titleColor);
            // Past the image the title text becomes fully opaque in textColor.
            tittleTv1.setTextColor(textColor);
            if (shopDetailModel != null && shopDetailModel.getIsCollected() == 0)
                collectIv.setImageBitmap(collect_purple);
            else
                collectIv.setImageBitmap(collected_purple);
            shareIv.setImageBitmap(share_purple);
            reportIv.setImageBitmap(report_purple);
        }
    }
}
