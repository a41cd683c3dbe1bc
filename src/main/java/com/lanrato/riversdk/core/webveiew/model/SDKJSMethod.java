/*
 * Bridge object that a web page's JavaScript calls into. callSDKMethodWithParameters posts each
 * request to the UI thread of the current activity. There, invokeMethod looks up a method of that
 * name declared on the runtime class with one String parameter and calls it reflectively. Results
 * go back to the page through invokeJSMethod on the attached SDKWebView. The web view is held only
 * weakly and must be attached with setWebView before getWebView or invokeJSMethod is used.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * JavaScript和SDKWebView进行交互操作的类
 *
 */
public class SDKJSMethod{

    public static final String TAG = "SDKJSMethod";

    /**
     * A weak reference, so this bridge by itself does not keep the web view from being collected;
     * getWebView can return null once it is gone.
     */
    public WeakReference<SDKWebView> mWebViewWF;

    public Activity getActivity(){
        return RiverSDKApplicationProxy.getCurrentActivity();
    }

    public SDKWebView getWebView(){
        return mWebViewWF.get();
    }

    public void setWebView(SDKWebView webView){
        mWebViewWF = new WeakReference<SDKWebView>(webView);
    }

    @JavascriptInterface
    public void close() {
    }


    /**
     * 统一的接口方法，JavaScript通过该接口方法调用SDKJSMethod的其他方法
     *
     * @param methodName 要调用的方法名
     * @param params     传给该方法的参数
     */
    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {

        // When no activity is current, the call is dropped without running anything.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeMethod(methodName, params);
                }
            });
        }
    }

    public void invokeJSMethod(String methodName, String data) {
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            getWebView().invokeJSMethod(methodName, data);
        }
    }

    public void invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones, and only those taking exactly one String. A missing method or an
            // exception thrown inside it is caught and logged here.
            Method method = this.getClass().getDeclaredMethod(methodName, String.class);
            method.invoke(this, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "invokeMethod Exception = " + e);
        }
    }


}
