/*
 * Holds one floating-menu item's label, icon name, icon size, horizontal margin and click
 * listener. Size and margin default to 5 and 3, and their units are not fixed here; all members
 * are plain getters and setters.
 */
package com.lanrato.riversdk.core.floatview.model;

import android.view.View;

public class FloatItemParams {
    private String label;
    private String iconName;

    private int iconSize = 5;
    private int marginX = 3;

    /**
     * Stored by reference and returned as is; it may be null.
     */
    private View.OnClickListener clickListener; //点击回调

    public String getLabel() {
        return label;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getIconSize() {
        return iconSize;
    }

    public String getIconName() {
        return iconName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setMarginX(int marginX) {
        this.marginX = marginX;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
