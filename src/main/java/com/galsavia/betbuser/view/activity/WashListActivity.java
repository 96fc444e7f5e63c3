/*
 * Shows a paged, pull-to-refresh list of shops that can be filtered by type, area and sort order,
 * or by a search text. Startup fires four requests: banner, shop types, area cycles and page 1.
 * The type and cycle answers fill one shared FilterData that feeds the floating filter bar. Each
 * filter or search change stores its criterion and starts a refresh. Every refresh or load-more
 * picks the unfiltered endpoint while all four criteria are empty, and the selecting one
 * otherwise. myHttpCallBack merges each page into shopModelList and keeps page and isLoadAll
 * consistent on failure.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.model.adapter.WashAdapter;
import com.galsavia.betbuser.model.data.CycleModel;
import com.galsavia.betbuser.model.data.ShopBannerModel;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.model.data.ShopTypeModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaBanner;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.model.http.DaWash;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.PubEvent;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.filterview.FilterData;
import com.galsavia.betbuser.view.widget.filterview.FilterEntity;
import com.galsavia.betbuser.view.widget.filterview.FilterTwoEntity;
import com.galsavia.betbuser.view.widget.filterview.FilterView;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshBase;
import com.galsavia.betbuser.view.widget.pulltorefresh.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class WashListActivity extends BaseSwipeBackActivity {

    @BindView(id = R.id.closeLayout, click = true)
    private RelativeLayout closeLayout;
    @BindView(id = R.id.refreshSv)
    private PullToRefreshScrollView refreshSv;
    @BindView(id = R.id.refreshLv)
    private ListView refreshLv;
    @BindView(id = R.id.addressTv)
    private TextView addressTv;

    @BindView(id = R.id.searchEdit)
    private ClearEditText searchEdit;

    private Context mContext;
    /**
     * Backing list shared with washAdapter. A page-1 answer replaces its contents, and any later
     * page is appended to it.
     */
    private List<ShopModel> shopModelList = new ArrayList<>();
    private WashAdapter washAdapter;
    /**
     * 1-based page number. loadData increases it before a load-more request, and failure paths
     * step it back.
     */
    private int page;
    /**
     * Set once a page returns fewer than 20 items. While it is set, pull-up only ends the refresh
     * animation and sends no request.
     */
    private boolean isLoadAll;

    @BindView(id = R.id.fv_top_filter)
    private FilterView fvTopFilter;
    @BindView(id = R.id.headerFilterViewView)
    private FilterView headerFilterViewView;

    private List<ShopTypeModel> typeList = new ArrayList<>();

    /**
     * Empty string means "no constraint" for each of these. Only when all four are empty does the
     * unfiltered list endpoint get used.
     */
    private String shopType = "";
    private String distance = "";
    private String smartOrder = "";
    private String searchCondition = "";

    @BindView(click = true, id = R.id.bannerIv)
    private ImageView bannerIv;
    private ShopBannerModel.ModelList shopBannerItem;
    private int filterPosition = -1;
    TextView tvFilter,tvSort,tvService,tvCategory;
    private FilterData filterData;
    private List<CycleModel> cycleModels = new ArrayList<>();


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_shoplist);
        mContext = this;
        // Registered here and unregistered in onDestroy so onEventMainThread can receive
        // PaySuccess while the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        addressTv.setText(Location.getInstance(mContext).getLocationInfo().getPoiName());
        page = 1;
        isLoadAll = false;

        washAdapter = new WashAdapter(mContext, refreshLv, shopModelList);
        refreshLv.setAdapter(washAdapter);

        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        refreshSv.setMode(PullToRefreshBase.Mode.BOTH);
        refreshSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down always restarts at page 1, so myHttpCallBack clears the list before
                // adding the answer.
                page = 1;
                if (shopType.equals("") && distance.equals("") && smartOrder.equals("") && searchCondition.equals(""))
                    DaWash.getWashList(mContext, page + "", myHttpCallBack);
                else {
                    DaWash.getShopListSelect(mContext, page + "", shopType, distance, smartOrder, searchCondition, myHttpCallBack);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ViewUtil.isFastDoubleClick()) {
                    ShopModel shopModel = shopModelList.get(position);
                    HistoryDBUtil.insertHistory(mContext,shopModel);
                    Intent intent = new Intent(mContext, WashActivity.class);
                    intent.putExtra("shopId", shopModel.getShopId());
                    SystemUtil.startActivity(mContext, intent);
                }
            }
        });
        // These requests run in parallel. The type and cycle callbacks each write into the shared
        // filterData and push it to fvTopFilter, so whichever answer arrives last carries both
        // sets.
        DaBanner.getShopBanner(mContext, bannerCallBack);

        DaWash.getShopType(getTypeCallBack);
        DaShop.getCycleList(mContext, getCycleListCallBack);
        DaWash.getWashList(mContext, page + "", myHttpCallBack);
        // A tab tap in the header filter shows the floating fvTopFilter at that tab. Position 3 is
        // ignored here.
        headerFilterViewView.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                if (position != 3) {
                    fvTopFilter.setVisibility(View.VISIBLE);
                    filterPosition = position;
                    fvTopFilter.showFilterLayout(filterPosition);
                }
            }
        });
        filterData = new FilterData();
        // Sort options are local and set immediately. The type and area lists are filled later by
        // their callbacks.
        filterData.setSorts(getSortData());
        fvTopFilter.setHideListener(onClickListener);

    }
    /**
     * Passed to fvTopFilter as its hide listener; it hides the floating filter bar again.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fvTopFilter.setVisibility(View.GONE);
        }

    };
    /**
     * Prepends an entry with value "00" before the server types. onItemFilterClick turns "00" into
     * an empty shopType, i.e. no type filter. For example, two server types yield a list of three.
     */
    public static List<FilterEntity> getFilterData(List<ShopTypeModel> myList) {
        List<FilterEntity> list = new ArrayList<>();
        list.add(new FilterEntity("全部", "00"));
        for (ShopTypeModel shopTypeModel : myList) {
            list.add(new FilterEntity(shopTypeModel.getName(), shopTypeModel.getValue()));
        }
        return list;
    }

    /**
     * Builds one two-level entry per area, whose children are that area's cycles keyed by cycle
     * id. The selected child's value ends up in distance.
     */
    public static List<FilterTwoEntity> getCategoryData(List<CycleModel> myList) {
        List<FilterTwoEntity> areaList = new ArrayList<>();
        List<FilterEntity> cyclesList;
        for (CycleModel cycleModel : myList) {
            cyclesList = new ArrayList<>();
            for (CycleModel.Cycles cycles : cycleModel.getCycles()) {
                cyclesList.add(new FilterEntity(cycles.getBcName(), cycles.getCycleId()));
            }
            areaList.add(new FilterTwoEntity(cycleModel.getAreaName(), cyclesList));
        }
        return areaList;
    }

    /**
     * The first entry's "00" is mapped to an empty smartOrder by onItemSortClick, so choosing it
     * lets the list fall back to the unfiltered endpoint.
     */
    public static List<FilterEntity> getSortData() {
        List<FilterEntity> list = new ArrayList<>();
        list.add(new FilterEntity("智能排序", "00"));
        list.add(new FilterEntity("离我最近", "02"));
        list.add(new FilterEntity("关注最多", "03"));
        list.add(new FilterEntity("评分最高", "04"));
        return list;
    }

    public static List<FilterEntity> getServiceData() {
        List<FilterEntity> list = new ArrayList<>();
        list.add(new FilterEntity("订座", "01"));
        list.add(new FilterEntity("排号", "02"));
        list.add(new FilterEntity("点菜", "03"));
        list.add(new FilterEntity("包厢", "04"));
        list.add(new FilterEntity("Wi-Fi", "05"));
        list.add(new FilterEntity("停车位", "06"));
        return list;
    }


    @Override
    public void initWidget() {
        super.initWidget();
        ViewGroup.LayoutParams para = bannerIv.getLayoutParams();
        // Height follows the screen width divided by 3.29. For example, a 1080-pixel-wide screen
        // gives 1080 / 3.29 = 328.27, truncated to 328.
        para.height =(int)(SystemUtil.getScreenWidth(mContext)/3.29);
        para.width = SystemUtil.getScreenWidth(mContext);
        bannerIv.setLayoutParams(para);

        // These header labels are overwritten with the chosen entry's key after each selection.
        tvFilter = (TextView) headerFilterViewView.findViewById(R.id.tv_filter);
        tvCategory =(TextView)headerFilterViewView.findViewById(R.id.tv_category);
        tvSort = (TextView) headerFilterViewView.findViewById(R.id.tv_sort);
        tvService =(TextView)headerFilterViewView.findViewById(R.id.tv_service);
        fvTopFilter.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                if (position != 3) {
                    filterPosition = position;
                    fvTopFilter.showFilterLayout(position);
                }

            }
        });
        //分类
        fvTopFilter.setOnItemFilterClickListener(new FilterView.OnItemFilterClickListener() {
            @Override
            public void onItemFilterClick(FilterEntity entity) {
                // "00" clears the type filter. The label shows the chosen key, and setRefreshing
                // starts a refresh with the new criterion.
                if (entity.getValue().equals("00")) {
                    shopType = "";
                } else
                    shopType = entity.getValue();
                tvFilter.setText(entity.getKey());
                refreshSv.setRefreshing();
            }
        });

        //商圈
        fvTopFilter.setOnItemCategoryClickListener(new FilterView.OnItemCategoryClickListener() {
            @Override
            public void onItemCategoryClick(FilterTwoEntity entity) {
                // The area value is stored as given, with no "00" check, and a refresh is started.
                tvCategory.setText(entity.getSelectedFilterEntity().getKey());
                distance = entity.getSelectedFilterEntity().getValue();
                refreshSv.setRefreshing();
            }
        });

        //排序
        fvTopFilter.setOnItemSortClickListener(new FilterView.OnItemSortClickListener() {
            @Override
            public void onItemSortClick(FilterEntity entity) {
                if (entity.getValue().equals("00")) {
                    smartOrder = "";
                } else
                    smartOrder = entity.getValue();
                tvSort.setText(entity.getKey());
                refreshSv.setRefreshing();
            }
        });

        //服务
        fvTopFilter.setServiceClickListener(new FilterView.OnServiceClickListener() {
            @Override
            public void onServiceClick(List<FilterEntity> filterEntitys) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text shows an error, clears a previous search and returns false. Only the
                // IME search action stores the text and reloads the list.
                String text = ViewUtil.getViewText(searchEdit);
                if (text.equals("")) {
                    ViewUtil.showErrorToast(mContext, getString(R.string
                            .input_null));
                    searchCondition = "";
                } else {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ViewUtil.hideKeyboard(searchEdit);
                        searchCondition = text;
                        refreshSv.setRefreshing();
                        return true;
                    }
                }
                return false;
            }
        });
    }



    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeLayout:
                    finish();
                    break;
            }
        }
    }

    /**
     * Uses the same endpoint choice as pull-down but for page + 1. For example, page 2 becomes 3,
     * and a failed answer steps it back to 2.
     */
    private void loadData() {
        if (isLoadAll) {
            refreshSv.onRefreshComplete();
        } else {
            page++;
            if (shopType.equals("") && distance.equals("") && smartOrder.equals("") && searchCondition.equals(""))
                DaWash.getWashList(mContext, page + "", myHttpCallBack);
            else {
                DaWash.getShopListSelect(mContext, page + "", shopType, distance, smartOrder, searchCondition, myHttpCallBack);
            }
        }
    }

    /**
     * Shows the first banner entry whose bussType is "01" and keeps it in shopBannerItem. If no
     * entry matches, bannerIv's visibility is not changed here.
     */
    MyHttpCallBack bannerCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                ShopBannerModel shopBannerModel = JSONObject.parseObject(JSONObject.toJSONString(httpEntity
                        .getData()), ShopBannerModel.class);
                List<ShopBannerModel.ModelList> modelLists = shopBannerModel.getList();
                for (ShopBannerModel.ModelList modelList : modelLists) {
                    if (modelList.getBussType().equals("01")) {
                        bannerIv.setVisibility(View.VISIBLE);
                        shopBannerItem = modelList;
                        HttpUtil.kjb.displayWithErrorBitmap(bannerIv, modelList.getBussLogo(), R.mipmap.banner);
                        break;
                    }
                }

            }
        }

        @Override
        public void fail() {

        }
    };
    /**
     * Re-serializes the whole HttpEntity with fastjson and reads its "data" field as a ShopModel
     * array.
     */
    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    refreshSv.onRefreshComplete();
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    List<ShopModel> list = JSONArray.parseArray(jsonObject.getString("data"), ShopModel.class);
                    // A null or empty answer is turned into an empty list, so the rest of the
                    // block runs without null checks.
                    if (list == null || list.size() == 0) {
                        isLoadAll = true;
                        list = new ArrayList<>();
                    }
                    // A short page marks the end. For example, 20 items leave pull-up active,
                    // while 7 items stop further requests.
                    if (list.size() < 20)
                        isLoadAll = true;
                    else
                        isLoadAll = false;
                    if (page == 1) {
                        shopModelList.clear();
                    }
                    shopModelList.addAll(list);
                    washAdapter.notifyDataSetChanged();
                    // The ListView sits inside a ScrollView, so its height is recomputed to show
                    // every row.
                    ViewUtil.setListViewHeightBasedOnChildren(refreshLv);
                } else {
                    // Page 1 is never stepped back, so a failed first load keeps page at 1.
                    if (page > 1) {
                        page--;
                    }
                    refreshSv.onRefreshComplete();
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (page > 1) {
                    page--;
                }
                refreshSv.onRefreshComplete();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            if (page > 1) {
                page--;
            }
            ViewUtil.showConnectionErrorToast(mContext);
            refreshSv.onRefreshComplete();
        }
    };
    //类型
    MyHttpCallBack getTypeCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // Replaces typeList with the server list, and the filter bar is rebuilt with
                    // the "00" entry in front.
                    typeList = JSONArray.parseArray(jsonObject.getString("data"), ShopTypeModel.class);
                    filterData.setFilters(getFilterData(typeList));
                    fvTopFilter.setFilterData(WashListActivity.this,filterData);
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
    //商圈
    MyHttpCallBack getCycleListCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // Replaces cycleModels and rebuilds the area tab from it.
                    cycleModels = JSONArray.parseArray(jsonObject.getString("data"), CycleModel.class);
                    filterData.setCategory(getCategoryData(cycleModels));
                    fvTopFilter.setFilterData(WashListActivity.this,filterData);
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
     * A posted PaySuccess event closes this list.
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        finish();
    }
}
