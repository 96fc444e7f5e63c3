/*
 * Shows a shop's wash menu as a scrollable strip of category radio buttons above a list of the
 * checked category's menu items. Creating the view reads shopId, registers for events and requests
 * the categories. categoryCallBack adds one button per category, checks the first and requests its
 * menus, and each later check requests menus again through the group's listener. menusCallBack
 * swaps in entries from WashActivity.checkList that share a goodsId, then binds a new adapter. The
 * two event handlers edit menuModels in place and refresh that adapter, so a menu response must
 * have set it first.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.adapter.WashMenuAdapter;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.ShopCategoryModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.WashActivity;
import com.galsavia.betbuser.view.widget.FlowRadioGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WashMenuFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View rootView;
    private HorizontalScrollView horizontalSv;
    private FlowRadioGroup flowRG;
    /**
     * Static so isListViewReachTopEdge can be called without an instance; it holds the list of
     * whichever instance last ran initWidget.
     */
    private static ListView listView;
    private ImageView leftIv,rightIv;

    private WashMenuAdapter adapter;
    private List<MenuModel> menuModels = new ArrayList<>();
    private List<ShopCategoryModel> categoryModels = new ArrayList<>();

    private int shopId;
    /**
     * Id of the checked category, which is also a RadioButton id because each button gets its
     * category's id.
     */
    private int categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs an arguments Bundle; Bundle.getInt yields 0 when the shopId key is absent.
        shopId = getArguments().getInt("shopId");

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        mContext = getActivity();
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Widgets are found before any request goes out, since both callbacks write into flowRG
        // and listView.
        initWidget();
        initData();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void initWidget(){
        leftIv=(ImageView)rootView.findViewById(R.id.leftIv);
        rightIv=(ImageView)rootView.findViewById(R.id.rightIv);

        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        horizontalSv=(HorizontalScrollView)rootView.findViewById(R.id.horizontalSv);
        flowRG=(FlowRadioGroup)rootView.findViewById(R.id.flowRG);
        listView = (ListView)rootView.findViewById(R.id.listView);

        flowRG.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // checkedId is a category id here, so it is stored directly and that category's
                // menus are requested at once.
                categoryId=checkedId;
                DaShop.getShopMenus(shopId, categoryId, menusCallBack);

            }
        });
    }

    /**
     * True by default, including when listView is null or has no children. Only when the first
     * visible position is 0 and that child exists does the result become whether its top is 0; a
     * top of -12 after a small scroll gives false.
     */
    public static boolean isListViewReachTopEdge() {
        boolean result = true;
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            if (topChildView != null) {
                result = topChildView.getTop() == 0;
            }
        }
        return result;
    }

    public void initData(){
        DaShop.getShopCategory(shopId,categoryCallBack);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtil.isFastDoubleClick reports are dropped; otherwise the arrows step
        // the category strip left or right.
        if (!ViewUtil.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.leftIv:
                    horizontalSv.arrowScroll(View.FOCUS_LEFT);
                    break;
                case R.id.rightIv:
                    horizontalSv.arrowScroll(View.FOCUS_RIGHT);
                    break;
            }
        }
    }

    /**
     * Handles the category response; any exception inside, such as get(0) on an empty category
     * list, ends in the connection error toast.
     */
    MyHttpCallBack categoryCallBack=new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // Round-trips the entity through JSON text so its data field can be read as a
                    // string and parsed into models.
                    JSONObject jsonObject= JSON.parseObject(JSON.toJSONString(httpEntity));
                    categoryModels = JSONArray.parseArray(jsonObject.getString("data"), ShopCategoryModel.class);
                    for (int i=0;i<categoryModels.size();i++){
                        RadioButton radioButton = (RadioButton)LayoutInflater.from(mContext).inflate(R.layout.menu_radiobutton, null);
                        radioButton.setText(categoryModels.get(i).getCategoryName());
                        // The button id is the category id, which the check listener then passes
                        // on as categoryId.
                        radioButton.setId(categoryModels.get(i).getCategoryId());
                        flowRG.addView(radioButton);
                    }
                    // The first category is checked and its menus requested, so the list fills
                    // without user action.
                    flowRG.check(categoryModels.get(0).getCategoryId());
                    categoryId=categoryModels.get(0).getCategoryId();
                    DaShop.getShopMenus(shopId, categoryId, menusCallBack);
                }else{
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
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

    MyHttpCallBack menusCallBack=new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject= JSON.parseObject(JSON.toJSONString(httpEntity));
                    menuModels = JSONArray.parseArray(jsonObject.getString("data"), MenuModel.class);
                    // Entries already in WashActivity.checkList take the place of fetched items
                    // with the same goodsId, so state kept on those objects shows again after
                    // switching categories.
                    List<MenuModel> checkList = WashActivity.checkList;
                    for (MenuModel checkedModel : checkList) {
                        for (MenuModel listModel : menuModels) {
                            if (checkedModel.getGoodsId() == listModel.getGoodsId()){
                                menuModels.set(menuModels.indexOf(listModel), checkedModel);
                            }
                        }
                    }
                    // A new adapter is made for each response; the event handlers below refresh
                    // this one.
                    adapter = new WashMenuAdapter(mContext,listView,menuModels);
                    listView.setAdapter(adapter);
                }else{
                    ViewUtil.showErrorToast(mContext,httpEntity.getMessage());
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
     * EventBus calls this on the main thread for WashOrder events; the item with the event's
     * goodsId is replaced by the event's model.
     */
    public void onEventMainThread(PubEvent.WashOrder washOrderEvent) {
        for (MenuModel menuModel : menuModels) {
            if (washOrderEvent.menuModel.getGoodsId() == menuModel.getGoodsId()){
                menuModels.set(menuModels.indexOf(menuModel), washOrderEvent.menuModel);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PubEvent.ChangeWashOrder changeWashOrderEvent) {
        // clearAll zeroes point on every item in place; a model carried by the same event is still
        // applied afterwards.
        if (changeWashOrderEvent.clearAll) {
            for (MenuModel menuModel : menuModels) {
                int index = menuModels.indexOf(menuModel);
                menuModel.setPoint(0);
                menuModels.set(index, menuModel);
            }
        }
        if (changeWashOrderEvent.menuModel != null) {
            for (MenuModel menuModel : menuModels) {
                if (changeWashOrderEvent.menuModel.getGoodsId() == menuModel.getGoodsId()) {
                    menuModels.set(menuModels.indexOf(menuModel), changeWashOrderEvent.menuModel);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
