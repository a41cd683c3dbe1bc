/*
 * Stand-in for Glide (image loading; served only as an AAR): with(Context) -> RequestManager, nothing else.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
