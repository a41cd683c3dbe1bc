/*
 * Keeps a process-wide deque of ready-made SDKWebView instances so pages can open without waiting
 * for a WebView to be built. preloadWebView fills it during idle moments on the main thread, and
 * acquireWebView takes a view out, preferring one with a matching tag. Each pooled view is built
 * on a MutableContextWrapper over the application context. On acquisition its base context is
 * swapped to the caller's context. The deque is static and has no locking.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class WebViewPool<T extends SDKWebView> {
  public static final String TAG = "WebViewPool";
  /**
   * Checked only by the idle handler; obtain and recycle add views without it, so the deque can
   * hold more than two.
   */
  private static final int MAX_IDLE_WEBVIEWS = 2;

  private static final Deque<SDKWebView> idleWebViews = new ArrayDeque<>();
  private Class<T> webViewClass;

  public void setWebViewClass(Class<T> webViewClass) {
    this.webViewClass = webViewClass;
  }

  private WebViewPool() {
    // Default view class; setWebViewClass affects only views created afterwards.
    this.webViewClass = (Class<T>) SDKWebView.class;
  }

  public static WebViewPool getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    private static final WebViewPool INSTANCE = new WebViewPool();
  }



  @MainThread
  public void preloadWebView() {
    // Needs a Looper on the calling thread. The handler returns true, so it stays registered and
    // adds at most one view per idle moment whenever the pool is below the cap.
    Looper.myQueue()
      .addIdleHandler(new MessageQueue.IdleHandler() {
        @Override public boolean queueIdle() {
          if (idleWebViews.size() < MAX_IDLE_WEBVIEWS) {
            LogHelper.i(TAG, "precreate webview when the main thread is idle.");
            idleWebViews.offer(createWebView(webViewClass));
          }
          return true;
        }
      });
  }

  // 预加载：返回的WebView留在空闲池中，之后以同一tag调用acquireWebView取出使用
  public SDKWebView obtain(Context context, String tag) {
    // The application context is passed in, so the pooled view does not keep the caller's context
    // until acquireWebView swaps it again.
    SDKWebView webView = acquireWebView(context.getApplicationContext(), tag);
    idleWebViews.offer(webView);
    return webView;
  }

  private T createWebView(Class<T> webViewClass) {
    LogHelper.i(TAG, "createWebView.");
    // 为每个WebView设置一个MutableContextWrapper上下文，取用时再替换其baseContext
    MutableContextWrapper contextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
    // The default class is built directly. Subclasses need a public (Context) constructor, and any
    // reflection failure falls back to a plain SDKWebView.
    if (webViewClass == SDKWebView.class) {
      return (T) new SDKWebView(contextWrapper);
    }
    T SDKWebView = null;
    try {
      SDKWebView = webViewClass.getConstructor(Context.class)
        .newInstance(contextWrapper);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return SDKWebView != null ? SDKWebView : (T) new SDKWebView(contextWrapper);
  }

  public void recycle(SDKWebView webView) {
    idleWebViews.offer(webView);
  }


  public SDKWebView obtainWebView(Context context){
    return acquireWebView(context, "");
  }

  public SDKWebView acquireWebView(Context context, String tag) {
    if (idleWebViews == null || idleWebViews.isEmpty()) {
      // Empty pool: a fresh view is built; the tag is set only when non-empty.
      T webView = createWebView(webViewClass);
      if (!TextUtils.isEmpty(tag)) {
        webView.setTag(tag);
      }
      if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
      }
      return webView;
    }
    SDKWebView returnWebView = null;
    // The first idle view whose tag equals the requested one is removed and returned, e.g.
    // obtain(ctx, "home") followed by acquireWebView(activity, "home") yields that same view.
    if (!TextUtils.isEmpty(tag)) {
      Iterator<SDKWebView> iterator = idleWebViews.iterator();
      while (iterator.hasNext()) {
        SDKWebView webView = iterator.next();
        if (tag.equals(webView.getTag())) {
          iterator.remove();
          returnWebView = webView;
          break;
        }
      }
    }
    if (returnWebView == null) {
      // With no match, the oldest idle view is taken and its tag is overwritten, even with an
      // empty tag.
      returnWebView = idleWebViews.poll();
      returnWebView.setTag(tag);
    }
    LogHelper.i(TAG, "get webview from memory.");
    // Points the wrapper at the caller's context so the view uses it from here on.
    if (returnWebView.getContext() instanceof MutableContextWrapper) {
      ((MutableContextWrapper) returnWebView.getContext()).setBaseContext(context);
    }

    return returnWebView;
  }

}
