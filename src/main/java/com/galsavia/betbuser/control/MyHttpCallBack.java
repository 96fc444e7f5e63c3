/*
 * Callback pair that DoHttp uses to hand back a parsed HttpEntity or to signal failure.
 */
package com.galsavia.betbuser.control;

import com.galsavia.betbuser.model.entity.HttpEntity;

public interface MyHttpCallBack {
    public void success(HttpEntity httpEntity);

    public void fail();
}
