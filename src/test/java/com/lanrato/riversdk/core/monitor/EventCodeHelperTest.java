/*
 * Checks EventCodeHelper.getEventCode, which returns its code as a string. The asserted values
 * group by hundreds: init is 371xx, login 372xx, server 373xx and purchase 374xx. Names with no
 * code, and null, give "-1".
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Event codes: 37000 + the code of the event; login and call_login share one; unknown events get "-1". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCodeHelperTest {

    @Test
    public void loginAndPurchaseEventsGetTheirCodes() {
        assertEquals("37100", EventCodeHelper.getEventCode("sdk_init"));
        assertEquals("37200", EventCodeHelper.getEventCode("call_login"));
        // call_login and login map to the same 37200, so the code alone cannot tell the two apart.
        assertEquals("37200", EventCodeHelper.getEventCode("login"));
        assertEquals("37201", EventCodeHelper.getEventCode("login_success"));
        assertEquals("37203", EventCodeHelper.getEventCode("login_callback"));
        assertEquals("37300", EventCodeHelper.getEventCode("add_server"));
        assertEquals("37400", EventCodeHelper.getEventCode("store"));
        // Within a group, the last digits mark the step: login_success is 37201, login_callback
        // 37203 and purchase_failed 37402.
        assertEquals("37402", EventCodeHelper.getEventCode("purchase_failed"));
    }

    @Test
    public void unknownEventHasNoCode() {
        assertEquals("-1", EventCodeHelper.getEventCode("share"));
        // A null name returns "-1" instead of throwing.
        assertEquals("-1", EventCodeHelper.getEventCode(null));
    }
}
