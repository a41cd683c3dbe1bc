package com.lanrato.riversdk.core.resupply.callback;

/**
 * Resupply outcome, plus the user's choice to contact customer service after a failure.
 */
public interface ContactServiceCallback<T> extends ResupplyCallback<T> {

    void onContactService();
}
