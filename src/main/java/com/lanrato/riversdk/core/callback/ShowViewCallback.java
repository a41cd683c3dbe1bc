package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Told when an SDK view (web page, user center) is shown and dismissed.
 */
public abstract class ShowViewCallback implements SDKCallback2 {

    @Override
    public void onResult(int code, Map<String, String> data) {
    }

    @Override
    public abstract void onViewShow();

    @Override
    public abstract void onViewDismiss();
}
