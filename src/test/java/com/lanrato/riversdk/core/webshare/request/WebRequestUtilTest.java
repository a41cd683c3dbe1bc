/*
 * Checks WebRequestUtil's signing, request building and result check. generateSign hashes
 * key=value pairs in sorted key order followed by the secret. buildRequestEntity adds the
 * server-adjusted timestamp, the session token, fixed game fields and a sign over all of the other
 * fields. checkResult accepts only result 1. tearDown clears the session token because
 * UserInformation is a shared singleton.
 */
package com.lanrato.riversdk.core.webshare.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

// The social/share server requests: sign over the sorted fields plus the key, common fields, result check.
@RunWith(RobolectricTestRunner.class)
public class WebRequestUtilTest {

    private final WebRequestUtil util = new WebRequestUtil();

    @After
    public void tearDown() {
        UserInformation.getInstance().setSessionToken(null);
    }

    @Test
    public void signIsMd5OfSortedKeyValuePairsThenSecret() {
        // Insertion order (roleId, appId, serverId) differs from sorted order, so a match proves
        // the keys are sorted. Sorted, the pairs give "appId=42roleId=r1serverId=s9" and then
        // "KEY".
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("roleId", "r1");
        params.put("appId", "42");
        params.put("serverId", "s9");
        assertEquals(Md5Util.md5("appId=42roleId=r1serverId=s9KEY"), util.generateSign(params, "KEY"));
        // The secret is part of the hashed text, so another secret gives another sign.
        assertFalse(util.generateSign(params, "KEY").equals(util.generateSign(params, "OTHER")));
    }

    @Test
    public void requestEntityAddsServerTimeSessionGameAndSign() {
        UserInformation.getInstance().setSessionToken("sess");
        Bundle bundle = new Bundle();
        bundle.putString("roleId", "r1");
        // An offset in seconds that is added to the local clock.
        bundle.putLong("difference", 1000L);

        RequestEntity entity = util.buildRequestEntity("KEY", bundle);

        // Local seconds plus 1000; the one-second tolerance covers a clock tick between building
        // and checking.
        long expected = System.currentTimeMillis() / 1000 + 1000;
        assertTrue(Math.abs(Long.parseLong(entity.get("timestamp")) - expected) <= 1);
        assertEquals("sess", entity.get("loginAccount"));
        assertEquals("yhjy", entity.get("gameCode"));
        assertEquals("1001", entity.get("gameId"));
        // Removing sign and re-signing the rest reproduces it, so the sign covers every other
        // field, including timestamp and loginAccount.
        HashMap<String, String> unsigned = new HashMap<>(entity);
        String sign = unsigned.remove("sign");
        assertEquals(util.generateSign(unsigned, "KEY"), sign);
    }

    @Test
    public void resultOtherThanOneFailsWithTheServerMessage() throws Exception {
        final String[] failure = new String[1];
        ResultCallback3<Object> callback = new ResultCallback3<Object>() {
            @Override
            public void onSuccess(int code, Object result) {
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code + ":" + msg;
            }
        };
        assertTrue(util.checkResult(new JSONObject("{\"result\":1}"), callback));
        // Result 0 returns false and passes the result value and the server's msg to onFailure.
        assertFalse(util.checkResult(new JSONObject("{\"result\":0,\"msg\":\"sign error\"}"), callback));
        assertEquals("0:sign error", failure[0]);
    }
}
