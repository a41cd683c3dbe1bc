/*
 * String labels for login types used in reports. get maps a UserType to one of them.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

public final class CallLoginType {

    public static final String AUTO_LOGIN = "auto_login";      //自动登陆

    public static final String MIGRATE = "migrate";            //迁移
    public static final String LOGIN_VIEW = "login_view";      //Login 界面

    public static final String NORMAL = "normal";              //普通登陆
    public static final String GUEST = "guest";                //游客
    public static final String FACEBOOK = "facebook";          //facebook 登陆
    public static final String GOOGLE = "google";              //google 登陆
    public static final String TWITTER = "twitter";            //twitter 登陆
    public static final String NAVER = "naver";                //naver 登陆
    public static final String LINE = "line";                  //line 登陆

    public static final String HUAWEI = "huawei";              //huawei 登陆

    //根据用户类型获取登录类型字符串
    public static String get(UserType userType) {
        // Returns "" for a null type or for any UserType value not listed in the switch.
        String result = "";
        if (userType!=null) {
            switch (userType) {
                case NORMAL_TYPE:
                    result = NORMAL;
                    break;
                case ANYNOMOUS_TYPE:
                    result = GUEST;
                    break;
                case MIGRATE_CODE:
                    result = MIGRATE;
                    break;
                case FACEBOOK_TYPE:
                    result = FACEBOOK;
                    break;
                case GOOGLE_TYPE:
                    result = GOOGLE;
                    break;
                case TWITTER_TYPE:
                    result = TWITTER;
                    break;
                // get never returns AUTO_LOGIN or LOGIN_VIEW; those labels are only available as
                // constants.
                case LINE_TYPE:
                    result = LINE;
                    break;
                case NAVER_TYPE:
                    result = NAVER;
                    break;
                case HUAWEI_TYPE:
                    result = HUAWEI;
                    break;
            }
        }
        return result;
    }

}
