package com.lanrato.riversdk.core.callback;

/**
 * Button choice of a notice / confirm dialog.
 */
public interface NoticeCallback {

    /**
     * Called when the user picks the confirm button.
     */
    void onConfirm();

    /**
     * Called for the cancel button.
     */
    void onCancel();
}
