/*
 * Keeps a shared static signal value updated from telephony callbacks.
 */
package com.jalderio.mgame.getui;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the mobile signal strength as 0..100 (signal level 0..4 scaled).
 */
public class GsmSignalStrListener extends PhoneStateListener {

    public static int CurSiganlStr = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // A null report leaves the previous value in place.
        if (signalStrength != null) {
            CurSiganlStr = signalStrength.getLevel() * 25;
        }
    }
}
