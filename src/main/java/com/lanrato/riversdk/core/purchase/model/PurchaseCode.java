package com.lanrato.riversdk.core.purchase.model;

/**
 * @Description: code value definiton
 */
public class PurchaseCode {

    // SDK 基础返回码

    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 1;

    /**
     * 取消
     */
    public static final int CODE_CANCELLED = 0;
    /**
     * 失败
     */
    public static final int CODE_FAILED = -1;

    //  * 基础异常
    /**
     * 参数有误
     */
    public static final int CODE_PARAM_INVALID = 10000;
    /**
     * 未初始化
     */
    public static final int CODE_NOT_INITIALIZED = 10001;
    /**
     * 未找到商品
     */
    public static final int CODE_PRODUCT_NOT_FOUND = 10002;
    /**
     * 商店不可用
     */
    public static final int CODE_STORE_UNAVAILABLE = 10003;


    // * 支付流程异常

    /**
     * 支付服务器错误
     */
    public static final int CODE_SERVER_ERROR = 20000;
    /**
     * 下单失败
     */
    public static final int CODE_ORDER_CREATE_FAILED = 20010;
    /**
     * 订单丢失
     */
    public static final int CODE_ORDER_NOT_FOUND = 20011;
    /**
     * 支付结果确认中
     */
    public static final int CODE_PAY_PENDING = 20020;

    // 异常
    public static final int CODE_ABNORMAL = 20080;

    /**
     * 支付超时
     */
    public static final int CODE_PAY_TIMEOUT = 20021;
    /**
     * 消耗凭证失败
     */
    public static final int CODE_CONSUME_FAILED = 20030;
    /**
     * 消耗凭证确认中
     */
    public static final int CODE_CONSUME_PENDING = 20031;
    /**
     * 验证失败
     */
    public static final int CODE_VERIFY_FAILED = 20040;
    /**
     * 验证确认中
     */
    public static final int CODE_VERIFY_PENDING = 20041;
    /**
     * 网络错误
     */
    public static final int CODE_NETWORK_ERROR = 20045;
    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAILED = 20046;
    /**
     * 无法获取商品详情
     */
    public static final int CODE_NO_PRODUCT_DETAILS = 20050;
    /**
     * 发货失败
     */
    public static final int CODE_DELIVER_FAILED = 20051;
    /**
     * 当前国家/地区或货币不支持
     */
    public static final int CODE_PAY_NOT_SUPPORTED = 20052;
    /**
     * 账号异常
     */
    public static final int CODE_ACCOUNT_ERROR = 20060;


    // * 支付平台异常

    /**
     * 结果未知
     */
    public static final int CODE_RESULT_UNKNOWN = 20009;
    /**
     * 支付不可用
     */
    public static final int CODE_PAY_DISABLED = 20001;
    /**
     * 商品已拥有
     */
    public static final int CODE_ALREADY_OWNED = 20070;

}
