package com.m37.dtszj.a37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalderio.mgame.plugin.UnityPlugin;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Unity side's rules: a message's "____" fields go positionally into the SDK call; a malformed one ends in the handler's catch. */
public class SdkHandlerTest extends JobTestSupport {

    /**
     * Drains the application's whole started queue on each poll and keeps the last match.
     * Non-matching intents are lost.
     */
    private static Intent started(Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void messageFieldsGoToTheSdkCallInTheHandlersOrder() throws Exception {
        launchAndLogIn();
        // orderid____rolename____serverid____servername____vip____rolelevel____sroleid____roleuion____amount____purchaseType____goodscount
        UnityPlugin.SDKCharge("o1____gem_60____sid____sname____v____lv____rid____union____99____1____1");
        // The purchase screen gets its purchase through the PURCHASEINFO extra.
        PurchaseInfo info = (PurchaseInfo) started(GooglePlayV3Activity.class).getSerializableExtra("PURCHASEINFO");
        // sqSDKInAppPurchase(a, sroleid, roleuion, amount, servername, rolename, orderid, rolelevel)
        assertEquals("rid", info.getRoleId());
        // This is the mapping in numbers: "rid" goes to roleId, "union" to roleName, "99" to
        // roleLevel, "sname" to serverId, "gem_60" to productId, "o1" to cpOrderId and "lv" to
        // remark. serverid, vip, purchaseType and goodscount are not checked here.
        assertEquals("union", info.getRoleName());
        assertEquals("99", info.getRoleLevel());
        assertEquals("sname", info.getServerId());
        assertEquals("gem_60", info.getProductId());
        assertEquals("o1", info.getCpOrderId());
        assertEquals("lv", info.getRemark());

        // Three fields, read positionally as serverId, roleId and roleName.
        UnityPlugin.SDK_Facebook_SocailCenter("s1____r1____Hero");
        Bundle role = started(FacebookSocialActivity.class).getBundleExtra("PARAMS_BUNDLE");
        assertEquals("s1", role.getString("serverId"));
        assertEquals("r1", role.getString("roleId"));
        assertEquals("Hero", role.getString("roleName"));
    }

    @Test
    public void malformedMessagesEndInTheHandlersErrorPath() throws Exception {
        launchAndLogIn();
        // Empties the queue, so the final assertion sees only what these calls start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget what the launch started
        }
        // Clears the log, so only the errors from the calls below are counted.
        ShadowLog.clear();
        // Each malformed charge logs exactly one "SDK_37_Charge 失败:" line under tag "fatlin".
        UnityPlugin.SDKCharge("o1____gem_60____sid");                                          // too few fields
        // "ten" in the amount field shows the amount is read as a number before any screen opens.
        UnityPlugin.SDKCharge("o1____gem_60____sid____sname____v____lv____rid____union____ten____1____1"); // amount not a number
        // A single field where three are read.
        UnityPlugin.SDK_Facebook_SocailCenter("s1");
        // Lets any work posted to the main thread run before the logs are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ShadowLog.getLogsForTag("fatlin").stream().filter(l -> l.msg.startsWith("SDK_37_Charge 失败:")).count());
        assertEquals(1, ShadowLog.getLogsForTag("fatlin").stream().filter(l -> l.msg.startsWith("facebook:facebook用户中心失败")).count());
        assertNull("no purchase or social screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
