/*
 * Home screen with a city picker, an auto-scrolling banner, a list of recommended shops and entry
 * buttons. The layout comes from inflaterView, and the annotated views are bound, with clicks on
 * the click-enabled ones routed to widgetClick. initData only shows the saved city. Network
 * loading starts when the handler returned by getHandler receives message 103. That message
 * fetches cities, banners, recommended shops and button state, and each reply has its own callback
 * that rebuilds its part of the screen. Choosing a city from the menu saves it and fetches
 * banners, shops and buttons again, while btnSwitch, set from the button reply, decides whether
 * the dinner entry opens.
 */
package com.galsavia.betbuser.view.fragement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.db.HistoryDBUtil;
import com.galsavia.betbuser.model.adapter.ShopAdapter;
import com.galsavia.betbuser.model.data.BannerModel;
import com.galsavia.betbuser.model.data.BtnsModel;
import com.galsavia.betbuser.model.data.CityModel;
import com.galsavia.betbuser.model.data.ShopModel;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.model.http.DaBanner;
import com.galsavia.betbuser.model.http.DaLocation;
import com.galsavia.betbuser.model.http.DaPublic;
import com.galsavia.betbuser.model.http.DaShop;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.HttpUtil;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;
import com.galsavia.betbuser.view.activity.ScaningActivity;
import com.galsavia.betbuser.view.activity.ShopActivity;
import com.galsavia.betbuser.view.activity.ShopListActivity;
import com.galsavia.betbuser.view.activity.ShopWebViewActivity;
import com.galsavia.betbuser.view.activity.WashActivity;
import com.galsavia.betbuser.view.activity.WashListActivity;
import com.galsavia.betbuser.view.activity.WashWebViewActivity;
import com.galsavia.betbuser.view.activity.WebViewActivity;
import com.galsavia.betbuser.view.widget.ClearEditText;
import com.galsavia.betbuser.view.widget.ListViewForScrollView;
import com.galsavia.betbuser.view.widget.ObservableScrollView;
import com.galsavia.betbuser.view.widget.ScrollViewListener;
import com.galsavia.betbuser.view.widget.filterview.MenuHelper;
import com.galsavia.betbuser.view.widget.filterview.OnMenuClick;
import com.galsavia.betbuser.view.widget.loopviewpager.AutoLoopViewPager;
import com.galsavia.betbuser.view.widget.loopviewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

public class LifeFragement extends KJFragment implements ScrollViewListener {

	/**
	 * Fields marked click = true send their taps to widgetClick; the others are only bound.
	 */
	@BindView(click = true, id = R.id.shareIv)
	private ImageView shareIv;
	@BindView(click = true, id = R.id.privilegeIv)
	private ImageView privilegeIv;
	@BindView(click = true, id = R.id.giftbagIv)
	private ImageView giftbagIv;
	@BindView(click = true, id = R.id.citySpinner)
	private TextView citySpinner;
	@BindView(click = true, id = R.id.scanIv)
	private TextView scanIv;

	@BindView(id = R.id.searchEdit)
	private ClearEditText searchEdit;
	@BindView(id = R.id.scrollView)
	private ObservableScrollView scrollView;
	@BindView(id = R.id.listView)
	private ListViewForScrollView listView;
	@BindView(id = R.id.bannerLayout)
	private RelativeLayout bannerLayout;
	@BindView(click = true, id = R.id.dinnerLayout)
	private RelativeLayout dinnerLayout;
	@BindView(click = true, id = R.id.washcarLayout)
	private RelativeLayout washcarLayout;
	@BindView(id = R.id.containerLayout)
	private FrameLayout containerLayout;

	@BindView(id = R.id.pager1)
	private AutoLoopViewPager pager1;// 广告位 图片
	@BindView(id = R.id.indicator1)
	private CirclePageIndicator indicator1;// 广告位 小点

	private ShopAdapter shopAdapter;
	private Context mContext;
	private View root;
	private List<ShopModel> shopModelList = new ArrayList<ShopModel>();
	private List<BannerModel> bannerList = new ArrayList<BannerModel>();
	private String city;
	private List<CityModel> cityList = new ArrayList<CityModel>();
	/**
	 * Holds the names in the same order as cityList, so an index chosen in the menu picks the
	 * matching CityModel.
	 */
	private List<String> cityArr;// spinner 城市列表 转换成 列表数组 给 menuhelper用
	private MenuHelper mMenuHelper;// 顶部城市选择器
	private GalleryPagerAdapter galleryAdapter;
	/**
	 * Stays false until a buttons reply marks the "02" business with status "01"; until then the
	 * dinner entry only shows a tip.
	 */
	private boolean btnSwitch = false;

