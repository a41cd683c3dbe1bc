/*
 * Data holder for one floating-menu function entry. Every field is a String except the map of
 * localized names. Flags such as open state and red-point settings are kept as raw strings, and
 * nothing here parses or checks them. The upper-case field names would be used as keys as they
 * stand by a field-name-based mapper such as Gson. It implements Serializable, so it can travel in
 * a Bundle or be written out whole.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Java serialization also writes the localized-name map, which works only if the map
 * implementation itself is serializable.
 */
public class MenuFunctionInfo implements Serializable {
    private String ID;
    private String ACTIVITY_ID; //平台活动id
    private String GAME_ID; //产品编码
    private String FUNCTION_CONFIG_ID; //功能编码
    private String FUNCTION_TYPE; //功能类型
    private String FUNCTION_NAME; //功能名称
    private String FORWARD_LINK; //前端链接
    /**
     * Platform state strings for iOS and Android are both kept even on Android; neither is
     * interpreted here.
     */
    private String IOS_STATE;
    private String ANDROID_STATE;
    private String FUNCTION_ICON; //功能icon
    private String FUNCTION_OPEN; //功能是否开启
    /**
     * Kept as text, so any level comparison needs the caller to parse it first.
     */
    private String ROLE_LEVEL_LIMIT; //角色等级限制
    /**
     * The three red-point fields are independent strings; no rule links them here.
     */
    private String SHOW_RED_POINT; //是否展示红点
    private String SHOW_RED_TIME; //红点展示规则
    private String HAS_RED_POINT; //是否有红点
    /**
     * Not derived from the map below; setting the map leaves this value unchanged.
     */
    private String FUNCTION_LANG_NAME_CHOOSE; //选中的本地化名称
    private Map<String, String> FUNCTION_LANG_NAME; //本地化名称

    public String getACTIVITY_ID() {
        return ACTIVITY_ID;
    }

    public String getANDROID_STATE() {
        return ANDROID_STATE;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this object.
     */
    public Map<String, String> getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    public String getFUNCTION_LANG_NAME_CHOOSE() {
        return FUNCTION_LANG_NAME_CHOOSE;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getGAME_ID() {
        return GAME_ID;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public String getID() {
        return ID;
    }

    public String getIOS_STATE() {
        return IOS_STATE;
    }

    public String getROLE_LEVEL_LIMIT() {
        return ROLE_LEVEL_LIMIT;
    }

    public String getSHOW_RED_POINT() {
        return SHOW_RED_POINT;
    }

    public String getSHOW_RED_TIME() {
        return SHOW_RED_TIME;
    }

    public void setACTIVITY_ID(String ACTIVITY_ID) {
        this.ACTIVITY_ID = ACTIVITY_ID;
    }

    public void setANDROID_STATE(String ANDROID_STATE) {
        this.ANDROID_STATE = ANDROID_STATE;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_ICON(String FUNCTION_ICON) {
        this.FUNCTION_ICON = FUNCTION_ICON;
    }

    /**
     * Keeps the caller's map reference rather than a copy.
     */
    public void setFUNCTION_LANG_NAME(Map<String, String> FUNCTION_LANG_NAME) {
        this.FUNCTION_LANG_NAME = FUNCTION_LANG_NAME;
    }

    public void setFUNCTION_LANG_NAME_CHOOSE(String FUNCTION_LANG_NAME_CHOOSE) {
        this.FUNCTION_LANG_NAME_CHOOSE = FUNCTION_LANG_NAME_CHOOSE;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public void setGAME_ID(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIOS_STATE(String IOS_STATE) {
        this.IOS_STATE = IOS_STATE;
    }

    public void setROLE_LEVEL_LIMIT(String ROLE_LEVEL_LIMIT) {
        this.ROLE_LEVEL_LIMIT = ROLE_LEVEL_LIMIT;
    }

    public void setSHOW_RED_POINT(String SHOW_RED_POINT) {
        this.SHOW_RED_POINT = SHOW_RED_POINT;
    }

    public void setSHOW_RED_TIME(String SHOW_RED_TIME) {
        this.SHOW_RED_TIME = SHOW_RED_TIME;
    }

    /**
     * Prints every field, with the map printed through its own toString.
     */
    @Override
    public String toString() {
        return "MenuFunctionInfo{" +
                "ID='" + ID + '\'' +
                ", ACTIVITY_ID='" + ACTIVITY_ID + '\'' +
                ", GAME_ID='" + GAME_ID + '\'' +
                ", FUNCTION_CONFIG_ID='" + FUNCTION_CONFIG_ID + '\'' +
                ", FUNCTION_TYPE='" + FUNCTION_TYPE + '\'' +
                ", FUNCTION_NAME='" + FUNCTION_NAME + '\'' +
                ", FORWARD_LINK='" + FORWARD_LINK + '\'' +
                ", IOS_STATE='" + IOS_STATE + '\'' +
                ", ANDROID_STATE='" + ANDROID_STATE + '\'' +
                ", FUNCTION_ICON='" + FUNCTION_ICON + '\'' +
                ", FUNCTION_OPEN='" + FUNCTION_OPEN + '\'' +
                ", ROLE_LEVEL_LIMIT='" + ROLE_LEVEL_LIMIT + '\'' +
                ", SHOW_RED_POINT='" + SHOW_RED_POINT + '\'' +
                ", SHOW_RED_TIME='" + SHOW_RED_TIME + '\'' +
                ", HAS_RED_POINT='" + HAS_RED_POINT + '\'' +
                ", FUNCTION_LANG_NAME_CHOOSE='" + FUNCTION_LANG_NAME_CHOOSE + '\'' +
                ", FUNCTION_LANG_NAME=" + FUNCTION_LANG_NAME +
                '}';
    }
}
