package com.galsavia.betbuser.util;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;

public class HttpUtil {
    public static KJHttp kjh = new KJHttp();
    public static Gson gson = new Gson();
    public static final KJBitmap kjb = new KJBitmap();
}
