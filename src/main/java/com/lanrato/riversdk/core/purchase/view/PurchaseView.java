/*
 * Abstract base view for the purchase screen. It owns a PurchasePresenter and forwards each
 * activity lifecycle callback and activity result to it. A back press only calls markStarted on
 * the presenter. Subclasses start the flow through purchase: it takes the registered PURCHASE
 * callback, or a fallback that only logs the result, unregisters it, and passes it with the view's
 * bundle to presenter.start. hide and show toggle visibility, and showAnim makes an icon blink.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

import sdk.base.core.aspect.annotation.ActivityAnnotation;

import java.util.Map;

public abstract class PurchaseView extends IView {

    public static final String TAG = "PurchaseView";

    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String API_KEY = "API_KEY";

    /**
     * Final and assigned a new PurchasePresenter in the constructor, so it is never null after
     * construction and the null checks below always pass.
     */
    protected final BasePurchasePresenter presenter;

    public PurchaseView(Activity context, Bundle bundle) {
        super(context, bundle);
        presenter = new PurchasePresenter();
    }

    @Override
    public void onActivityResult(Activity context, int requestCode,
                                 int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press does not close anything here; it is passed to the presenter as markStarted.
        if (presenter != null) {
            presenter.markStarted();
        }
    }

    @Override
    public void onCreate(Activity context) {
        if (presenter != null) {
            presenter.onCreate(context);
        }
    }

    @Override
    public void onDestroy(Activity context) {
        if (presenter != null) {
            presenter.onDestroy(context);
        }
    }

    @Override
    public void onPause(Activity context) {
        if (presenter != null) {
            presenter.onPause(context);
        }
    }

    @Override
    public void onRestart(Activity context) {
        if (presenter != null) {
            presenter.onRestart(context);
        }
    }

    @Override
    public void onResume(Activity context) {
        if (presenter != null) {
            presenter.onResume(context);
        }
    }

    @Override
    public void onStart(Activity context) {
        if (presenter != null) {
            presenter.onStart(context);
        }
    }

    @Override
    public void onStop(Activity context) {
        if (presenter != null) {
            presenter.onStop(context);
        }
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Fades the icon's alpha from 1 to 0 and back, repeating endlessly. At 800 ms per direction
     * one full blink takes 1.6 s. The set is not kept, so this class cannot stop it.
     */
    protected void showAnim(ImageView icon) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "alpha", 1, 0);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        set.play(animator);
        set.setDuration(800L);
        set.start();
    }

    @SuppressWarnings("unchecked")
    @ActivityAnnotation
    protected void purchase(Activity context) {
        LogHelper.d(TAG, "purchase activity=" + context);
        if (presenter != null) {
            // If no PURCHASE callback is registered, the fallback only logs the status code and
            // the msg entry of the result map.
            SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback(){

                @Override
                public void onResult(int data, Map<String, String> msg) {
                    LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + data + " the purchase msg:" + msg.get("msg"));
                }
            });
            // Unregistering right after the lookup ties the callback to this one purchase; a later
            // call gets the logging fallback unless a callback is registered again.
            SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            presenter.start(context, mBundle, sdkCallback);
        }

    }
}
