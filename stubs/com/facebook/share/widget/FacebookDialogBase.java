// Stand-in for the Facebook SDK's dialog base: a shown dialog answers its registered callback at once, by default
// with success. Tests switch `outcome` (cancel/error) and `appInstalled` (canShow), and read `shown`.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    public enum Outcome { SUCCESS, CANCEL, ERROR }

    public static volatile Outcome outcome = Outcome.SUCCESS;
    public static volatile boolean appInstalled = true;
    public static final List<Object> shown = new CopyOnWriteArrayList<>();
    static final AtomicInteger ids = new AtomicInteger();

    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    /** ShareDialog.canShow / MessageDialog.canShow: the app is there to show it */
    public static boolean canShow(Class<?> contentType) {
        return appInstalled;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        shown.add(content);
        if (callback == null) {
            return;
        }
        switch (outcome) {
            case CANCEL:
                callback.onCancel();
                break;
            case ERROR:
                callback.onError(new FacebookException("share failed"));
                break;
            default:
                callback.onSuccess(resultOf(content));
        }
    }

    protected abstract RESULT resultOf(CONTENT content);
}
