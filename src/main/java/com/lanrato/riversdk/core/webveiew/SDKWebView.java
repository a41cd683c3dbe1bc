/*
 * A WebView subclass that applies one fixed set of settings, installs its own chrome and page
 * clients, and keeps a name-to-object map that mirrors the JavaScript interfaces added or removed
 * through it. Every constructor ends in init, which stores the context, applies initSetting, binds
 * a FileChooserWebChromeClient and an SDKWebViewClient (optionally tied to a progress bar or
 * dialog), and on API 11 to 16 strips three built-in bridge names. Callers load content with load
 * or loadData, call page functions with invokeJSMethod, forward activity results, and call
 * onDestroy once to tear the view down. An optional ScrollCallback turns vertical flings into up
 * or down events through a GestureDetector that onTouchEvent consults first.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK内使用的WebView，封装了常用设置、js接口管理及页面加载方法
 */
public class SDKWebView extends WebView {

   public static final String TAG = "SDKWebView";

   /**
    * Set by init before initSetting runs; initSetting reads its application info and cache
    * directory, so it must not be null then.
    */
   protected Context mContext;

   protected GestureDetector mGestureDetector;

   protected IExtendView extendView;

   protected FileChooserWebChromeClient webChromeClient;

   protected SDKWebViewClient webViewClient;

   /**
    * Mirrors the interfaces registered through the overrides below, keyed by their JavaScript
    * name, so existJavascriptInterface and getJavascriptInterface can answer without asking the
    * WebView.
    */
   protected Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

   public SDKWebView(Activity activity) {
      super(activity, null);
      // The wrapper starts on the application context and is then rebased onto the activity, so
      // mContext's base is the activity and closePage can unwrap it to finish it.
      MutableContextWrapper contextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
      contextWrapper.setBaseContext(activity);
      init(contextWrapper, null, null);
   }

   public SDKWebView(MutableContextWrapper context) {
      super(context, null);
      init(context, null, null);
   }

   public SDKWebView(MutableContextWrapper context, ProgressBar progressBar) {
      super(context, null);
      init(context, progressBar, null);
   }

   public SDKWebView(MutableContextWrapper context, Dialog dialog) {
      super(context, null);
      init(context, null, dialog);
   }

   /**
    * 在API 11至16的系统中，移除系统默认注入的js接口
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private static final void removeJavascriptInterfaces(WebView webView) {
      try {
         // HONEYCOMB is API 11 and JELLY_BEAN_MR1 is API 17, so the removal runs only on API 11
         // through 16.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
               && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
         }
      } catch (Throwable tr) {
         tr.printStackTrace();
      }
   }

   private void syncCookie() {
      // API 21 and later flush CookieManager directly; older versions go through
      // CookieSyncManager, which must be created before getInstance is called.
      if (Build.VERSION.SDK_INT >= 21) {
         android.webkit.CookieManager.getInstance().flush();
      } else {
         android.webkit.CookieSyncManager.createInstance(this.mContext);
         android.webkit.CookieSyncManager.getInstance().sync();
      }
   }

   @Override
   @SuppressLint("JavascriptInterface")
   public void addJavascriptInterface(Object object, String name) {
      super.addJavascriptInterface(object, name);
      // Adding again under an existing name replaces the earlier object in the map as well.
      javascriptInterfaces.put(name, object);
   }

   public void closePage() {
      if (this.mContext != null) {
         // Only one wrapper layer is unwrapped, so finish runs only when mContext's base is an
         // Activity, as the Activity constructor arranges.
         Context activity = this.mContext;
         if (activity instanceof ContextWrapper) {
            activity = ((ContextWrapper) activity).getBaseContext();
         }
         if (activity instanceof Activity) {
            ((Activity) activity).finish();
         }
      }
   }

   public boolean existJavascriptInterface(String interfaceName) {
      return this.javascriptInterfaces.containsKey(interfaceName);
   }

   public IExtendView getExtendView() {
      return this.extendView;
   }

   public Object getJavascriptInterface(String interfaceName) {
      return this.javascriptInterfaces.get(interfaceName);
   }

   public void goBackPage() {
      if (this.canGoBack()) {
         this.goBack();
      }
   }

   public void goForwardPage() {
      if (this.canGoForward()) {
         this.goForward();
      }
   }

   /**
    * 隐藏根视图中tag为NavigationContainer的导航栏
    */
   public void hideNavigationContainer() {
      LogHelper.d(TAG, "hideNavigationContainer:" + this);
      // The search starts from the root view, so any view in the window tagged with exactly this
      // string is hidden.
      View navigatinContainer = this.getRootView().findViewWithTag("NavigationContainer");
      if (navigatinContainer != null) {
         navigatinContainer.setVisibility(View.GONE);
      }
   }

   protected void init(Context context, ProgressBar progressBar, Dialog dialog) {
      this.mContext = context;

      // initSetting runs before the clients are set and the bridges are removed.
      initSetting();
      setHorizontalScrollBarEnabled(false);
      setVerticalScrollBarEnabled(false);

      if (progressBar != null) {
         webChromeClient = new FileChooserWebChromeClient(context, progressBar);
      } else {
         webChromeClient = new FileChooserWebChromeClient(context);
      }
      this.setWebChromeClient(webChromeClient);

      if (dialog != null) {
         webViewClient = new SDKWebViewClient(context, dialog);
      } else {
         webViewClient = new SDKWebViewClient(context);
      }
      this.setWebViewClient(webViewClient);

      // 移除js接口
      removeJavascriptInterfaces(this);
   }

