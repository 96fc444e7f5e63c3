/*
 * Builds JSON request bodies for the shop screens and sends each one through DoHttp.execute to a
 * UrlConstant endpoint; the reply goes to the caller's MyHttpCallBack. Values the caller does not
 * pass come from two singletons. ConfigPreferences supplies the city code and the logged-in user
 * id, and Location supplies the current latitude and longitude for the shop list queries. The
 * methods cover listing and filtering shops, shop detail, categories and menus, queue numbers and
 * timed seat bookings, comments, collections, orders that combine chosen goods with a seat or
 * queue entry, and recommendation lists. The class holds no fields, so this code accepts its calls
 * in any order.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.BookSeatsModel;
import com.galsavia.betbuser.model.data.MenuModel;
import com.galsavia.betbuser.model.data.RecmdModel;
import com.galsavia.betbuser.model.data.ShopCommentModel;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static request builders: each fills a JSONObject and passes it to DoHttp.execute with a
 * UrlConstant endpoint. If building the body throws, the exception is printed and
 * DoHttp.execute is never reached; the shop list requests then report fail, the others never call
 * back.
 */
public class DaShop {
    /**
     * Requests one page of shops for the saved city, sorted or filtered by nothing beyond the
     * user's position. Paging is driven by the caller: pageNum is sent as the given string, and
     * the page size is fixed.
     */
    public static void getShopList(Context context, String pageNum,MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            // The fixed shopKind "02" is also sent by getShopListSelect, so both list queries ask
            // for the same kind of shop.
            json.put("shopKind","02");
            // Coordinates are sent as strings by concatenating with "". If getCurrentLocation()
            // returns null, the dereference throws, no list request goes out and the catch reports
            // fail.
            json.put("curLat", "" + Location.getInstance(context).getCurrentLocation().latitude);
            json.put("curLon", "" + Location.getInstance(context).getCurrentLocation().longitude);
            json.put("nowPage", pageNum);
            // The page size is hard-coded to 20 here and in getShopListSelect and getShopComments,
            // so callers that detect the last page must compare against 20.
            json.put("pageSize",20);
            DoHttp.execute(json, UrlConstant.SHOPLIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the two list builders call fail when the body cannot be built. A caller waiting
            // on them therefore still gets a callback, for example when no location is known yet.
            callBack.fail();
        }
    }

    /**
     * Sends the same body as getShopList plus four filter fields. With Android's org.json, putting
     * a null value removes the key, so a null filter is left out of the request rather than sent
     * as null.
     */
    public static void getShopListSelect(Context context, String pageNum,String shopType,String distance
            ,String smartOrder,String searchCondition,MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("cityCode", ConfigPreferences.getInstance(context).getCityCode());
            json.put("shopKind","02");
            json.put("curLat", "" + Location.getInstance(context).getCurrentLocation().latitude);
            json.put("curLon", "" + Location.getInstance(context).getCurrentLocation().longitude);
            json.put("nowPage", pageNum);
            json.put("pageSize",20);
            json.put("distance",distance);
            json.put("shopType",shopType);
            json.put("smartOrder",smartOrder);
            json.put("searchCondition",searchCondition);
            DoHttp.execute(json, UrlConstant.SHOPLIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.fail();
        }
    }

