/*
 * Asks GET_UPDATE whether an update exists by sending the platform string "Android" and the
 * installed version code from SystemUtil. If building the body fails, the trace is printed, the
 * progress dialog is hidden and the callback is never called.
 */
package com.galsavia.betbuser.model.http;

import android.content.Context;

import com.galsavia.betbuser.control.DoHttp;
import com.galsavia.betbuser.control.MyHttpCallBack;
import com.galsavia.betbuser.net.UrlConstant;
import com.galsavia.betbuser.util.SystemUtil;
import com.galsavia.betbuser.util.ViewUtil;

import org.json.JSONObject;

public class DaUpdate {
    public static void getUpdateInfo(Context context,MyHttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "Android" );
            json.put("versionNo", SystemUtil.getVersionCode(context));

            DoHttp.execute(json, UrlConstant.GET_UPDATE, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtil.hideshowProgressDialog();
        }
    }
}
