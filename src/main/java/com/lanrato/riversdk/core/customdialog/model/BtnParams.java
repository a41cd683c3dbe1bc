/*
 * Holds one button's settings: its text, its text and background colors, a background given as a
 * color string, a URL or a drawable, and an action and a link string. Every setter returns this,
 * so calls can be chained. The int color overloads store the same hex string form that the string
 * overloads take.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class BtnParams implements Serializable {
    private String action;
    private String bgColor;
    /**
     * Marked transient, so Java serialization skips it. A deserialized copy has null here, while
     * the color and URL strings survive.
     */
    private transient Drawable bgDrawable;
    private String bgUrl;
    private String link;
    private String text;
    private String textColor;

    public BtnParams() {
    }

    public String getAction() {
        return action;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public BtnParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * Drops the alpha byte and prints the low 24 bits as six uppercase hex digits, so 0xFFFF0000
     * (-65536) becomes "#FF0000". Both bgColor overloads write one field, so the last call wins.
     */
    public BtnParams setBgColor(int bgColor) {
        this.bgColor = String.format("#%06X", (0xFFFFFF & bgColor));
        return this;
    }

    public BtnParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public BtnParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Same masking as the background color: 0x80336699 gives "#336699".
     */
    public BtnParams setTextColor(int textColor) {
        this.textColor = String.format("#%06X", (0xFFFFFF & textColor));
        return this;
    }

    public BtnParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Lists text, the colors, action and link, but leaves out bgUrl and bgDrawable.
     */
    @Override
    public String toString() {
        return "BtnParams{" +
                "text='" + text + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", action='" + action + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