    /**
     * The member id is read from ConfigPreferences at call time, so the detail request reflects
     * whichever user is currently saved.
     */
    public static void getShopDetail(Context context,int shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(json, UrlConstant.SHOPDETAIL, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getShopCategory(int shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            DoHttp.execute(json, UrlConstant.SHOPCATEGORY, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menus are fetched per category, so a caller shows a shop's menu by calling getShopCategory
     * first and then this method for each category id it returns.
     */
    public static void getShopMenus(int shopId,int categoryId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("categoryId",categoryId);
            DoHttp.execute(json, UrlConstant.SHOPMENUS, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getShopSeat(int shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            DoHttp.execute(json, UrlConstant.SHOPSEAT, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a queue number for a party of personNum people. The member id comes from
     * preferences rather than from the caller.
     */
    public static void getShopSeatNo(Context context, int shopId,int personNum,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("personNum",personNum);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(json, UrlConstant.GET_SHOPSEATNO, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key here is "queuNo"; addQueueOrder sends the queue number as "queueNo".
     */
    public static void cancelShopSeatNo(int shopId, String queuNo,String seatType,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("queuNo",queuNo);
            json.put("seatType",seatType);
            DoHttp.execute(json, UrlConstant.CANCEL_SHOPSEATNO, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getShopSeatInfo(Context context, int shopId, int personNum,String bookDate,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("personNum",personNum);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            // The caller's time is completed with seconds by appending ":00", so "18:30" is sent
            // as "18:30:00". A value that already has seconds would get a second ":00".
            json.put("bookDate",bookDate+":00");
            DoHttp.execute(json, UrlConstant.GET_SHOPSEATINFO, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelShopSeatInfo(Context context, int shopId, String seatId,String bookDate,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            json.put("shopId",shopId);
            json.put("seatId",seatId);
            // This uses the same ":00" suffix as getShopSeatInfo, so cancelling with the bookDate
            // string used for booking sends the same time value.
            json.put("bookDate",bookDate+":00");
            DoHttp.execute(json, UrlConstant.CANCEL_SHOPSEATINFO, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageNum is an int here but a String in the shop list builders; both are sent under the key
     * "nowPage".
     */
    public static void getShopComments(int shopId, int pageNum ,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("nowPage",pageNum);
            json.put("pageSize",20);
            DoHttp.execute(json, UrlConstant.SHOPCOMMENTS, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the shop type codes. codeType and filterKey are fixed, so the result does not depend
     * on the user or the city.
     */
    public static void getShopType(MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("codeType","ShopType");
            json.put("filterKey", "02");
            DoHttp.execute(json, UrlConstant.SHOPTYPE, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shopCollect(Context context, int shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            // Only adding a collection sends collType; deleteShopCollect identifies the entry by
            // shopId and memberId alone.
            json.put("collType","02");
            DoHttp.execute(json, UrlConstant.SHOPCOLLECT, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteShopCollect(Context context, int shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(json, UrlConstant.DELETECOLLECT, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order total amout is taken as given from the caller and is not recomputed from the goods
     * lines. The caller must keep it consistent with the per-line amounts built below.
     */
    public static void addBookSeatOrder(Context context, int shopId, String amout, List<MenuModel> checkList,BookSeatsModel bookSeatsModel, MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            json.put("amout",amout);

            JSONArray menuArray = new JSONArray();
            // An empty checkList yields an empty "goods" array and the order is still sent. A null
            // checkList throws inside the try, so no request goes out and the callback is not
            // called.
            for(MenuModel menuModel : checkList)
            {
                JSONObject menuJson = new JSONObject();
                menuJson.put("goodsId",menuModel.getGoodsId());
                // goodsNum is filled from getPoint(), the same value used as the multiplier for
                // the line amount below.
                menuJson.put("goodsNum",menuModel.getPoint());
                menuJson.put("prices",menuModel.getCurrentPrice());
                // The line amount is the current price times that count. For example, a price of
                // 12 with a count of 3 gives 36.
                menuJson.put("amout",menuModel.getCurrentPrice()*menuModel.getPoint());
                menuArray.put(menuJson);
            }

            // The single seat goes into a one-element array under "bookseats"; it carries seatId
            // and seatName, which addQueueOrder does not send.
            JSONArray seatArray = new JSONArray();
            JSONObject seatJson = new JSONObject();
            seatJson.put("personNum",bookSeatsModel.getPersonNum());
            // The seat's bookDate gets the same ":00" seconds suffix as in getShopSeatInfo.
            seatJson.put("bookDate",bookSeatsModel.getBookDate()+":00");
            seatJson.put("name",bookSeatsModel.getName());
            seatJson.put("sex",bookSeatsModel.getSex());
            seatJson.put("mobile",bookSeatsModel.getMobile());
            seatJson.put("remark",bookSeatsModel.getRemark());
            seatJson.put("seatId",bookSeatsModel.getSeatId());
            seatJson.put("seatType",bookSeatsModel.getSeatType());
            seatJson.put("seatName",bookSeatsModel.getSeatName());
            seatArray.put(seatJson);

            // The arrays are attached only after both are fully built. An exception while reading
            // the seat model therefore aborts the whole order instead of sending a partial one.
            json.put("goods",menuArray);
            json.put("bookseats",seatArray);
            DoHttp.execute(json, UrlConstant.ADD_SHOPORDER, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ADD_SHOPORDER endpoint and goods array as addBookSeatOrder, but the seat object carries
     * queueNo instead of seatId and seatName, and it goes under "queues" instead of "bookseats".
     */
    public static void addQueueOrder(Context context, int shopId, String amout, List<MenuModel> checkList,BookSeatsModel bookSeatsModel,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            json.put("amout",amout);

            JSONArray menuArray = new JSONArray();
            // The goods lines are built exactly as in addBookSeatOrder, so any change to their
            // keys or amount rule must be made in both methods.
            for(MenuModel menuModel : checkList)
            {
                JSONObject menuJson = new JSONObject();
                menuJson.put("goodsId",menuModel.getGoodsId());
                menuJson.put("goodsNum",menuModel.getPoint());
                menuJson.put("prices",menuModel.getCurrentPrice());
                menuJson.put("amout",menuModel.getCurrentPrice()*menuModel.getPoint());
                menuArray.put(menuJson);
            }

            JSONArray seatArray = new JSONArray();
            JSONObject seatJson = new JSONObject();
            seatJson.put("personNum",bookSeatsModel.getPersonNum());
            // The ":00" suffix is applied here as well, so the queue entry and the booked seat
            // send the time in the same format.
            seatJson.put("bookDate",bookSeatsModel.getBookDate()+":00");
            seatJson.put("name",bookSeatsModel.getName());
            seatJson.put("sex",bookSeatsModel.getSex());
            seatJson.put("mobile",bookSeatsModel.getMobile());
            seatJson.put("remark",bookSeatsModel.getRemark());
            seatJson.put("queueNo",bookSeatsModel.getQueueNo());
            seatJson.put("seatType",bookSeatsModel.getSeatType());
            seatArray.put(seatJson);

            json.put("goods",menuArray);
            json.put("queues",seatArray);
            DoHttp.execute(json, UrlConstant.ADD_SHOPORDER, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recommendations are looked up only by the saved city code.
     */
    public static void getRecommend(Context context,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("cityCode",ConfigPreferences.getInstance(context).getCityCode());
            DoHttp.execute(json, UrlConstant.RECOMMEND_LIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most builders here, shopId is a String in this method. The key strings are sent
     * exactly as written, so renaming any of them changes the request body.
     */
    public static void addComment(Context context,String shopId,String orderNo,ShopCommentModel shopCommentModel,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("orderNo",orderNo);
            json.put("shopId",shopId);
            json.put("taskStar",shopCommentModel.getTasteStar());
            json.put("serviceStar",shopCommentModel.getServiceStar());
            json.put("enviromentStar",shopCommentModel.getEnvironmentStar());
            json.put("commnet",shopCommentModel.getComment());
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());

            // The "images" key is added only when there is at least one path. A null or empty list
            // sends no images key at all, not an empty array.
            if(shopCommentModel.getImages() != null && shopCommentModel.getImages().size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String path : shopCommentModel.getImages()) {
                    JSONObject jsonObject = new JSONObject();
                    // Each path is wrapped in its own object, so two paths become
                    // [{"evalutimages":p1},{"evalutimages":p2}].
                    jsonObject.put("evalutimages", path);
                    jsonArray.put(jsonObject);
                }
                json.put("images",jsonArray);
            }
            DoHttp.execute(json, UrlConstant.SHOP_EVALUATE, callBack);
        } catch (Exception e) {
            // A failure here also hides the progress dialog, which only addComment does in this
            // class. A caller that opened the dialog before calling is not left waiting.
            ViewUtil.hideshowProgressDialog();
            e.printStackTrace();
        }
    }

    public static void getCycleList(Context context,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("cityCode",ConfigPreferences.getInstance(context).getCityCode());
            DoHttp.execute(json, UrlConstant.CYCLE_LIST, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the collections of the member id saved in preferences.
     */
    public static void getCollection(Context context,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("memberId",ConfigPreferences.getInstance(context).getUserId());
            DoHttp.execute(json, UrlConstant.GET_COLLECION, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getRecmd(String shopId,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            json.put("shopId",shopId);
            DoHttp.execute(json, UrlConstant.GET_RECMD, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the selected goods ids into one comma-separated string. For example, ids 3, 7 and 9
     * become "3,7,9".
     */
    public static void addRecmd(String shopId,List<RecmdModel> selectList,MyHttpCallBack callBack){
        try {
            JSONObject json = new JSONObject();
            String goodsIds ="";
            // An empty list sends "goodIds" as an empty string. A null list leaves the key out
            // entirely, and the request is sent with only shopId.
            if(selectList != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    if (i == 0) {
                        goodsIds = "" + selectList.get(i).getGoodsId();
                    } else {
                        goodsIds = goodsIds + "," + selectList.get(i).getGoodsId();
                    }
                }
                json.put("goodIds", goodsIds);
            }
            json.put("shopId",shopId);
            DoHttp.execute(json, UrlConstant.ADD_RECMD, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
