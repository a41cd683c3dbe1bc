/*
 * Base for the sync and async request handlers, holding the HttpClientManager that subclasses
 * issue calls through, plus shared progress-dialog and failure-reporting logic. DefaultOkCallback
 * is the callback the GET and POST handlers enqueue: onStart opens a dialog, onSuccess parses the
 * body into a JSONObject for the message callback, and onFailure routes errors through
 * notifyFailure. Dialogs live in one static map keyed by request URL, so showProgress and
 * dismissProgress must receive the same tag for a dialog to close.
 */
package com.lanrato.riversdk.core.net.request;

import android.app.Activity;
import android.content.Context;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.support.lib.net.http.client.callback.StringCallback;
import sdk.support.lib.net.http.client.parser.StringParser;

public abstract class RequestHandler {
    protected HttpClientManager client;
    /**
     * Because the map is static, a dialog opened by one handler can be dismissed by another that
     * uses the same tag. A second request to the same URL replaces the first one's dialog. Weak
     * keys let an entry drop once its tag string is no longer strongly referenced.
     */
    private static WeakHashMap<String, SDKProgressDialog> dialogs = new WeakHashMap<>();

    public RequestHandler(HttpClientManager client) {
        this.client = client;
    }

    /**
     * No dialog appears when the context is not an Activity or when CommonUtils reports the
     * activity as invalid.
     */
    protected void showProgress(Context context, final String tag) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The map is read and written on the main thread. Any dialog already stored under the tag
        // is dismissed first, so the map holds at most one dialog per tag.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialogs.containsKey(tag)) {
                    SDKProgressDialog dialog = dialogs.remove(tag);
                    CommonUtils.dismissDialogSafely(dialog);
                }
                SDKProgressDialog dialog = new SDKProgressDialog(activity);
                dialog.showDialog();
                dialogs.put(tag, dialog);
            }
        });
    }

    /**
     * The containsKey check runs on the calling thread, while the removal runs later on the main
     * thread. A tag that StringUtils treats as empty is ignored.
     */
    protected void dismissProgress(final String tag) {
        if (StringUtils.isNotEmpty(tag) && dialogs.containsKey(tag)) {
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SDKProgressDialog dialog = dialogs.remove(tag);
                    CommonUtils.dismissDialogSafely(dialog);
                }
            });
        }
    }

    protected boolean isRequestValid(NetRequestMessage netMessage) {
        return netMessage != null && netMessage.isValid();
    }

    /**
     * The ExceptionCallback path passes the full Throwable on. Any other callback gets only
     * t.getMessage(), which may be null.
     */
    protected void notifyFailure(NetRequestMessage netMessage, Throwable t) {
        if (netMessage != null) {
            if (netMessage.getCallback() != null) {
                ResultCallback2 callback = netMessage.getCallback();
                if (callback instanceof NetRequestManager.ExceptionCallback) {
                    ((NetRequestManager.ExceptionCallback)callback).callbackException(t);
                } else {
                    callback.callbackError(t.getMessage());
                }
            }
        }
    }

    /**
     * As a non-static inner class it calls the enclosing handler's progress and failure methods.
     * label only prefixes log lines.
     */
    public class DefaultOkCallback extends StringCallback<String> {
        private static final String LOG_TAG = "DefaultOkCallback";
        final String label;
        final NetRequestMessage request;

        public DefaultOkCallback(String label, NetRequestMessage request) {
            super(new StringParser());
            this.label = label;
            this.request = request;
        }

        @Override
        public void onStart() {
            if (request != null && request.shouldShowProgress()) {
                showProgress(request.getContext(), request.getUrl());
            }
        }
        @Override
        public void onSuccess(int code, String result) {
            if (request != null && request.shouldShowProgress()) {
                dismissProgress(request.getUrl());
            }
            LogHelper.i(LOG_TAG, "<-------------" + label + " onSuccess------------");
            LogHelper.i(LOG_TAG, "url=" + request.getUrl());
            LogHelper.i(LOG_TAG, "code=" + code);
            // Bodies from URLs that contain the webview_op/pull fragment are not logged.
            if (request.getUrl() != null && !request.getUrl().contains("webview_op/pull")) {
                LogHelper.i(LOG_TAG, "resultStr=" + result);
            }
            if (request.getCallback() == null) {
                LogHelper.e(LOG_TAG, "callback is null!!!!");
                LogHelper.i(LOG_TAG, "-------------" + label + " onSuccess------------>");
                return;
            }
            // A body that is not a JSON object, or a ClassCastException thrown from
            // callbackSuccess, is rerouted to onFailure, so the caller receives an error instead
            // of a success.
            try {
                JSONObject resultJson = new JSONObject(result);
                request.getCallback().callbackSuccess(resultJson);
                LogHelper.i(LOG_TAG, "-------------" + label + " onSuccess------------>");
            } catch (JSONException e) {
                LogHelper.e(LOG_TAG, "return success but parse error!!!!");
                onFailure(e);
            } catch (ClassCastException castException) {
                LogHelper.e(LOG_TAG, "callback error!!!!");
                onFailure(castException);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (request != null && request.shouldShowProgress()) {
                dismissProgress(request.getUrl());
            }
            LogHelper.i(LOG_TAG, "<-------------" + label + " onFailure------------");
            t.printStackTrace();
            LogHelper.exception(LOG_TAG, t);
            LogHelper.i(LOG_TAG, "url=" + request.getUrl());

            // This early return only adds log lines, since notifyFailure also skips a null
            // callback.
            if (request.getCallback() == null) {
                LogHelper.e(LOG_TAG, "callback is null!!!!");
                LogHelper.i(LOG_TAG, "-------------" + label + " onFailure------------>");
                return;
            }
            notifyFailure(request, t);

            LogHelper.i(LOG_TAG, "-------------" + label + " onFailure------------>");
        }
    }

}