   @SuppressLint("SetJavaScriptEnabled")
   public void initSetting() {
      WebSettings webSettings = this.getSettings();
      // setWebContentsDebuggingEnabled is static and affects every WebView in the process; here it
      // is turned on only when the app is built debuggable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
         WebView.setWebContentsDebuggingEnabled(true);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
      CookieManager.getInstance().setAcceptCookie(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
      }
      webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
      webSettings.setDefaultTextEncodingName("UTF-8");
      webSettings.setSupportMultipleWindows(true);
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setUseWideViewPort(true);
      // The condition means API 12 and above, where the on-screen zoom buttons are hidden while
      // pinch zoom stays on.
      if (Build.VERSION.SDK_INT > 11) {
         webSettings.setDisplayZoomControls(false);
      }
      webSettings.setLoadWithOverviewMode(true);
      // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MiB limit.
      webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
      webSettings.setAppCacheEnabled(true);
      webSettings.setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
      webSettings.setAllowFileAccess(true);
      webSettings.setLoadsImagesAutomatically(true);
   }

   public void invokeJSMethod(final String methodName, final String params) {
      LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
      if (StringUtils.isEmpty(methodName)) {
         return;
      }
     // params is inserted verbatim as argument text: methodName "onLogin" with params "1,'a'"
     // gives "javascript:onLogin(1,'a')", and null params gives "javascript:onLogin()".
     final String url = "javascript:" + methodName + "(" + (params == null ? "" : params) + ")";
     LogHelper.i(TAG, "invokeJSMethod url = " + url);
     // API 19 and later evaluate the script and log the result; older versions fall back to
     // loading it as a URL.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // android 4.4以上版本可以使用evaluateJavascript方法来实现与Js交互
        this.evaluateJavascript(url, new ValueCallback<String>() {
           @Override
           public void onReceiveValue(String value) {
              LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);
           }
        });
     } else {
        loadUrl(url);
     }
   }

   public void load(String url) {
      if (StringUtils.isNotEmpty(url)) {
         // The view's tag holds the last requested URL; loadData stores the HTML string there
         // instead.
         this.setTag(url);
         this.loadUrl(url);
      } else {
         LogHelper.w(TAG, "loadUrl the url is empty!");
      }
   }

   public void load(String url, HashMap<String, String> h) {
      if (StringUtils.isNotEmpty(url)) {
         this.setTag(url);
         this.loadUrl(url, h);
      } else {
         LogHelper.w(TAG, "loadUrl the url is empty!");
      }
   }

   public void loadData(String data) {
      if (StringUtils.isNotEmpty(data)) {
         this.setTag(data);
         // With a null base URL the HTML has no page origin for resolving relative links.
         this.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
      } else {
         LogHelper.w(TAG, "loadData the data is empty!");
      }
   }

   public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      if (webChromeClient != null) {
         webChromeClient.onActivityResult(activity, requestCode, resultCode, intent);
      }
   }

   /**
    * Order matters: notify the chrome client, blank the page, detach from the parent, which must
    * be a ViewGroup, then stop, disable JavaScript, drop both clients and destroy; afterwards
    * setProgressBar, setProgressDialog and onActivityResult do nothing because both client fields
    * are null.
    */
   public void onDestroy() {
      if (webChromeClient != null) {
         webChromeClient.onDestory();
      }

      this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      ((ViewGroup) this.getParent()).removeView(this);
      this.removeAllViews();
      this.stopLoading();
      this.getSettings().setJavaScriptEnabled(false);
      this.setWebChromeClient(null);
      this.setWebViewClient(null);
      this.clearHistory();
      this.freeMemory();
      this.destroy();

      webChromeClient = null;
      webViewClient = null;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (mGestureDetector != null) {
         // The WebView's own handling is skipped only when the detector reports the event handled,
         // so ordinary scrolling still reaches it otherwise.
         return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
      } else {
         return super.onTouchEvent(event);
      }
   }

   public void reloadPage() {
      this.reload();
   }

   @Override
   public void removeJavascriptInterface(@NonNull String interfaceName) {
      super.removeJavascriptInterface(interfaceName);
      javascriptInterfaces.remove(interfaceName);
   }

   public void setExtendView(IExtendView extendView) {
      this.extendView = extendView;
   }

   public void setProgressBar(ProgressBar progressBar) {
      if (webChromeClient != null) {
         webChromeClient.progressBar = progressBar;
      }
   }

   public void setProgressDialog(ProgressDialog progressDialog) {
      if (webViewClient != null) {
         webViewClient.dialog = progressDialog;
      }
   }

   public void setWebviewScroolCallback(ScrollCallback callback) {
      if (callback != null) {
         // A null callback leaves any existing detector in place.
         mGestureDetector = new GestureDetector(new FlingListener(callback));
      }
   }

   protected class FlingListener extends GestureDetector.SimpleOnGestureListener {

      private ScrollCallback callback;

      public FlingListener(ScrollCallback callback) {
         this.callback = callback;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         // Either event may be null, for example when the initial down event was not delivered;
         // multi-finger gestures are ignored as well.
         if (e1 == null || e2 == null) {
            return false;
         }
         if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
         }
         try {
            // e1 is where the fling began and e2 where it ended: from y=500 to y=450 the
            // difference is 50 > 20, so onScrollDown fires; from 450 to 500 it is -50, so
            // onScrollUp fires; moves within 20 pixels trigger nothing, and the fling is never
            // consumed.
            if (e1.getY() - e2.getY() > 20) {
               if (callback != null) {
                  callback.onScrollDown();
               }
               return false;
            } else if (e1.getY() - e2.getY() < -20) {
               if (callback != null) {
                  callback.onScrollUp();
               }
               return false;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         return false;

      }
   }

   /**
    * WebView滚动方向回调接口
    */
   public interface ScrollCallback {

      void onScrollUp();

      void onScrollDown();
   }
}
