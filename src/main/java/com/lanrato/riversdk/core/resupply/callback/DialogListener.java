package com.lanrato.riversdk.core.resupply.callback;

/**
 * Answer of the user to a resupply dialog.
 */
public interface DialogListener {

    void onConfirm();

    void onCancel();

    void onError(Exception e);
}
