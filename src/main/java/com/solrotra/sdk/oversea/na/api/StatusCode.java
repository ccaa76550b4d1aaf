/*
 * Integer result codes passed to game callbacks, grouped by feature through the leading digit:
 * 1xxx init and permissions, 2xxx login and accounts, 3xxx sharing, 5xxx payment, 6xxx forum
 * events, 8xxx password reset and 9xxx push. A separate group reuses HTTP status values. All are
 * public compile-time constants, so callers switch on them directly.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * @Detail 游戏接入时，通过状态码判断SDK函数调用结果.
 */
public class StatusCode {
    //初始化
    public final static int SDK_INIT_SUCCESS = 1001;
    public final static int SDK_INIT_FAIL = 1002;
    public final static int SDK_EXIT_SUCCESS = 1003;
    public final static int SDK_NOT_INIT = 1004; //没有初始化
    /**
     * Permission outcomes share the 1xxx init block.
     */
    public final static int SDK_REQUEST_PERMISSION_SUCCESS = 1005;
    public final static int SDK_REQUEST_PERMISSION_DENY = 1006;

    //登录
    public final static int SDK_LOGIN_SUCCESS = 2001; //(登录成功)
    public final static int SDK_LOGIN_FAIL = 2002; //(登录失败)
    public final static int SDK_LOGIN_CANCEL = 2003;  //(登录取消)
    public final static int SDK_SWITCH_ACCOUNT_SUCCESS = 2004; //(切换账号成功)
    public final static int SDK_SWITCH_ACCOUNT_FAIL = 2005; //(切换账号失败)
    public final static int SDK_SWITCH_ACCOUNT_CANCEL = 2006; //(切换账号取消)

    //登录-账号管理
    public final static int SDK_ACCOUNT_BIND_SUCCESS = 2007; // (绑定账号成功)
    public final static int SDK_ACCOUNT_BIND_FAILED = 2008; //(绑定账号失败)
    public final static int SDK_ACCOUNT_BIND_CANCEL = 2009; //(绑定账号取消)
    /**
     * Unbind codes start at 2011 because 2010 is taken by SDK_LOGOUT below.
     */
    public final static int SDK_ACCOUNT_UNBIND_SUCCESS = 2011; //(解绑账号成功)
    public final static int SDK_ACCOUNT_UNBIND_FAILED = 2012; //(解绑账号失败)
    public final static int SDK_ACCOUNT_UNBIND_CANCEL = 2013; //(解绑账号取消)
    public final static int SDK_LOGOUT = 2010;
    /**
     * Account-state codes sit at the top of the 2xxx block, 2097 to 2099.
     */
    public static final int SDK_ACCOUNT_DESTROYED = 2097;
    /**
     * 账号已冻结
     */
    public static final int SDK_ACCOUNT_FROZEN = 2098;

    public static final int SDK_LOGIN_INVALID = 2099;

    //重置密码.
    public final static int SDK_RESET_PASSWORD_SUCCESS = 8001;
    public final static int SDK_RESET_PASSWORD_FAIL = 8002;

    //支付
    public final static int SDK_PAY_SUCCESS = 5001; //(支付成功)
    public final static int SDK_PAY_FAIL = 5002; //(支付失败)
    public final static int SDK_PAY_CANCEL = 5003; //(支付取消)
    public final static int SDK_PAY_OPERATE_BUSY = 5004; //(支付失败操作太频繁)
    public final static int SDK_PAY_VERIFY_FAILED = 5005;//(订单校验失败)
    public final static int SDK_PAY_CONSUME_FAILED = 5006;//(订单消耗失败)
    public final static int SDK_PAY_NOTIFY_DELIVERY_FAILED = 5007; //(订单通知游戏发货失败)

    //分享
    public final static int SDK_SHARE_SUCCESS = 3001;
    public final static int SDK_SHARE_FAILED = 3002;
    public final static int SDK_SHARE_CANCEL = 3003;
    /**
     * 3004 and 3005 report a required app that is not installed, rather than a share outcome.
     */
    public final static int SDK_SHARE_NEED_INSTALL_FACEBOOK_APP = 3004;
    public final static int SDK_SHARE_NEED_INSTALL_LINE_APP = 3005;


    //NAVER HUB
    public final static int SDK_BBS_NAVER_JOINED = 6001;
    public final static int SDK_BBS_NAVER_POSTED_ARTICLE = 6002;
    public final static int SDK_BBS_NAVER_POSTED_COMMENT = 6003;
    public final static int SDK_BBS_NAVER_SDK_START = 6004;
    public final static int SDK_BBS_NAVER_SDK_STOP = 6005;
    public final static int SDK_BBS_NAVER_SCREEN_SHOT = 6006;
    public final static int SDK_BBS_NAVER_VIDEO_FINISH = 6007;

    //HTTP
    public final static int HTTP_SUCCESS = 200; //(HTTP请求成功)
    public final static int HTTP_PAY_NOTIFY_SUCCESS_MAX = 210; //(HTTP支付通知返回成功的最大状态码值)
    /**
     * HTTP values 400 and 500 match the first code of the client and server error classes.
     */
    public final static int HTTP_CLIENT_ERROR = 400;
    public final static int HTTP_SERVER_ERROR = 500;

    // FireBase的消息推送
    public final static int SDK_NEW_MESSAGE = 9001; //消息到来
    /**
     * Push codes: one for an incoming message and one for a refreshed token.
     */
    public final static int SDK_FIREBASE_TOKEN_REFRESHED = 9002;
}
