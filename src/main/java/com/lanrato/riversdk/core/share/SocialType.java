/*
 * Lists the supported social platforms and maps each one to and from a lowercase short name.
 */
package com.lanrato.riversdk.core.share;

/**
 * 社交平台类型(需要支持社交活动的平台在此枚举类加入自己的类型) (同时也适配其它的功能模块)
 */
public enum SocialType {
    MESSENGER_TYPE,LINE_TYPE,FACEBOOK_TYPE,TWITTER_TYPE, KAKAO_TYPE;

    /**
     * Needs an exact, case-sensitive match; "Line" returns null. A null argument throws a
     * NullPointerException because it is a switch on a String.
     */
    public static SocialType toSocialType(String simpleSocialName) {
        switch (simpleSocialName) {
            case "messenger":
                return MESSENGER_TYPE;
            case "line":
                return LINE_TYPE;
            case "facebook":
                return FACEBOOK_TYPE;
            case "twitter":
                return TWITTER_TYPE;
            case "kakao":
                return KAKAO_TYPE;
            default:
                return null;
        }
    }

    /**
     * The reverse of toSocialType. The trailing return null is needed by the compiler and is never
     * reached for the current constants.
     */
    public String getSimpleName() {
        switch (this) {
            case FACEBOOK_TYPE :
                return "facebook";
            case MESSENGER_TYPE:
                return "messenger";
            case TWITTER_TYPE:
                return "twitter";
            case LINE_TYPE:
                return "line";
            case KAKAO_TYPE:
                return "kakao";
        }
        return null;
    }
}
