/*
 * Carries a title's text, its text color and its background as a color string, a URL or a
 * drawable. The setters return this so they can be chained, and the int color overloads turn a
 * color into a "#RRGGBB" string.
 */
package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class TitleParams implements Serializable {
    private String text;
    private String bgColor;
    private String bgUrl;
    /**
     * Skipped by Java serialization because it is transient, so after deserializing it reads null.
     */
    private transient Drawable bgDrawable;
    private String textColor;

    public TitleParams() {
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

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public TitleParams setBgColor(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * Keeps only the low 24 bits, so alpha is dropped: -65536 (0xFFFF0000) becomes "#FF0000". It
     * shares the field with the string overload.
     */
    public TitleParams setBgColor(int bgColor) {
        this.bgColor = String.format("#%06X", (0xFFFFFF & bgColor));
        return this;
    }

    public TitleParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public TitleParams setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
        return this;
    }

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }

    public TitleParams setTextColor(int textColor) {
        this.textColor = String.format("#%06X", (0xFFFFFF & textColor));
        return this;
    }

    public TitleParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * The drawable is not printed.
     */
    @Override
    public String toString() {
        return "TitleParams{" +
                "text='" + text + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", textColor='" + textColor + '\'' +
                '}';
    }
}
