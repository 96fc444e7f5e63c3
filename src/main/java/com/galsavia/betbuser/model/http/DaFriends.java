/*
 * Static request builders for the friend message feed and member search. Each method fills a
 * JSONObject, usually with the current member id from ConfigPreferences, and passes it to
 * DoHttp.execute with a UrlConstant endpoint and the caller's callback. The paged lists share a
 * fixed page size of 20 and take the page number from the caller. Exceptions while building are
 * printed and the callback is not called; only searchMember does extra work in its catch.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaFriends {
    public static void getFriendMsgList(Context context, int nowPage,
                                       MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("nowPage", nowPage);
            // The page size is 20 in every paged call in this class; only nowPage changes from
            // call to call.
            jsonObject.put("pageSize", 20);
            DoHttp.execute(jsonObject, UrlConstant.FRIEND_MSG, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void deleteFriendMsg(Context context, int storageMsgId,
                                       MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // The id goes under the key stoageMsgId exactly as spelled, so changing that spelling
            // changes the request the server receives.
            jsonObject.put("stoageMsgId", storageMsgId);
            DoHttp.execute(jsonObject, UrlConstant.DELETE_FRIENDMSG, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getMyFriendMsg(Context context, int nowPage,
                                      MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("nowPage", nowPage);
            jsonObject.put("pageSize", 20);
            DoHttp.execute(jsonObject, UrlConstant.MY_MSG, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * getUser needs no Context because it sends the given accountid under userId instead of the
     * stored member id.
     */
    public static void getUser(String accountid, MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", accountid);
            DoHttp.execute(jsonObject, UrlConstant.GET_USER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same MY_MSG endpoint and body shape as getMyFriendMsg. The only difference is that
     * the friend id passed in goes under memberId in place of the current member's id.
     */
    public static void getFriendMsg(int nowPage,String friend,
                                      MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", friend);
            jsonObject.put("nowPage", nowPage);
            jsonObject.put("pageSize", 20);
            DoHttp.execute(jsonObject, UrlConstant.MY_MSG, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFriendMsg(Context context, String content, List<String> urls,
                                     MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("content", content);
            // For a null or empty list, attachs is left out entirely rather than sent as an empty
            // array. Each URL becomes one entry with attachType "01", so two URLs give attachs:
            // [{attachId: url1, attachType: "01"}, {attachId: url2, attachType: "01"}].
            if(urls!=null&&urls.size()>0) {
                JSONArray jsonArray = new JSONArray();
                for (String url : urls) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("attachId", url);
                    jsonObject1.put("attachType", "01");
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("attachs", jsonArray);
            }
            DoHttp.execute(jsonObject, UrlConstant.SEND_MSG, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void searchMember(Context context, String phone,
                                    MyHttpCallBack myHttpCallBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("mobile", phone);
            DoHttp.execute(jsonObject, UrlConstant.SEARCH_MEMBER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other methods, the catch here also calls ViewUtil.hideshowProgressDialog,
            // so a failure before the request is sent still triggers that call; the callback is
            // not invoked.
            ViewUtil.hideshowProgressDialog();
        }
    }
}
