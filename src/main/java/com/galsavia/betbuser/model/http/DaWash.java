/*
 * Builds JSON request bodies for the car-wash features and sends each one with DoHttp.execute to
 * an endpoint from UrlConstant, passing the caller's MyHttpCallBack straight through. The city
 * code and user id come from ConfigPreferences, coordinates from Location, and the device id from
 * SystemUtil. The methods are static and keep no state, so they can be called in any order. Only
 * getWashList and getShopListSelect call fail() on the callback when building or sending throws;
 * the others just print the stack trace, and their callback gets no call.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.SystemUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 洗车相关请求
 */
public class DaWash {
    /**
     * 根据经纬度查找洗车店
     */
    public static void getWashList(final Context context, String pageNo, MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            // The same "01" is sent as shopKind in getShopListSelect and as filterKey in
            // getShopType, so all three requests select the same kind of shop.
            paramJson.put("shopKind", "01");
            // Prepending "" turns the double into its string form, so a latitude of 31.2 is sent
            // as the string "31.2" rather than as a JSON number.
            paramJson.put("curLat", ""+Location.getInstance(context).getCurrentLocation().latitude);
            paramJson.put("curLon", ""+Location.getInstance(context).getCurrentLocation().longitude);
            paramJson.put("nowPage", pageNo);
            paramJson.put("pageSize", 20);
            DoHttp.execute(paramJson, UrlConstant.SHOPLIST, myHttpCallBack);

        } catch (Exception e) {
            e.printStackTrace();
            // Reports failure so the caller still gets an outcome when no request was sent.
            myHttpCallBack.fail();
        }
    }

    /**
     * 洗车根据筛选条件查找
     */
    public static void getShopListSelect(final Context context, String pageNo, String shopType, String distance, String sortType, String keyWord, MyHttpCallBack callBack) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            paramJson.put("shopKind", "01");
            paramJson.put("curLat", ""+Location.getInstance(context).getCurrentLocation().latitude);
            paramJson.put("curLon", ""+Location.getInstance(context).getCurrentLocation().longitude);
            paramJson.put("nowPage", pageNo);
            paramJson.put("pageSize", 20);
            // Filter values go in as given. A null one is left out of the body, because
            // JSONObject.put with a null value removes the key.
            paramJson.put("distance", distance);
            paramJson.put("shopType", shopType);
            // The sort choice goes under the key smartOrder and the keyword under searchCondition,
            // both to the same SHOPLIST endpoint that getWashList uses.
            paramJson.put("smartOrder", sortType);
            paramJson.put("searchCondition", keyWord);
            DoHttp.execute(paramJson, UrlConstant.SHOPLIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.fail();
        }
    }

    /**
     * 获得洗车商家小分类
     */
    public static void getShopType(MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("codeType", "ShopType");
            paramJson.put("filterKey", "01");
            DoHttp.execute(paramJson, UrlConstant.SHOPTYPE, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约洗车
     */
    public static void addWashServer(final Context context, int shopId, List<MenuModel> listChecked, BookSeatsModel bookSeatsModel, MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("shopId", shopId);
            paramJson.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // Appends seconds to the booking time, so a value ending in "09:30" is sent ending in
            // "09:30:00"; a value that already has seconds would get a second suffix.
            paramJson.put("bookDate", bookSeatsModel.getBookDate() + ":00");
            paramJson.put("bookName", bookSeatsModel.getName());
            paramJson.put("bookMobile", bookSeatsModel.getMobile());
            paramJson.put("serverRemark", bookSeatsModel.getRemark());
            paramJson.put("sex", bookSeatsModel.getSex());
            JSONArray orderGoodsJson = new JSONArray();
            // A booking sends only goods ids. An empty list gives an empty goods array, while a
            // null list throws and is caught below.
            for (MenuModel model : listChecked) {
                JSONObject goodsJson = new JSONObject();
                goodsJson.put("goodsId", model.getGoodsId());
                orderGoodsJson.put(goodsJson);
            }
            paramJson.put("goods", orderGoodsJson);
            DoHttp.execute(paramJson, UrlConstant.ADD_WASHSERVER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即洗车
     * 选择服务项目，就需要提交服务项目
     */
    public static void addWashOrder(Context context, int shopId, List<MenuModel> listChecked, String sumAmount, MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("shopId", shopId);
            paramJson.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            paramJson.put("sumAmout", sumAmount);
            JSONArray orderGoodsJson = new JSONArray();
            for (MenuModel model : listChecked) {
                JSONObject goodsJson = new JSONObject();
                goodsJson.put("goodsId", model.getGoodsId());
                // Each item is sent with quantity 1 and its current price as both prices and
                // amout. sumAmout is not derived from these lines, so for items at 15 and 20 the
                // lines carry 15 and 20, while sumAmout carries whatever string the caller passed,
                // such as "35".
                goodsJson.put("goodsNum", 1);
                goodsJson.put("prices", model.getCurrentPrice());
                goodsJson.put("amout", model.getCurrentPrice());
                orderGoodsJson.put(goodsJson);
            }
            paramJson.put("goods", orderGoodsJson);
            DoHttp.execute(paramJson, UrlConstant.ADD_WASHORDER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *我的洗车券
     */
    public static void getWashTicket(Context context, MyHttpCallBack myHttpCallBack){
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            paramJson.put("deviceId", SystemUtil.getImei(context));
            DoHttp.execute(paramJson, UrlConstant.WASH_TICKET, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *新增洗车券订单
    */
    public static void addWashCouponOrder(Context context, int shopId, int goodId, MyHttpCallBack myHttpCallBack){
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // This body uses the key goodId, not the goodsId used by the booking and order
            // methods.
            paramJson.put("goodId", goodId);
            paramJson.put("shopId", shopId);
            DoHttp.execute(paramJson, UrlConstant.WASHCOUPON_ORDER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
