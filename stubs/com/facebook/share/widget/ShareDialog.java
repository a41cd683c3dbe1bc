// Stand-in for Facebook's ShareDialog: link and photo shares complete with a new post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;

public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Sharer.Result resultOf(Object content) {
        return new Sharer.Result("post_" + ids.incrementAndGet());
    }
}
