/*
 * Purchase flow tracker named purchase; its flow id is the MD5 of the cached OAID followed by the
 * current millisecond time, the same scheme the login tracker uses.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public class PurchaseFlowTrack extends FlowTrackBase<PurchaseInfo> {

    @Override
    protected void generateFlowId(PurchaseInfo param) {
        flowId = Md5Util.md5(SDKInformation.getInstance().getCachedOaid() + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return "purchase";
    }


}