	@Override
	protected View inflaterView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		mContext = getActivity();
		return View.inflate(mContext, R.layout.fragment_life, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// The container's foreground drawable starts fully transparent (alpha 0 on the 0 to 255
		// scale).
		containerLayout.getForeground().setAlpha(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index shopModelList, which is the same list handed to ShopAdapter, so
				// each tapped row matches its shop.
				ShopModel shopModel = shopModelList.get(position);
				Intent intent = new Intent();
				HistoryDBUtil.insertHistory(mContext, shopModel);
				// A shop of kind "01" opens the wash screen and every other kind opens the general
				// shop screen; the visit is written to history first.
				if (shopModel.getShopKinds().equals("01")) {
					intent = new Intent(mContext, WashActivity.class);
				} else {
					intent = new Intent(mContext, ShopActivity.class);
				}
				intent.putExtra("shopId", shopModel.getShopId());
				SystemUtil.startActivity(mContext, intent);
			}
		});
		scrollView.setScrollViewListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Only the saved city is shown here; the lists are loaded later, when the handler is sent
		// message 103.
		city = ConfigPreferences.getInstance(mContext).getLocationCity();
		citySpinner.setText(city);
		
	}

	
	/**
	 * 收到消息 103 后加载城市列表、广告位、推荐店铺和按钮状态
	 */
	Handler handler = new Handler() {
		// The four requests start together and their replies may arrive in any order; each
		// callback writes only its own fields.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				DaLocation.getCity(getCityCallBack);
				DaBanner.getBanner(mContext, callBack);
				DaShop.getRecommend(mContext, shopListCallBack);
				DaPublic.getBtns(mContext, getBtnsCallBack);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.shareIv:
			SystemUtil.startActivity(mContext, ShopActivity.class);
			break;
		case R.id.citySpinner:
			// The menu exists only after a non-empty city list has arrived, so until then tapping
			// the city does nothing. The arrow turns up while the menu is open, and onMenuClick
			// turns it back down.
			if (mMenuHelper != null) {
				mMenuHelper.showMenu();
				citySpinner.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(R.mipmap.home_up_arrow),
						null);
			}
			break;
		case R.id.scanIv:
			SystemUtil.startActivity(mContext, ScaningActivity.class);
			break;
		case R.id.washcarLayout:
			SystemUtil.startActivity(mContext, WashListActivity.class);
			break;
		case R.id.dinnerLayout:
			if(btnSwitch){
				SystemUtil.startActivity(mContext, ShopListActivity.class);
			}else {
				ViewUtil.showToast(mContext, getString(R.string.btns_tips));
			}
			break;
		case R.id.privilegeIv:
			SystemUtil.startActivity(mContext, ShopListActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Each banner reply replaces bannerList and builds a new pager adapter. It then attaches the
	 * indicator to the pager and restarts auto-scrolling.
	 */
	MyHttpCallBack callBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				JSONObject jsonObject = JSON.parseObject(JSON
						.toJSONString(httpEntity));
				bannerList.clear();
				bannerList = JSONArray.parseArray(jsonObject.getString("data"),
						BannerModel.class);
				// A reply without data means the city has no banners; the pager must not keep
				// reading a null list.
				if (bannerList == null) {
					bannerList = new ArrayList<BannerModel>();
				}
				if (bannerList != null) {
					galleryAdapter = new GalleryPagerAdapter();
					pager1.setAdapter(galleryAdapter);
					indicator1.setViewPager(pager1);
					indicator1.setPadding(5, 5, 10, 5);
					pager1.startAutoScroll();
					// 广告位图片数量赋值小点指示器
				}
			}
		}

		@Override
		public void fail() {

		}
	};

	MyHttpCallBack shopListCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			if (httpEntity.isSuccess()) {
				JSONObject jsonObject = JSON.parseObject(JSON
						.toJSONString(httpEntity));
				// The shop list is replaced as a whole, and a new ShopAdapter is built for every
				// reply.
				shopModelList = JSONArray.parseArray(
						jsonObject.getString("data"), ShopModel.class);
				shopAdapter = new ShopAdapter(mContext, listView, shopModelList);
				listView.setAdapter(shopAdapter);
			} else {
				ViewUtil.showErrorToast(mContext, httpEntity.getMessage());
			}
		}

		@Override
		public void fail() {
			ViewUtil.showConnectionErrorToast(mContext);
		}
	};

	MyHttpCallBack getCityCallBack = new MyHttpCallBack() {
		@Override
		public void success(HttpEntity httpEntity) {
			try {
				if (httpEntity.isSuccess()) {
					JSONObject jsonObject = JSON.parseObject(JSON
							.toJSONString(httpEntity));
					cityList = JSONArray.parseArray(
							jsonObject.getString("data"), CityModel.class);
					cityArr = getArray(cityList);
					if (cityArr != null && cityArr.size() > 0) {
						// The menu is built only for a non-empty list, so an empty reply leaves
						// the earlier menu, or no menu at all, in place.
						mMenuHelper = new MenuHelper(mContext, citySpinner,
								onMenuClick, cityArr, containerLayout);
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
	
	MyHttpCallBack getBtnsCallBack = new MyHttpCallBack() {
		
		@Override
		public void success(HttpEntity httpEntity) {
			if(httpEntity.isSuccess()){
				BtnsModel btnsModel=JSONObject.parseObject(JSONObject.toJSONString(httpEntity.getData()), BtnsModel.class);
				// Only entries with business type "02" change btnSwitch: status "01" turns it on
				// and any other status, or none, turns it off. If there are several such entries
				// the last one wins, and if there are none the previous value is kept.
				for(BtnsModel.BtnsInfo btnsInfo:btnsModel.getList()){
					if(btnsInfo.getBussType()!=null && btnsInfo.getBussType().equals("02")){
						if(btnsInfo.getBussStatus()!=null && btnsInfo.getBussStatus().equals("01")){
							btnSwitch=true;
						}else{
							btnSwitch=false;
						}
					}
				}
			}
		}
		
		@Override
		public void fail() {
			
		}
	};

	private OnMenuClick onMenuClick = new OnMenuClick() {
		@Override
		public void onPopupMenuClick(int startPressedIndex) {
			citySpinner.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.mipmap.home_down_arrow),
					null);
			// A negative index means no city was picked, so only the arrow is reset. Otherwise the
			// city is saved and banners, shops and buttons are fetched again, but the city list
			// itself is not.
			if (cityList != null && cityList.size() > 0
					&& startPressedIndex >= 0) {
				CityModel cityModel = cityList.get(startPressedIndex);
				citySpinner.setText(cityModel.getName());
				ConfigPreferences.getInstance(mContext).setCityModel(cityModel);
				DaBanner.getBanner(mContext, callBack);
				DaShop.getRecommend(mContext, shopListCallBack);
				DaPublic.getBtns(mContext, getBtnsCallBack);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Reads the bannerList field each time it is asked, so the page count follows whichever list
	 * the banner callback last stored.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return bannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final BannerModel bannerData = bannerList.get(position);
			ImageView item = new ImageView(mContext);

			HttpUtil.kjb.display(item, bannerData.getAdLogo());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					SystemUtil.getScreenWidth(mContext),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(params);
			ViewGroup.LayoutParams pp = bannerLayout.getLayoutParams();
			bannerLayout.getLayoutParams();
			// The banner height is the screen width divided by 1.875; for example, a screen 1080
			// px wide gives a banner 576 px high.
			pp.height = (int) ((double) SystemUtil
					.getScreenWidth(mContext) / 1.875);
			bannerLayout.setLayoutParams(pp);
			item.setMaxWidth(SystemUtil.getScreenWidth(mContext));
			item.setMaxHeight((int) ((double) SystemUtil
					.getScreenWidth(mContext) / 1.875));
			item.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 设置图片点击监听
			item.setAdjustViewBounds(true);
			container.addView(item);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that come too quickly after one another are ignored, so one tap opens
					// one page.
					if (!ViewUtil.isFastDoubleClick()) {
						Intent intent;
						// Ad type "01" opens the wash web page, "02" opens the shop web page, and
						// any other type opens the general web view.
						if (bannerData.getAdType().equals("01")) {
							intent = new Intent(mContext,
									WashWebViewActivity.class);
						}else if (bannerData.getAdType().equals("02")) {
							intent = new Intent(mContext,
									ShopWebViewActivity.class);
						}else{
							intent = new Intent(mContext,
									WebViewActivity.class);
						}
						// The member id is added as a query parameter, so "page.html" becomes
						// "page.html?memberId=42" for user 42.
						intent.putExtra("url",
								bannerData.getHtm5Url() + "?memberId="
										+ ConfigPreferences.getInstance(mContext).getUserId());
						SystemUtil.startActivity(mContext, intent);
					}
				}
			});
			return item;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position,
				Object view) {
			// Removes the view added in instantiateItem; isViewFromObject can compare by identity
			// because instantiateItem returns the view itself.
			collection.removeView((View) view);
		}
	}

	/**
	 * Copies the city names in list order, which keeps menu indexes aligned with cityList.
	 */
	private List<String> getArray(List<CityModel> cityList) {
		List<String> array = new ArrayList<String>();
		for (int i = 0; i < cityList.size(); i++) {
			CityModel cityModel = cityList.get(i);
			array.add(cityModel.getName());
		}
		return array;
	}



	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Any scroll of the page hides the keyboard of the search field.
		ViewUtil.hideKeyboard(searchEdit);
	}
}
