// Stand-in for Facebook app events: keeps logged purchases so a test can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> PURCHASES = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        PURCHASES.add(amount.toPlainString() + " " + currency.getCurrencyCode());
    }

    /** Purchases logged so far, as "amount CURRENCY". */
    public static List<String> purchases() {
        synchronized (PURCHASES) {
            return new ArrayList<>(PURCHASES);
        }
    }
}
