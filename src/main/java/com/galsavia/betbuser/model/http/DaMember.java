/*
 * Builds friend and contact requests for the current member and sends them with DoHttp.execute.
 * getMemberContactList uploads a list of PhoneMemberModel contacts by turning it into a string
 * with Gson and re-parsing that string as an org.json JSONArray, because the request body is an
 * org.json JSONObject. The other methods send one or two ids. In every method the catch prints the
 * exception and does not call the callback.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.google.gson.Gson;
import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.model.data.PhoneMemberModel;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.ConfigPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaMember {
    public static void getMemberContactList(Context context, List<PhoneMemberModel> mlist, MyHttpCallBack myHttpCallBack) {
        try {
            // A null or empty list returns before any request is built and without calling the
            // callback, so a caller waiting on the callback gets no reply in that case.
            if(mlist==null||mlist.size()==0)return;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("exportType", "01");
            Gson gson = new Gson();
            // The array holds whatever JSON Gson produces for each PhoneMemberModel, so renaming
            // that class's fields can change the keys sent under contactInfs.
            String listStr = gson.toJson(mlist);
            JSONArray jsonArray = new JSONArray(listStr);
            jsonObject.put("contactInfs", jsonArray);

            DoHttp.execute(jsonObject, UrlConstant.GET_MEMBER, myHttpCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getContactMessage(Context context, MyHttpCallBack my) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("srcMemberId", ConfigPreferences.getInstance(context).getUserId());

            DoHttp.execute(jsonObject, UrlConstant.GET_CONTACTSMESSAGE, my);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getMyFriends(Context context, MyHttpCallBack my) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());

            DoHttp.execute(jsonObject, UrlConstant.GET_FRIENDS, my);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void addFriend(Context context, String descMemberId, MyHttpCallBack my) {
        try {
            JSONObject jsonObject = new JSONObject();
            // addFriend puts the current member under srcMemberId and the target under
            // descMemberId; getContactMessage also uses srcMemberId for the current member.
            jsonObject.put("srcMemberId", ConfigPreferences.getInstance(context).getUserId());
            jsonObject.put("descMemberId", descMemberId);
            DoHttp.execute(jsonObject, UrlConstant.ADD_FRIEND, my);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void acceptFriend(Context context, int bufId, MyHttpCallBack my) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", ConfigPreferences.getInstance(context).getUserId());
            // acceptFriend sends the current member as memberId, not srcMemberId as addFriend
            // does. It puts the int bufId under descMemberId and sends status as the String "1".
            jsonObject.put("descMemberId", bufId);
            jsonObject.put("status", "1");
            DoHttp.execute(jsonObject, UrlConstant.CONFIRM_FRIEND, my);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
