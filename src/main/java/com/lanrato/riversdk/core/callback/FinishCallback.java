package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

/**
 * Told when a view or dialog has finished its work.
 */
public interface FinishCallback {

    /**
     * Flag and data meanings are set by each caller of this callback.
     */
    void onFinished(int flag, Bundle data);
}
