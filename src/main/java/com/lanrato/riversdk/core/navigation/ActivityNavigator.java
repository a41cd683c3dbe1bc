/*
 * Closes an activity, or first steps back through a WebView's history when it has pages to return
 * to. It also declares a callback interface for finish events that carry a transaction ID and a
 * bill number.
 */
package com.lanrato.riversdk.core.navigation;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessImp;

/**
 * 负责关闭Activity或在网页中返回上一页
 */
public class ActivityNavigator {

    /**
     * Obtained once for each navigator when it is constructed; protected, so subclasses can use
     * it.
     */
    protected final PurchaseBusinessImp handler =
            PurchaseBusinessFactory.getDefaultBusiness();

    /**
     * 关闭Activity
     *
     * @param currentActivity 当前Activity
     */
    public void finishActivity(Activity currentActivity) {
        // Skips null activities and ones already finishing, so repeated calls do not call finish
        // again.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            currentActivity.finish();
        }
    }

    /**
     * 有网页可返回时返回上一页，否则关闭当前Activity
     */
    public void goBackOrFinish(Activity activity, WebView webView) {
        // A null WebView is treated as having no history, so the activity is closed.
        if (webView == null) {
            finishActivity(activity);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishActivity(activity);
            }
        }
    }

    public interface FinishCallback {

        void onFinished(String transId, String billNo);
    }

}
