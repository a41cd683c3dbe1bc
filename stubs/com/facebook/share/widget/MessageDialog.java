// Stand-in for Facebook's MessageDialog (Messenger): a link sent completes with a new post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;

public class MessageDialog extends FacebookDialogBase<Object, Sharer.Result> {

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Sharer.Result resultOf(Object content) {
        return new Sharer.Result("msg_" + ids.incrementAndGet());
    }
}
