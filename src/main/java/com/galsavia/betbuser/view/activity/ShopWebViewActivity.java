package com.galsavia.betbuser.view.activity;

/**
 * 商家类广告网页：打开首页广告（类型 "02"）放在 "url" 中的页面
 * 
 */

public class ShopWebViewActivity extends WebViewActivity {
}
