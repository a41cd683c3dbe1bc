package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;

/**
 * Re-delivery the user asked for from a dialog; its outcome is shown to the user, so it is not tried again.
 */
public class ActivityResupplyTask extends ResupplyTask {

    public ActivityResupplyTask(String id, ResupplyInfo resupplyInfo) {
        super(id, resupplyInfo);
    }

    @Override
    public boolean canRetry() {
        return false;
    }
}
