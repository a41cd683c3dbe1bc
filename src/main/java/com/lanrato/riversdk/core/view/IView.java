/*
 * Base for full-screen SDK screens living inside a host activity. The host passes its lifecycle
 * events and results to the matching on* methods, all empty by default, and subclasses override
 * what they need, reading start arguments from mBundle. Click and text-watch callbacks are empty
 * too, so subclasses can register themselves on their child views.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen SDK view hosted by an activity (SDKLoginActivity, GooglePlayV3Activity, WebViewActivity),
 * which forwards its lifecycle here. Defaults do nothing; back closes the host.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {

    protected Activity mActivity;
    /**
     * Null when built with the one-argument constructor.
     */
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Default back finishes the host activity; subclasses override to handle back themselves.
     */
    public void onBackPressed() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
