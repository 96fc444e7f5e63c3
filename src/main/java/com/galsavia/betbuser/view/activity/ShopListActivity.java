/*
 * Shows a paged list of shops inside a pull-to-refresh scroll view, with a top banner, a search
 * box and a filter bar for type, area, sort order and services. Four filter strings are shared by
 * every request: when all are empty the plain list call is used, otherwise the filtered call. The
 * fields page and isLoadAll tie the flow together: pull-down sets page to 1, pull-up in loadData
 * raises it, and myHttpCallBack either replaces or appends the list, or lowers page again on
 * failure. Filter options arrive from two separate requests, and each response pushes the whole
 * filterData into the overlay filter view.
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
import com.galsavia.betbuser.model.adapter.ShopAdapter;
import com.galsavia.betbuser.model.data.CycleModel;
import com.galsavia.betbuser.model.data.ShopBannerModel;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.model.data.ShopTypeModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaBanner;
import com.galsavia.betbuser.model.http.DaShop;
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

/**
 * 商圈列表页
 */
public class ShopListActivity extends BaseSwipeBackActivity {

    /**
     * Filter bar placed inside the scrolling content; tapping one of its tabs shows fvTopFilter
     * and opens the same tab there.
     */
    @BindView(id = R.id.headerFilterViewView)
    private FilterView headerFilterViewView;
    /**
     * Overlay filter view that holds the selectable options; its item listeners in initWidget set
     * the filter strings, and a back press closes it.
     */
    @BindView(id = R.id.fv_top_filter)
    private FilterView fvTopFilter;

    @BindView(id = R.id.refreshLv)
    private ListView refreshLv;

    @BindView(id = R.id.refreshSv)
    private PullToRefreshScrollView refreshSv;

    @BindView(id = R.id.addressTv)
    private TextView addressTv;

    @BindView(id = R.id.searchEdit)
    private ClearEditText searchEdit;

    /**
     * Height is set from the screen width in initWidget; the bannerCallBack makes it visible once
     * a banner of type "02" arrives.
     */
    @BindView(id = R.id.bannerIv, click = true)
    private ImageView bannerIv;

    @BindView(id = R.id.closeLayout, click = true)
    private RelativeLayout closeLayout;


    /**
     * 1-based number of the last page requested, sent to the server as a string.
     */
    private int page;
    /**
     * True once a response returned fewer than 20 shops; while true, pull-up only ends the
     * spinner.
     */
    private boolean isLoadAll;

    private Context mContext;

    /**
     * Backing list shared with shopAdapter; item clicks index into it by position, so it must
     * match what the adapter shows.
     */
    private List<ShopModel> shopModelList = new ArrayList<>();
    private ShopAdapter shopAdapter;

    private List<ShopTypeModel> typeList = new ArrayList<>();

    /**
     * An empty string in any of these four fields means that filter is not applied.
     */
    private String shopType = "";//商家类型

    private String distance = "";//商圈ID
    private String smartOrder = "";//智能排序
    private String searchCondition = "";//搜索条件

    private FilterData filterData;
    /**
     * Index of the filter tab last opened, or -1 before any tab was opened.
     */
    private int filterPosition = -1;

    TextView tvFilter, tvCategory, tvSort, tvService;


    private List<CycleModel> cycleModels = new ArrayList<>();


