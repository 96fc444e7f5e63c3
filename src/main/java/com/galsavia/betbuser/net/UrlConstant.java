/*
 * Holds every server endpoint as a string built by joining BaseURL with a versioned path under
 * /api/v1. The paths are grouped by service area: login, personalcenter, maillist, base,
 * shopcenter, eatService, washServce and orderServce. Request code picks a constant and passes it
 * to the HTTP layer together with a JSON body, as DaWash does with DoHttp.execute. The class has
 * no methods and needs no instance. All values are fixed when the class is first initialized, so
 * every endpoint shares one host taken from BaseURL at that moment.
 */
package com.galsavia.betbuser.net;

/**
 * 统一管理接口地址
 */

public class UrlConstant {

    /**
     * BaseURL is declared first because static initializers run in textual order, and every
     * constant below reads it while being initialized. It is not final, so it is not a
     * compile-time constant, and the other strings are built at class initialization rather than
     * inlined. Reassigning it later has no effect on them, even when that assignment is the first
     * touch of the class: the access triggers initialization, which builds them from this default,
     * and only then is the new value stored. Only code that reads BaseURL directly would see the
     * change.
     */
    public static String BaseURL="https://api.example";
    /**
     * 验证码地址
     */
    public static final String VERIFY = BaseURL + "/api/v1/sms/validCode";

    /**
     * 提交注册
     */
    public static final String REGISTER = BaseURL + "/api/v1/login/regist";

    /**
     * 登录
     */
    public static final String LOGIN = BaseURL + "/api/v1/login/login";

    /**
     * 快速登录
     */
    public static final String QUICK_LOGIN = BaseURL + "/api/v1/login/quickLogin";

    /**
     * 退出登录
     */
    public static final String LOGOUT = BaseURL + "/api/v1/login/logout";


    /**
     * 重置密码
     */
    public static final String GETPSD = BaseURL + "/api/v1/personalcenter/resetPassword";

    /**
     * 忘记密码验证码验证
     */
    public static final String GETPSD_CHECK = BaseURL + "/api/v1/sms/checkValidCode";

    /**
     * 获得个人信息
     */
    public static final String GET_USER = BaseURL + "/api/v1/personalcenter/getmemberInfo";


    /**
     * 获得通讯录成员
     */
    public static final String GET_MEMBER = BaseURL + "/api/v1/maillist/getMemberContactList";

    /**
     * 获得新的朋友的信息
     */
    public static final String GET_CONTACTSMESSAGE = BaseURL + "/api/v1/maillist/getNewFriendList";

    /**
     * 提交经纬度
     */
    public static final String LOCATION = BaseURL + "/api/v1/maillist/submitMemeberPosition";

    /**
     * 获得好友列表
     */
    public static final String GET_FRIENDS = BaseURL + "/api/v1/maillist/getFriends";

    /**
     * 添加好友列表
     */
    public static final String ADD_FRIEND = BaseURL + "/api/v1/maillist/addFriend";

    /**
     * 确认添加好友
     */
    public static final String CONFIRM_FRIEND = BaseURL + "/api/v1/maillist/confirmAddFriends";


    /**
     * 轮播图
     */
    public static final String BANNER = BaseURL + "/api/v1/base/ad/getBannerList";
    /**
     * 特油广告位
     */
    public static final String SPECIAL_BANNER = BaseURL + "/api/v1/base/ad/getSpecialList";


    /**
     * 商家轮播图
     */
    public static final String SHOP_BANNER = BaseURL + "/api/v1/base/ad/getFunctionList";
    /**
     * 获取洗车店洗车列表
     */
    public static final String SHOPLIST = BaseURL + "/api/v1/shopcenter/shop/getShopList";

    /**
     * 洗车店详情
     */
    public static final String SHOPDETAIL = BaseURL + "/api/v1/shopcenter/shop/getShopInfo";

    /**
     * 洗车店服务项目分类
     */
    public static final String SHOPCATEGORY = BaseURL + "/api/v1/shopcenter/goodsCategory/getCategoryList";

    /**
     * 洗车店洗车(经营范围)
     */
    public static final String SHOPMENUS = BaseURL + "/api/v1/shopcenter/goods/getMenusList";

    /**
     * 获取饭店的排队信息
     */
    public static final String SHOPSEAT = BaseURL + "/api/v1/eatService/seat/getSeatQueueList";

    /**
     * 取排队号
     */
    public static final String GET_SHOPSEATNO = BaseURL + "/api/v1/eatService/seat/getQueueNo";

    /**
     * 取消排队号
     */
    public static final String CANCEL_SHOPSEATNO = BaseURL + "/api/v1/eatService/seat/cancelQueueNo";

    /**
     * 预约排队号
     */
    public static final String GET_SHOPSEATINFO = BaseURL + "/api/v1/eatService/seat/getBookSeatNo";

    /**
     * 取消预约排队号
     */
    public static final String CANCEL_SHOPSEATINFO = BaseURL + "/api/v1/eatService/seat/cancelBookSeatNo";

    /**
     * 洗车点洗车评论
     */
    public static final String SHOPCOMMENTS = BaseURL + "/api/v1/orderServce/evaluate/getEvaluateList";

    /**
     * 洗车点洗小分类
     */

    public static final String SHOPTYPE = BaseURL + "/api/v1/base/code/getCodeList";

    /**
     * 发送收藏
     */
    public static final String SHOPCOLLECT = BaseURL + "/api/v1/shopcenter/collect/addCollect";

