/*
 * Mutable holder for one share request, filled through its public fields or one of the
 * constructors. Strings default to empty and the two type codes to -1, so only extra and
 * contentUri start as null.
 */
package com.lanrato.riversdk.core.social.content;

import android.net.Uri;

public class ShareContent {

    public String title = "";
    public String description = "";
    @Deprecated
    public String imageUrl = "";
    public String contentUrl = "";
    public int imageType = -1;
    public int contentType = -1;
    public Object extra;
    public Uri contentUri;

    public ShareContent() {
    }

    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    /**
     * Lists only the four string fields and leaves out the type codes, extra and contentUri.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
