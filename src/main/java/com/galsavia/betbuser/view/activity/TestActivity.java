/*
 * Demo screen that exercises several widgets: a guide overlay pointed at button1, a filter bar
 * filled from static lists, toast buttons, and a background thread that shows and then hides a
 * progress dialog. initData wires up the guide and the filter bar, and widgetClick routes taps
 * after a double-click check. MyThead posts to mHandler, which runs on the main thread and drives
 * the dialog. onBackPressed closes an open filter panel before it lets the activity go back.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.GuideView;
import com.galsavia.betbuser.view.widget.filterview.FilterData;
import com.galsavia.betbuser.view.widget.filterview.FilterEntity;
import com.galsavia.betbuser.view.widget.filterview.FilterTwoEntity;
import com.galsavia.betbuser.view.widget.filterview.FilterView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class TestActivity extends BaseSwipeBackActivity {

    @BindView(id = R.id.imgBack, click = true)
    private LinearLayout imgBack;
    @BindView(id = R.id.button1, click = true)
    private Button button1;
    @BindView(id = R.id.button2, click = true)
    private Button button2;
    @BindView(id = R.id.image, click = true)
    private ImageView image;

    // 筛选控件是否显示,   -1：不显示
    private int filterPosition = -1;
    @BindView(id = R.id.fv_top_filter)
    private FilterView fvTopFilter;// 筛选控件
    /**
     * Built in initData from the three static data sources and handed to the filter bar.
     */
    private FilterData filterData;
    private Context mContext;

    /**
     * Kept as a field so the click callback can hide the same overlay it belongs to.
     */
    private GuideView guideView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_test);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();

        image.setOnTouchListener(ViewUtil.VIEW_TOUCH_DARK);

        // Custom image drawn beside the highlighted target, sized to its own content.
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.img_guide);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(params);

        // Points a circular highlight at button1, places the image toward the left bottom and lays
        // a shadow-coloured background over the screen.
        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(button1)// 设置目标
                .setCustomGuideView(iv)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // build() assigns guideView before show() is called, so the field is set
                        // by the time a tap arrives.
                        guideView.hide();
                    }
                })
                .build();
        // The guide is shown every time initData runs.
        guideView.show();


        // 筛选控件
        filterData = new FilterData();
        // Category takes the districts with their nested areas, sorts take the two sort options,
        // and filters take the cuisine list.
        filterData.setCategory(getCategoryData());
        filterData.setSorts(getSortData());
        filterData.setFilters(getFilterData());
        // The data is set before the listeners are registered, and the filter bar receives this
        // activity as its context.
        fvTopFilter.setFilterData(this, filterData);
        fvTopFilter.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // Records which tab opened the panel, replacing the -1 that means none, then opens
                // that panel.
                filterPosition = position;
                fvTopFilter.showFilterLayout(position);
            }
        });
        fvTopFilter.setOnItemCategoryClickListener(new FilterView.OnItemCategoryClickListener() {
            // The three item listeners accept selections but take no action.
            @Override
            public void onItemCategoryClick(FilterTwoEntity twoEntity) {

            }
        });
        fvTopFilter.setOnItemSortClickListener(new FilterView.OnItemSortClickListener() {
            @Override
            public void onItemSortClick(FilterEntity entity) {

            }
        });
        fvTopFilter.setOnItemFilterClickListener(new FilterView.OnItemFilterClickListener() {
            @Override
            public void onItemFilterClick(FilterEntity entity) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a filter panel is open, Back only resets the filter bar; a second Back then leaves
        // the activity.
        if (!fvTopFilter.isShowing()) {
            super.onBackPressed();
        } else {
            fvTopFilter.resetAllStatus();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    /********************************** 筛选数据源 ******************************************/
    public static List<FilterEntity> getFilterData() {
        // Each entry pairs a display name with a string value; these ten cuisine types make up the
        // filter list.
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("中餐", "1"));
        element.add(new FilterEntity("西餐", "2"));
        element.add(new FilterEntity("快餐", "3"));
        element.add(new FilterEntity("小吃", "4"));
        element.add(new FilterEntity("自助", "5"));
        element.add(new FilterEntity("茶餐厅", "6"));
        element.add(new FilterEntity("海鲜", "7"));
        element.add(new FilterEntity("烧烤", "8"));
        element.add(new FilterEntity("火锅", "9"));
        element.add(new FilterEntity("烤鱼", "10"));
        return element;
    }

    public static List<FilterTwoEntity> getCategoryData() {
        // One entry per district, each paired with its own area list from getFilterData1 to
        // getFilterData6; a fresh list is built on every call.
        List<FilterTwoEntity> categoryData = new ArrayList<>();
        categoryData.add(new FilterTwoEntity("思明区", getFilterData1()));
        categoryData.add(new FilterTwoEntity("湖里区", getFilterData2()));
        categoryData.add(new FilterTwoEntity("海沧区", getFilterData3()));
        categoryData.add(new FilterTwoEntity("翔安区", getFilterData4()));
        categoryData.add(new FilterTwoEntity("集美区", getFilterData5()));
        categoryData.add(new FilterTwoEntity("同安区", getFilterData6()));
        return categoryData;
    }

    /**
     * getFilterData1 to getFilterData6 each return the areas of one district, in the order shown.
     */
    public static List<FilterEntity> getFilterData1() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("中山路", "1"));
        element.add(new FilterEntity("厦大", "2"));
        element.add(new FilterEntity("厦禾路", "2"));
        return element;
    }

    public static List<FilterEntity> getFilterData2() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("湖里万达", "1"));
        element.add(new FilterEntity("观音山", "2"));
        element.add(new FilterEntity("软件园", "2"));
        element.add(new FilterEntity("汇景广场", "2"));
        return element;
    }

    public static List<FilterEntity> getFilterData3() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("阿罗海", "1"));
        element.add(new FilterEntity("马青路", "2"));
        return element;
    }

    public static List<FilterEntity> getFilterData4() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("汇景", "1"));
        return element;
    }

    public static List<FilterEntity> getFilterData5() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("集美万达", "1"));
        return element;
    }

    public static List<FilterEntity> getFilterData6() {
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("同安影视城", "1"));
        return element;
    }

    public static List<FilterEntity> getSortData() {
        // Two sort choices: by spend per person and by distance from near to far.
        List<FilterEntity> element = new ArrayList<>();
        element.add(new FilterEntity("按人均消费", "1"));
        element.add(new FilterEntity("按由近及远", "2"));
        return element;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // The double-click check guards every button here, including the image whose toast names
        // that check.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.button1:
                    ViewUtil.showMyToast(mContext, "widgetClick");
                    break;
                case R.id.button2:
                    // The wait runs off the main thread, so the UI keeps responding while the
                    // dialog is up.
                    new Thread(new MyThead()).start();
                    break;
                case R.id.image:
                    ViewUtil.showMyToast(mContext, "isFastDoubleClick");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends message 1, waits 3000 ms, then sends message 2, so the dialog stays up for about three
     * seconds. If the sleep is interrupted the wait ends early, but message 2 is still sent and
     * the dialog is still hidden.
     */
    class MyThead implements Runnable
    {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so it is bound to the
     * main looper and may touch the UI; the worker thread only posts messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Code 1 shows the progress dialog and code 2 hides it; other codes are ignored.
            switch (message.what) {
                case 1:
                    ViewUtil.showProgressDialog(mContext, "登录中。。。");
                    break;
                case 2:
                    ViewUtil.hideshowProgressDialog();
                    break;
            }

        }
    };
}
