package com.lanrato.riversdk.core.model;

/**
 * Names of the string resources that make up the SDK config map. Read by reflection in SDKConfigIniter
 * (ClassInstantiator.getFieldConstants); each value is both the resource name and the map key.
 */
public final class SDKConfigKey {

    public static final String PTCODE = "PTCODE";
    public static final String PRODUCTID = "PRODUCTID";
    public static final String GAMECODE = "GAMECODE";
    public static final String SECRETKEY = "SECRETKEY";
    public static final String PASSPORTKEY = "PASSPORTKEY";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String FBSOCIAL_SECRETKEY = "FBSOCIAL_SECRETKEY";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String PURCHASE_MODE = "PURCHASE_MODE";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String ONESTORE_APPID = "ONESTORE_APPID";
    public static final String ONESTORE_API_KEY = "ONESTORE_API_KEY";

    private SDKConfigKey() {
    }
}
