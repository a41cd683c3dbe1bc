/*
 * Checks how requests to URLs registered with NetEncryptConfig are encrypted and how their answers
 * are decrypted. setUp puts the app context, signing key and product id into SDKInformation and
 * registers the callback URL before any encrypt call reads them. The first test drives
 * DefaultEncryptService and DefaultDecryptService by hand, the second shows which requests stay
 * unchanged, and the last sends a real POST through DoRequestUtil to a local PlatformServer.
 */
package com.lanrato.riversdk.core.net.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.NetTestSupport;
import com.lanrato.riversdk.core.net.crypto.service.DefaultDecryptService;
import com.lanrato.riversdk.core.net.crypto.service.DefaultEncryptService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import platform.server.PlatformServer;

/** Encrypted requests: signed, AES-encrypted params; the answer decrypted back to plain JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetEncryptConfigTest {
    private static final String KEY = "0123456789abcdefSECRET";
    private static final String CALLBACK_URL = "https://shop.acme-publisher.example/google_play/callback";

    @Before
    public void setUp() {
        SDKInformation.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The signing key and the product id are read from this config map when a request is
        // encrypted.
        SDKInformation.getInstance().getConfigMap().putData("SECRETKEY", KEY);
        SDKInformation.getInstance().getConfigMap().putData("PRODUCTID", "1001");
        NetEncryptConfig.addIncludedUrl(CALLBACK_URL);
    }

    @Test
    public void includedPostIsSignedEncryptedAndDecryptsBack() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "A1");
        params.put("data", "x y");
        // Host and path are passed separately from the full URL, together with the method that
        // decides whether encryption applies.
        Map<String, String> out = new DefaultEncryptService().encryptRequest(CALLBACK_URL,
                "shop.acme-publisher.example", "/google_play/callback", "POST", params);
        // The plain fields added are the scheme version, gameId copied from PRODUCTID, and the
        // package name, while orderId stays readable.
        assertEquals("2.0", out.get("apiSecretVersion"));
        assertEquals("1001", out.get("gameId"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), out.get("packageName"));
        assertEquals("A1", out.get("orderId"));
        // data is removed from the plain map, so it travels only inside the encrypted params
        // value.
        assertNull(out.get("data"));

        // Wraps the encrypted value the way a response body carries it, so the decrypt service can
        // unwrap it.
        String body = new JSONObject().put("params", out.get("params")).toString();
        JSONObject plain = new JSONObject(new DefaultDecryptService().decryptResponse(CALLBACK_URL,
                "shop.acme-publisher.example", "/google_play/callback", "POST", body));
        assertEquals("x y", plain.getString("data"));
        // The signature is MD5 of the params sorted by key and form-encoded, with the key
        // appended. Here data sorts before orderId, and the space in "x y" is written as +.
        assertEquals(Md5Util.md5("data=x+y&orderId=A1" + KEY), plain.getString("paramSign"));
    }

    @Test
    public void otherUrlsAndGetStayPlain() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "A1");
        // Only a POST to an included URL is encrypted; a GET to the same URL is not.
        assertFalse(NetEncryptConfig.isEncryptedRequest(CALLBACK_URL, "GET"));
        // A copy is passed so the comparison is against the untouched original, and a POST to an
        // unregistered URL comes back equal.
        assertEquals(params, new DefaultEncryptService().encryptRequest("https://shop.acme-publisher.example/ismobileopen2",
                "shop.acme-publisher.example", "/ismobileopen2", "POST", new HashMap<>(params)));
    }

    @Test
    public void encryptedRoundTripThroughStandIn() throws Exception {
        String url = "http://dns.google/resolve";
        // Registering the resolve URL makes DoRequestUtil encrypt the request and decrypt the
        // reply, so the callback still sees plain JSON.
        NetEncryptConfig.addIncludedUrl(url);
        PlatformServer server = PlatformServer.start();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name", "shop.acme-publisher.example");
            NetTestSupport<JSONObject> cb = new NetTestSupport<>();
            DoRequestUtil.getInstance().doPostRequest(RuntimeEnvironment.getApplication(), url, params, cb);
            assertNull(cb.await().error);
            assertEquals("shop.acme-publisher.example.",
                    cb.success.getJSONArray("Answer").getJSONObject(0).getString("name"));
        } finally {
            server.stop();
        }
    }
}
