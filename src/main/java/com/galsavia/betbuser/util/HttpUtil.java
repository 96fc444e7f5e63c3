/*
 * Holds shared, statically created helpers: a KJHttp request client, a Gson instance, a KJBitmap
 * image loader and a Qiniu upload configuration, so callers reuse one of each.
 */
package com.galsavia.betbuser.util;

import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;

public class HttpUtil {
    public static KJHttp kjh = new KJHttp();
    public static Gson gson = new Gson();
    public static final KJBitmap kjb = new KJBitmap();
    // Qiniu uploads go to the fixed zone's plain-HTTP host instead of asking Qiniu's servers for a zone.
    public static final Configuration qiniu = new Configuration.Builder().zone(FixedZone.zone0).useHttps(false).build();
}
