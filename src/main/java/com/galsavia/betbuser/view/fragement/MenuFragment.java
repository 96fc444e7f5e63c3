/*
 * Shows a shop's menu as a scrolling row of category radio buttons above a list of dishes for the
 * checked category. onCreateView reads shopId and wires the widgets, then requests the categories.
 * categoryCallBack builds one radio button per category, checks the first and requests its dishes,
 * and menusCallBack builds a new MenuAdapter over them; picking another category repeats the dish
 * request. Quantity changes arrive as EventBus events, are written back into menuModels and
 * redrawn. Dishes already in ShopActivity.checkList replace the freshly loaded copies, so counts
 * survive a category switch.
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
import com.galsavia.betbuser.model.adapter.MenuAdapter;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.ShopCategoryModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.ShopActivity;
import com.galsavia.betbuser.view.widget.FlowRadioGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
菜单界面
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Static so isListViewReachTopEdge can be called without an instance; it holds the list from
     * the most recently created view.
     */
    private static ListView listView;
    private Context mContext;
    private View rootView;
    private ImageView leftIv, rightIv;
    private HorizontalScrollView horizontalSv;
    private FlowRadioGroup flowRG;
    private MenuAdapter adapter;
    private List<MenuModel> menuModels = new ArrayList<>();
    private List<ShopCategoryModel> categoryModels = new ArrayList<>();
    private int shopId;
    private int categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null arguments Bundle; getInt gives 0 when the shopId key is absent.
        shopId = getArguments().getInt("shopId");
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        mContext = getActivity();
        // Registered here and unregistered in onDestroyView. Keep the two calls paired.
        EventBus.getDefault().register(this);
        initWidget();
        // initWidget must run first, because the callbacks started by initData write into flowRG
        // and listView.
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void initWidget() {
        leftIv = (ImageView) rootView.findViewById(R.id.leftIv);
        rightIv = (ImageView) rootView.findViewById(R.id.rightIv);
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        horizontalSv = (HorizontalScrollView) rootView.findViewById(R.id.horizontalSv);
        flowRG = (FlowRadioGroup) rootView.findViewById(R.id.flowRG);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // checkedId is the radio button's view id, which categoryCallBack set to the category id,
        // so it goes straight into the dish request.
        flowRG.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                categoryId = checkedId;
                DaShop.getShopMenus(shopId, categoryId, menusCallBack);
            }
        });
    }

    //listview滑动到顶点的时候返回true
    public static boolean isListViewReachTopEdge() {
        // True only when the first adapter row is the first visible child and its top is at 0. A
        // null list, a scrolled list or a list with no children gives false.
        boolean result = false;
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            View topChildView = listView.getChildAt(0);
            if (topChildView != null) {
                if (topChildView.getTop() == 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public void initData() {
        DaShop.getShopCategory(shopId, categoryCallBack);
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.leftIv:
                    horizontalSv.arrowScroll(View.FOCUS_LEFT);
                    break;
                case R.id.rightIv:
                    horizontalSv.arrowScroll(View.FOCUS_RIGHT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 事件订阅者处理点击列表后数量发生的变化
     *
     * @param order
     */
    public void onEventMainThread(PubEvent.Order order) {
        // Matches by goods id and stores the event's model at that index, so the row shows the
        // count the sender changed.
        for (MenuModel menuModel : menuModels) {
            if (order.menuModel.getGoodsId() == menuModel.getGoodsId()) {
                menuModels.set(menuModels.indexOf(menuModel), order.menuModel);
            }
        }
        // Relies on adapter having been built by menusCallBack before an event arrives.
        adapter.notifyDataSetChanged();
    }

    /**
     * 事件订阅者 清空已点的
     *
     * @param changeOrder
     */
    public void onEventMainThread(PubEvent.ChangeOrder changeOrder) {
        // clearAll zeroes each dish's point count in place; set stores the same object back at its
        // own index.
        if (changeOrder.clearAll) {
            for (MenuModel menuModel : menuModels) {
                int index = menuModels.indexOf(menuModel);
                menuModel.setPoint(0);
                menuModels.set(index, menuModel);
            }
        }
        // Runs after the reset, so a model carried in the same event overrides the zeroed entry
        // for its goods id.
        if (changeOrder.menuModel != null) {
            for (MenuModel menuModel : menuModels) {
                if (changeOrder.menuModel.getGoodsId() == menuModel.getGoodsId()) {
                    menuModels.set(menuModels.indexOf(menuModel), changeOrder.menuModel);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    //获取商家的菜品种类
    MyHttpCallBack categoryCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    // Round-trips the entity through JSON text to read its data field as a string,
                    // which parseArray maps to ShopCategoryModel objects.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    categoryModels = JSONArray.parseArray(jsonObject.getString("data"), ShopCategoryModel.class);
                    for (int i = 0; i < categoryModels.size(); i++) {
                        RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.menu_radiobutton, null);
                        radioButton.setText(categoryModels.get(i).getCategoryName());
                        // The view id becomes the category id, which the check listener reads back
                        // as checkedId.
                        radioButton.setId(categoryModels.get(i).getCategoryId());
                        flowRG.addView(radioButton);
                    }
                    // An empty category list makes get(0) throw, and the catch below turns that
                    // into the connection-error toast. Otherwise the first category is checked and
                    // its dishes are requested.
                    flowRG.check(categoryModels.get(0).getCategoryId());
                    categoryId = categoryModels.get(0).getCategoryId();
                    DaShop.getShopMenus(shopId, categoryId, menusCallBack);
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

    //获取商家某一种类下的菜品
    MyHttpCallBack menusCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // Replaces the list reference. The event handlers then update this new list,
                    // and the adapter built below is the one they notify.
                    menuModels = JSONArray.parseArray(jsonObject.getString("data"), MenuModel.class);
                    //动态刷新选购的数量
                    List<MenuModel> checkList = ShopActivity.checkList;
                    // Each loaded dish whose goods id is in checkList is swapped for the chosen
                    // model. For example, if checkList holds goods 7 with point 2, the loaded
                    // goods 7 is replaced and its row shows 2.
                    for (MenuModel checkedModel : checkList) {
                        for (MenuModel listModel : menuModels) {
                            if (checkedModel.getGoodsId() == listModel.getGoodsId()) {
                                menuModels.set(menuModels.indexOf(listModel), checkedModel);
                            }
                        }
                    }
                    // A fresh adapter per category load; the event handlers notify whichever
                    // adapter was built last.
                    adapter = new MenuAdapter(mContext, listView, menuModels);
                    listView.setAdapter(adapter);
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

}