    /**
     * 取消收藏
     */
    public static final String DELETECOLLECT = BaseURL + "/api/v1/shopcenter/collect/deleteCollect";

    /**
     * 饭店提交排队订单
     */
    public static final String ADD_SHOPORDER = BaseURL + "/api/v1/eatService/order/addOrder";

    /**
     * 预约洗车
     */
    public static final String ADD_WASHSERVER = BaseURL + "/api/v1/washServce/server/addServer";

    /**
     * 立即洗车
     */
    public static final String ADD_WASHORDER = BaseURL + "/api/v1/washServce/order/addWashOrder";
    /**
     * 我的洗车券
     */
    public static final String WASH_TICKET = BaseURL + "/api/v1/washServce/voucher/getCurrentVoucher";

    /**
     * 获得好友动态列表
     */
    public static final String FRIEND_MSG = BaseURL + "/api/v1/maillist/getFriendMsgList";
    /**
     * 获取自己的动态
     */
    public static final String MY_MSG = BaseURL + "/api/v1/maillist/getMemberMsgList";

    /**
     * 删除自己的朋友圈消息
     */
    public static final String DELETE_FRIENDMSG = BaseURL + "/api/v1/maillist/deleteFriendMsg";

    /**
     * 系统推荐
     */
    public static final String RECOMMEND_LIST = BaseURL + "/api/v1/base/ad/getBidingList";

    /**
     * 更新用户信息
     */
    public static final String UPDATE_USERINFO = BaseURL + "/api/v1/personalcenter/updateMemberInfo";

    /**
     * 获取订单列表
     */
    public static final String ORDERS_LIST = BaseURL + "/api/v1/orderServce/order/getMemberOrderList";


    /**
     * 取消订单
     */
    public static final String CANCEL_ORDER = BaseURL + "/api/v1/orderServce/order/cancelOrderInfo";

    /**
     * 获取七牛token
     */
    public static final String QNTOKEN = BaseURL + "/api/v1/userManager/qiniu/getUpToken";


    /**
     * 评价
     */
    public static final String SHOP_EVALUATE = BaseURL + "/api/v1/orderServce/evaluate/addEvaluate";

    /**
     * 获得开放的城市
     */
    public static final String CITY_LIST = BaseURL + "/api/v1/base/ad/getOpenCityList";


    /**
     * 发送动态消息
     */
    public static final String SEND_MSG = BaseURL + "/api/v1/maillist/publicFriendMsg";

    /**
     * 获取商圈
     */
    public static final String CYCLE_LIST = BaseURL + "/api/v1/shopcenter/shop/getBussCycleList";


    /**
     * 获取收藏列表
     */
    public static final String GET_COLLECION = BaseURL + "/api/v1/shopcenter/collect/getCollectList";


    /**
     * 搜索通讯录成员
     */
    public static final String SEARCH_MEMBER = BaseURL + "/api/v1/maillist/findMember";


    /**
     * 支付
     */

    public static final String PAY = BaseURL + "/api/v1/orderServce/pay/addPay";
    /**
     * QPAY has no heading of its own and falls under the one above PAY. Both resolve to BaseURL
     * plus /api/v1/orderServce/pay followed by a final segment, here quickPay and there addPay. A
     * change to the shared pay path therefore has to be made in both strings, or the two calls
     * will go to different places.
     */
    public static final String QPAY = BaseURL + "/api/v1/orderServce/pay/quickPay";


    /**
     * 洗车券订单
     */
    public static final String WASHCOUPON_ORDER = BaseURL + "/api/v1/washServce/order/addVoucherOrder";


    /**
     * 看看附近的人
     */
    public static final String NEARBY = BaseURL + "/api/v1/maillist/lookPerson";


    /**
     * 优惠券
     */

    public static final String COUPON=BaseURL+"/api/v1/orderServce/order/getUserVoucher";
    /**
     * COUPON_USE and COUPON_COL sit under the same heading as COUPON and, like it, are paths under
     * orderServce/order. They are separate from WASH_TICKET, which DaWash uses to fetch the
     * member's wash vouchers from a path under washServce. The two groups of voucher endpoints
     * share no path and change independently.
     */
    public static final String COUPON_USE=BaseURL+"/api/v1/orderServce/order/getCurrentUseVoucher";
    /**
     * The constant name and the path segment computeVouter are spelled differently. Only the path
     * string reaches the server, so the segment must stay exactly as written, whatever the
     * constant is called.
     */
    public static final String COUPON_COL=BaseURL+"/api/v1/orderServce/order/computeVouter";


    /**
     * 获取订单详情
     */
    public static final String GET_ORDER=BaseURL+"/api/v1/orderServce/order/getOrderInfo";

    /**
     * 获得推荐商品列表
     */
    public static final String GET_RECMD=BaseURL+"/api/v1/shopcenter/recommendGoods/getRecmdGoodsList";


    /**
     * 获得服务商品信息
     */
    public static final String GET_GOODS=BaseURL+"/api/v1/orderServce/order/getGoodsListByOrderId";


    /**
     * 添加推荐商品
     */
    public static final String ADD_RECMD=BaseURL+"/api/v1/shopcenter/recommendGoods/addRecommendGoods";


    /**
     * 获取升级新版本
     */
    public static final String GET_UPDATE=BaseURL+"/api/v1/base/version/getVersion";

    /**
     * 获取二维码信息
     */
    public static final String GET_QRCODE=BaseURL+"/api/v1/base/qrCode/scanQrCode";

    /**
     * 获取首页按钮
     */
    public static final String GET_BTNS=BaseURL+"/api/v1/base/ad/getFunctionList";

}
