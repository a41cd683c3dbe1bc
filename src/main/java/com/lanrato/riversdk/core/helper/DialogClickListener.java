/*
 * Positive-button listener for the update dialog: it reports the click to RiverDataMonitor, then
 * opens the task's URL from the task's activity through UpdatePlugin.openUrl.
 */
package com.lanrato.riversdk.core.helper;

import android.view.View;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

class DialogClickListener implements View.OnClickListener {
    final UpdateDialogTask dialogTask;

    DialogClickListener(UpdateDialogTask task) {
        dialogTask = task;
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        UpdatePlugin.openUrl(dialogTask.activity, dialogTask.url);
    }

}