    private ShopBannerModel.ModelList shopBannerItem;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_shoplist);
        mContext = ShopListActivity.this;
        // Registration here is paired with unregister in onDestroy; it lets onEventMainThread
        // receive PaySuccess.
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
        shopAdapter = new ShopAdapter(mContext, refreshLv, shopModelList);
        refreshLv.setAdapter(shopAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        refreshSv.setMode(PullToRefreshBase.Mode.BOTH);
        refreshSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                // All four filters empty selects the unfiltered list request; any non-empty one
                // sends all four to the filtered request.
                if (shopType.equals("") && distance.equals("") && smartOrder.equals("") && searchCondition.equals("")) {
                    DaShop.getShopList(mContext, "" + page, myHttpCallBack);
                } else {
                    DaShop.getShopListSelect(mContext, "" + page, shopType, distance, smartOrder, searchCondition, myHttpCallBack);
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
                // Guards against opening the shop page twice from a quick double tap.
                if (!ViewUtil.isFastDoubleClick()) {
                    ShopModel shopModel = shopModelList.get(position);
                    // The tapped shop is written to the history database before ShopActivity is
                    // opened with its shopId.
                    HistoryDBUtil.insertHistory(mContext,shopModel);
                    Intent intent = new Intent(mContext, ShopActivity.class);
                    intent.putExtra("shopId", shopModel.getShopId());
                    SystemUtil.startActivity(mContext, intent);
                }
            }
        });
        // These four requests are sent together and may complete in any order; the banner, type
        // and area results only fill views, while the list result fills the adapter.
        DaBanner.getShopBanner(mContext, bannerCallBack);
        DaShop.getShopType(getTypeCallBack);
        DaShop.getCycleList(mContext, getCycleListCallBack);
        DaShop.getShopList(mContext, "" + page, myHttpCallBack);

        headerFilterViewView.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                fvTopFilter.setVisibility(View.VISIBLE);
                filterPosition = position;
                fvTopFilter.showFilterLayout(filterPosition);
            }
        });

        // Sort and service options are fixed lists set here; the type and area options are added
        // by getTypeCallBack and getCycleListCallBack when their responses arrive.
        filterData = new FilterData();
        filterData.setSorts(getSortData());
        filterData.setService(getServiceData());


        fvTopFilter.setHideListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fvTopFilter.setVisibility(View.GONE);
        }
    };

    /**
     * Puts an "all" entry with value "00" first, then one entry per shop type; for two types the
     * result has three entries. The item listener maps "00" back to an empty shopType.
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
     * Builds one two-level entry per area, whose children are that area's cycles keyed by name and
     * id; an area with no cycles gets an empty child list.
     */
    public static List<FilterTwoEntity> getCategoryData(List<CycleModel> myList) {
        List<FilterTwoEntity> areaList = new ArrayList<>();
        for (CycleModel cycleModel : myList) {
            List<FilterEntity> cyclesList = new ArrayList<>();
            for (CycleModel.Cycles cycles : cycleModel.getCycles()) {
                cyclesList.add(new FilterEntity(cycles.getBcName(), cycles.getCycleId()));
            }
            areaList.add(new FilterTwoEntity(cycleModel.getAreaName(), cyclesList));
        }
        return areaList;
    }

    /**
     * The first entry's "00" is turned into an empty smartOrder by the sort listener, so it sends
     * no sort at all.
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

    MyHttpCallBack bannerCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                // The data part is serialised back to JSON and parsed again to turn it into a
                // ShopBannerModel.
                ShopBannerModel shopBannerModel = JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()), ShopBannerModel.class);
                List<ShopBannerModel.ModelList> modelLists = shopBannerModel.getList();
                for (ShopBannerModel.ModelList modelList :
                        modelLists) {
                    // Only the first banner with type "02" is used; the loop stops there, and if
                    // none matches, the image keeps the visibility it already has.
                    if (modelList.getBussType().equals("02")) {
                        bannerIv.setVisibility(View.VISIBLE);
                        shopBannerItem = modelList;
                        // The bundled banner image is shown if loading the remote logo fails.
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


    MyHttpCallBack myHttpCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {

            try {
                List<ShopModel> newList;
                if (httpEntity.isSuccess()) {
                    // Ends the pull animation before the list is updated.
                    refreshSv.onRefreshComplete();
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    newList = JSONArray.parseArray(jsonObject.getString("data"), ShopModel.class);
                    // A null or empty result becomes an empty list, so the size check below sets
                    // isLoadAll. With 20 as the page size, a full page of 20 keeps isLoadAll false
                    // and allows another pull-up, while 7 items set it true.
                    if (newList == null || newList.size() == 0) {
                        newList = new ArrayList<>();
                        isLoadAll = true;
                    }
                    //每次返回最大数
                    isLoadAll = newList.size() < 20;
                    // Page 1 replaces the list, which is how a pull-down or a filter change drops
                    // old results; later pages are appended.
                    if (page == 1) {
                        shopModelList.clear();
                    }
                    shopModelList.addAll(newList);
                    shopAdapter.notifyDataSetChanged();
                    // A ListView nested in a ScrollView needs its height set from its children, or
                    // it shows only part of its rows.
                    ViewUtil.setListViewHeightBasedOnChildren(refreshLv);
                } else {
                    // A server-side error on page 1 clears the list. On a later page it keeps the
                    // pages loaded so far and lowers page again, so the next pull-up asks for it again.
                    if (page == 1) {
                        shopModelList.clear();
                    } else {
                        page--;
                    }
                    shopAdapter.notifyDataSetChanged();
                    refreshSv.onRefreshComplete();
                    ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (page == 1) {
                    shopModelList.clear();
                } else {
                    page--;
                }
                shopAdapter.notifyDataSetChanged();
                refreshSv.onRefreshComplete();
                ViewUtil.showConnectionErrorToast(mContext);
            }
        }

        @Override
        public void fail() {
            // On a network failure, page is lowered for later pages so the next pull-up retries
            // the same page; on page 1 the current list stays as it is.
            if (page > 1) {
                page--;
            }
            ViewUtil.showConnectionErrorToast(mContext);
            refreshSv.onRefreshComplete();
        }
    };


    MyHttpCallBack getTypeCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // The type list is replaced by each response, and the overlay gets the whole
                    // filterData again.
                    typeList = JSONArray.parseArray(jsonObject.getString("data"), ShopTypeModel.class);
                    filterData.setFilters(getFilterData(typeList));
                    // Each of the two option callbacks passes filterData in full, so whichever
                    // arrives last leaves the overlay with both type and area options.
                    fvTopFilter.setFilterData(ShopListActivity.this, filterData);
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


    MyHttpCallBack getCycleListCallBack = new MyHttpCallBack() {
        @Override
        public void success(HttpEntity httpEntity) {
            try {
                if (httpEntity.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(httpEntity));
                    // Area data is parsed the same way as the shop types and goes into the
                    // category tab.
                    cycleModels = JSONArray.parseArray(jsonObject.getString("data"), CycleModel.class);
                    filterData.setCategory(getCategoryData(cycleModels));
                    fvTopFilter.setFilterData(ShopListActivity.this, filterData);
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
    public void initWidget() {
        super.initWidget();
        ViewGroup.LayoutParams para = bannerIv.getLayoutParams();
        // The banner keeps a width-to-height ratio of 3.29; on a 1080-pixel-wide screen the height
        // is 1080 / 3.29, cut down to 328.
        para.height = (int) (SystemUtil.getScreenWidth(mContext) / 3.29);
        para.width = SystemUtil.getScreenWidth(mContext);
        bannerIv.setLayoutParams(para);
        // These header labels are updated to show the entry chosen in each overlay tab.
        tvFilter = (TextView) headerFilterViewView.findViewById(R.id.tv_filter);
        tvCategory = (TextView) headerFilterViewView.findViewById(R.id.tv_category);
        tvSort = (TextView) headerFilterViewView.findViewById(R.id.tv_sort);
        tvService = (TextView) headerFilterViewView.findViewById(R.id.tv_service);

        // Tapping a tab in the overlay switches which filter list it shows.
        fvTopFilter.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                filterPosition = position;
                fvTopFilter.showFilterLayout(filterPosition);
            }
        });

        fvTopFilter.setOnItemFilterClickListener(new FilterView.OnItemFilterClickListener() {
            @Override
            public void onItemFilterClick(FilterEntity entity) {

                // "00" is the "all" entry added by getFilterData, so it clears the type filter.
                if (entity.getValue().equals("00")) {
                    shopType = "";
                } else {
                    shopType = entity.getValue();
                }
                tvFilter.setText(entity.getKey());
                // setRefreshing starts the pull-down refresh, whose listener resets page to 1 and
                // requests the list with the new filters.
                refreshSv.setRefreshing();
            }
        });

        fvTopFilter.setOnItemCategoryClickListener(new FilterView.OnItemCategoryClickListener() {
            @Override
            public void onItemCategoryClick(FilterTwoEntity entity) {
                tvCategory.setText(entity.getSelectedFilterEntity().getKey());
                // The selected area's value is used as it is; unlike type and sort, there is no
                // "00" entry here.
                distance = entity.getSelectedFilterEntity().getValue();
                refreshSv.setRefreshing();
            }
        });

        fvTopFilter.setOnItemSortClickListener(new FilterView.OnItemSortClickListener() {
            @Override
            public void onItemSortClick(FilterEntity entity) {
                // "00" is the default sort entry, so choosing it removes the sort parameter.
                if (entity.getValue().equals("00")) {
                    smartOrder = "";
                } else {
                    smartOrder = entity.getValue();
                }
                tvSort.setText(entity.getKey());
                refreshSv.setRefreshing();
            }
        });
        fvTopFilter.setServiceClickListener(new FilterView.OnServiceClickListener() {
            @Override
            public void onServiceClick(List<FilterEntity> entityList) {

            }
        });


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String str = ViewUtil.getViewText(searchEdit);
                // Empty text shows a toast for any editor action and returns false. It clears a
                // previous searchCondition, so later refreshes show all shops again.
                if (str.equals("")) {
                    ViewUtil.showErrorToast(mContext, getString(R.string.input_null));
                    searchCondition = "";
                } else {
                    // Non-empty text is only applied on the keyboard's search action; any other
                    // action returns false and leaves searchCondition unchanged.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ViewUtil.hideKeyboard(searchEdit);
                        searchCondition = str;
                        // Returning true after starting the refresh tells the editor the search
                        // action was handled.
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
        // Fast double taps are ignored; only closeLayout is handled, and it closes the screen.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.closeLayout:
                    finish();
                    break;
            }
        }
    }

    private void loadData() {
        // When everything is loaded, no request is sent and only the pull-up spinner is stopped.
        if (isLoadAll) {
            refreshSv.onRefreshComplete();
        } else {
            // The page number rises before the request; a failed load lowers it again, so the
            // next pull-up asks for the same page.
            page++;
            // keep the active filters when loading further pages
            if (shopType.equals("") && distance.equals("") && smartOrder.equals("") && searchCondition.equals("")) {
                DaShop.getShopList(mContext, "" + page, myHttpCallBack);
            } else {
                DaShop.getShopListSelect(mContext, "" + page, shopType, distance, smartOrder, searchCondition, myHttpCallBack);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the open filter overlay, and only leaves the screen when no
        // overlay is showing.
        if (!fvTopFilter.isShowing()) {
            super.onBackPressed();
        } else {
            fvTopFilter.resetAllStatus();
        }
    }


    /**
     * EventBus delivers this method on the main thread by its name; a successful payment closes
     * the shop list.
     */
    public void onEventMainThread(PubEvent.PaySuccess paySuccess) {
        finish();
    }

}
