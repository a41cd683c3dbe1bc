/*
 * Holds settings for the floating ball: resource names for the normal logo and the images shown
 * when it is hidden at the left or right edge, an image URL, a size, and a red-dot image with its
 * size and margin. Sizes default to 50 for the logo, 7 for the dot and 5 for the dot margin, with
 * units left to the code reading them. All members are plain accessors plus toString.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * 悬浮球相关参数
 */
public class FloatLogoParams {
    private String logoResName; //悬浮球img资源名
    private String logoImgUrl; //悬浮球img的url地址
    private String hideLeftLogoResName; //隐藏悬浮球到屏幕左边显示的img资源名
    private String hideRightLogoResName; //隐藏悬浮球到屏幕右边显示的img资源名

    /**
     * Despite the "Params" name this is a single int size, not a parameter object.
     */
    private int logoParams = 50; //悬浮球大小
    private String redPointPicResName; //菜单上图标上的 红点图标
    private int redPointParams = 7; //菜单上图标上的红点大小
    /**
     * Margin of the red dot; only stored and returned here.
     */
    private int redPointMargin = 5;


    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public String getLogoResName() {
        return logoResName;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    /**
     * Lists every field, including the URL and the edge images, which makes the whole
     * configuration visible in a log line.
     */
    @Override
    public String toString() {
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public int getLogoParams() {
        return logoParams;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

}
