package com.jalderio.mgame.getui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The push messages received while the app runs, newest last (filled by MyGcmListenerService, shown by
 * AlertActivity).
 */
public class PushDemoReceiver {

    public static List<PushData> sDataList = Collections.synchronizedList(new ArrayList<PushData>());
}
