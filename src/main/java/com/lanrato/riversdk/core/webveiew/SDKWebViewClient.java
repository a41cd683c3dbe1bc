package com.lanrato.riversdk.core.webveiew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    protected SDKWebView webView;
    protected Context context;
    /**
     * Optional progress UI: null means no dialog; it is shown on each page start and dismissed on
     * each page finish.
     */
    protected Dialog dialog;

    public SDKWebViewClient(Context ctx) {
        this(ctx, null);
    }

    public SDKWebViewClient(Context ctx, Dialog download) {
        context = ctx;
        dialog = download;
    }

    protected void showDialog() {
        // Skipped when no dialog was supplied or its context fails
        // CommonUtils.isValidActivityContext.
        if (dialog != null && CommonUtils.isValidActivityContext(dialog.getContext())) {
            dialog.show();
        }
    }

    protected void dismissDialog() {
        if (dialog != null && CommonUtils.isValidActivityContext(dialog.getContext())) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + str);
        // Pairs with showDialog in onPageStarted, so the dialog stays up only while a page is
        // loading.
        dismissDialog();
    }

    @Override
    public void onPageStarted(WebView webView, String str,
                              Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);

        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + str);
        showDialog();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl
                + " errorCode:" + errorCode
                + " description:" + description);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
    }

    public final static String INTENT_SCHEME = "intent://";

    /**
     * Parses the intent URI and strips anything that would point it at a specific component or
     * grant URI permissions, so it resolves implicitly to browsable activities only. Any exception
     * from parsing or starting the activity is printed and swallowed.
     */
    private void openExternalIntent(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector keeps the intent implicit, so the BROWSABLE
            // category added above limits which activities can match.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unwraps at most one MutableContextWrapper layer (the wrapper WebViewPool gives its views) to
     * reach an Activity; any other context yields null.
     */
    private Activity getActivity() {
        Context context = this.context;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + StringUtils.toStringSafe(error));
        // AlertDialog needs an Activity, so one is resolved before anything is built.
        Activity activity = getActivity();
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = "SSL Certificate error.";
        if (error != null) {
            // Known primary errors get a specific sentence; other codes keep the generic text,
            // e.g. SSL_EXPIRED gives "The certificate has expired. The page will not be loaded."
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                default:
                    break;
            }
        }
        message += " The page will not be loaded.";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        // Both buttons cancel the request, so the page is not loaded whichever one the user picks.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setSDKWebView(SDKWebView webView) {
        this.webView = webView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null result from the interceptor lets the WebView fetch the resource itself; both
        // overloads share one interceptor.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading request=" + request.getUrl());
        String url = request.getUrl().toString();
        if (url.startsWith(INTENT_SCHEME)) {
            openExternalIntent(url);
            return true;
        }
        // Calls the base String overload directly, so the override below does not run and nothing
        // is logged twice.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Gives the host application a chance to take over the control when a new url
     * is about to be loaded in the current WebView.
     */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogHelper.i(TAG, "shouldOverrideUrlLoading url=" + url);
        if (url.startsWith(INTENT_SCHEME)) {
            openExternalIntent(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url=" + (request == null ? "null" : StringUtils.toStringSafe(request.getUrl())));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError method=" + (request == null ? "null" : request.getMethod()));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError error=" + StringUtils.toStringSafe(error));

        // WebResourceError's description and code getters require API 23, so on older devices this
        // callback only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
        }
    }
}
