/*
 * Options for opening the web view screen: whether the back button finishes it, whether it opens
 * transparent, whether the toolbar is hidden, and an exit animation id. It is Parcelable so it can
 * travel in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, with each boolean written as one byte (1 or 0) followed by the int.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * webview 打开时支持的配置参数
 */
public class WebviewOptions implements Parcelable {

    /**
     * 标记是否在返回按钮时，finish掉当前界面
     */
    private boolean backToFinish = true;  //默认为true

     /**
     * 标记是否以透明的形式打开
     */
    private boolean transparent = false;

    /**
     * 标记是否隐藏标题栏
     */
    private boolean hideToolbar = false;

    /**
     * Not initialized, so it is 0 unless setExitAnimId is called.
     */
    private int exitAnimId;

    public WebviewOptions() {
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public String toString() {
        return "WebviewOptions{" +
                "backToFinish=" + backToFinish +
                ", transparent=" + transparent +
                ", hideToolbar=" + hideToolbar +
                ", exitAnimId=" + exitAnimId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is backToFinish, transparent, hideToolbar, then exitAnimId, and it must
        // match the Parcel constructor below. A new field has to be added at the same position in
        // both places.
        dest.writeByte((byte) (this.backToFinish ? 1 : 0));
        dest.writeByte((byte) (this.transparent ? 1 : 0));
        dest.writeByte((byte) (this.hideToolbar ? 1 : 0));
        dest.writeInt(this.exitAnimId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public int getExitAnimId() {
        return exitAnimId;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    protected WebviewOptions(Parcel in) {
        // Any nonzero byte reads as true, so the 1 or 0 written above round-trips. Reading in a
        // different order would swap the flags.
        this.backToFinish = in.readByte() != 0;
        this.transparent = in.readByte() != 0;
        this.hideToolbar = in.readByte() != 0;
        this.exitAnimId = in.readInt();
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }

    /**
     * Android locates this static field named CREATOR to rebuild instances from a Parcel, for
     * example when reading the options back out of an Intent.
     */
    public static final Parcelable.Creator<WebviewOptions> CREATOR = new Parcelable.Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel source) {
            return new WebviewOptions(source);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };
}
