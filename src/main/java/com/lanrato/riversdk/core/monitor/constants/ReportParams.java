/*
 * Key names for report parameter maps, plus nested classes of stage values for purchase and login
 * flows.
 */
package com.lanrato.riversdk.core.monitor.constants;

public final class ReportParams {

    /**
     * Purchase and order identifiers sent with payment reports.
     */
    public static final String SDK_ORDER_ID  = "sdkOrderId";
    public static final String SDK_TRANS_ID  = "sdkTransId";
    public static final String CO_ORDER_ID   = "coOrderId";
    public static final String PRODUCTID     = "productId";
    public static final String VIPLEVEL      = "vipLevel";
    public static final String GAMEVERSION   = "gameVersion";
    public static final String ERRORCODE     = "errorCode";
    /**
     * Environment flags reported by their key names.
     */
    public static final String ADBENABLED    = "adbEnabled";
    public static final String EMULATOR      = "emulator";
    public static final String ROOT          = "root";
    public static final String MSG           = "msg";
    public static final String USER_TYPE     = "userType";
    public static final String FLOW_ID       = "flowId";

    /**
     * AdjustGameDataAnalytics reads the game event name from event data under this key.
     */
    public static final String EVENT_NAME     = "eventName";
    public static final String EVENT_KEY     = "eventKey";
    public static final String EVENT_VALUE     = "eventValue";
    public static final String EVENT_CODE    = "eventCode";
    public static final String POINTS        = "points";
    public static final String DIAMONDS      = "diamonds";

    public static final String IS_ALLOW      = "isAllow";

    /**
     * Keys used when a cached login token is reported, including why the cache was used.
     */
    public static final String CACHE_LOGIN_TOKEN     = "loginToken";
    public static final String CACHE_TIME     = "cacheTime";
    public static final String URL  = "url";
    public static final String SEND_ID  = "sendId";
    /**
     * WebOperationTrackManager stores each type's operation list under this key. A result field
     * with the same name, passed through reportThirdPartPayResult, replaces the list.
     */
    public static final String OPEATIONS  = "operations";
    public static final String IS_ASYNC  = "isAsync";
    public static final String USE_CACHE_REASON  = "reason";
    public static final String STATUSCODE  = "statusCode";
    /**
     * Keys for dialog and popup reporting.
     */
    public static final String DIALOG_TAG  = "dialogTag";
    public static final String POPUPIDS  = "popupIds";
    public static final String POPUP_EVENT  = "popupEvent";
    public static final String BUTTON  = "button";
    public static final String EVENT_ID  = "eventId";
    public static final String PRIVACY_DIALOG_TYPE  = "privacyDialogType";
    /**
     * Same value as the type key read from web operation JSON.
     */
    public static final String TYPE  = "type";

    public static final String DEVICE_BRAND  = "device_brand"; //终端的品牌
    public static final String DATA_VERSION  = "data_version"; //数据版本号

    // 隐藏频率
    public static final String SHOW_TIMES_IN_A_DAY  = "show_times_in_a_day";   //一天最多显示的次数
    public static final String HIDE_DAYS  = "hide_days";     // 隐藏天数

    /**
     * These keys carry a stage value from the nested classes below.
     */
    public static final String STAGE  = "stage";
    public static final String STAGE_ID  = "stageId";
    public static final String STATUS  = "status";

    /**
     * Most purchase steps come in pairs with "_start" and "_end" values. Reports can pair the two
     * to mark where a flow began and ended.
     */
    public final static class PurchaseStage{
        public static final String INAPP_PURCHASE_START = "inapp_purchase_start";
        public static final String QUERY_PRODUCT_START = "query_product_start";
        public static final String GET_ORDERID_START = "get_orderid_start";
        public static final String QUERY_PURCHASE_START = "query_purchase_start";

        public static final String RESUPPLY_START = "resupply_start";

        public static final String ACKNOWLEDGE_START = "acknowledge_start";

        public static final String CONSUME_START = "consume_start";
        public static final String DELIVER_START = "deliver_start";

        public static final String INAPP_PURCHASE_END = "inapp_purchase_end";
        public static final String QUERY_PRODUCT_END = "query_product_end";
        public static final String GET_ORDERID_END = "get_orderid_end";
        public static final String QUERY_PURCHASE_END = "query_purchase_end";

        public static final String RESUPPLY_END = "resupply_end";

        public static final String ACKNOWLEDGE_END = "acknowledge_end";

        public static final String CONSUME_END = "consume_end";
        public static final String DELIVER_END = "deliver_end";

        //初始化事件
        public static final String INIT_START = "init_start";
        public static final String INIT_END = "init_end";
    }

    /**
     * Login stage values. Only LOGIN_START is described, as the first report after the login call.
     */
    public final static class LoginStage{
        public static final String LOGIN_START = "login_start";     //调用接口后的首次上报
        public static final String SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
        /**
         * Same value as CallLoginType.LOGIN_VIEW.
         */
        public static final String LOGIN_VIEW = "login_view";
        public static final String REQUEST_LOGIN_API = "request_login_api";
        public static final String THIRD_AUTH   = "third_auth";
    }

}
