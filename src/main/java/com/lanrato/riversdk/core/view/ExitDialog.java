/*
 * Exit confirmation opened through the static show, which skips invalid activities. Confirm
 * answers code 1 with msg "exit"; the cancel button, or back cancelling the dialog, answers 0 with
 * "cancel". The answered flag lets the callback fire at most once per dialog, even if a click and
 * a cancel both arrive.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether to leave the game: confirm answers code 1, cancel (button or back) code 0.
 */
public class ExitDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "ExitDialog";

    private final SDKCallback callback;
    private final View btnConfirm;
    private boolean answered = false;

    private ExitDialog(Activity activity, SDKCallback callback) {
        super(activity);
        this.callback = callback;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_exit_dialog"), null);
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_exit_confirm"));
        btnConfirm.setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_exit_cancel")).setOnClickListener(this);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // Back cancels the dialog and answers 0; outside touches do nothing because of the line
        // above.
        setOnCancelListener(d -> answer(0));
    }

    public static void show(Activity activity, SDKCallback callback) {
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.w(TAG, "show: activity is not valid");
            return;
        }
        new ExitDialog(activity, callback).show();
    }

    @Override
    public void onClick(View v) {
        // dismiss does not trigger the cancel listener, so a click answers only through the call
        // below.
        dismiss();
        answer(v == btnConfirm ? 1 : 0);
    }

    private void answer(int code) {
        if (answered) {
            return;
        }
        // Set before calling back, so a cancel arriving from inside the callback is ignored.
        answered = true;
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            data.put("msg", code == 1 ? "exit" : "cancel");
            callback.onResult(code, data);
        }
    }
}
