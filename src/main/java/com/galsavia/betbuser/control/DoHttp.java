/*
 * Sends a JSON body to a URL through the shared HttpUtil.kjh client, by POST in execute or by GET
 * in getExecute. It parses the reply with Gson into an HttpEntity and reports the outcome to a
 * MyHttpCallBack. A null body, a null parse result, a parse error and a transport failure all end
 * in fail. An exception thrown from inside success is also caught and turned into a call of fail.
 */
package com.galsavia.betbuser.control;

import com.google.gson.Gson;
import com.galsavia.betbuser.model.entity.HttpEntity;
import com.galsavia.betbuser.util.HttpUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class DoHttp {

    /**
     * The JSON is serialized with toString before anything is sent, so a null json throws here and
     * no request goes out.
     */
    public static void execute(JSONObject json, String URL, final MyHttpCallBack callBack) {
        HttpParams params = new HttpParams();
        params.putJsonParams(json.toString());
        HttpUtil.kjh.jsonPost(URL, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    if (t == null) {
                        callBack.fail();
                    } else {
                        // A new Gson is built for each reply. The body must map onto HttpEntity's
                        // fields, or the parse exception lands in the catch below.
                        HttpEntity httpEntity = new Gson().fromJson(t, HttpEntity.class);
                        if (httpEntity == null) {
                            callBack.fail();
                        } else {
                            callBack.success(httpEntity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.fail();
                }
            }


            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The library's own failure handling runs first. The caller then gets only fail,
                // without errorNo or strMsg.
                super.onFailure(errorNo, strMsg);
                callBack.fail();
            }
        });
    }

    /**
     * Follows the same flow as execute, but the JSON params go out with jsonGet; reply and failure
     * handling are the same line for line.
     */
    public static void getExecute(JSONObject json, String URL, final MyHttpCallBack callBack) {
        HttpParams params = new HttpParams();
        params.putJsonParams(json.toString());
        HttpUtil.kjh.jsonGet(URL, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    if (t == null) {
                        callBack.fail();
                    } else {
                        HttpEntity httpEntity = new Gson().fromJson(t, HttpEntity.class);
                        if (httpEntity == null) {
                            callBack.fail();
                        } else {
                            callBack.success(httpEntity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.fail();
                }
            }


            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callBack.fail();
            }
        });
    }
}
