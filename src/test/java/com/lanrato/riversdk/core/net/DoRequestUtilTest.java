/*
 * Exercises the DoRequestUtil singleton's POST, GET, multipart upload and file download calls
 * against a local PlatformServer started and stopped around each test. Every call answers through
 * NetTestSupport, whose await idles the main looper until the callback fires. The tests then check
 * either the error string or the parsed JSON, which has a DNS-over-HTTPS answer shape with a
 * Status code and an Answer array.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import platform.server.PlatformServer;

/** SDK requests through DoRequestUtil reach the platform stand-in via the riversdk.server setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoRequestUtilTest {
    private static final String RESOLVE = "https://dns.google/resolve";
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new server per test keeps one test's requests from reaching another's, and tearDown
        // stops it even after a failed assertion.
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the single name parameter that the resolve endpoint reads.
     */
    private static Map<String, String> name(String host) {
        Map<String, String> params = new HashMap<>();
        params.put("name", host);
        return params;
    }

    /**
     * Status 0 marks a successful answer. The first Answer record's name is the queried host with
     * a trailing dot, so passport-sdk.example comes back as passport-sdk.example.
     */
    private static String answeredName(JSONObject json) throws Exception {
        assertEquals(0, json.getInt("Status"));
        return json.getJSONArray("Answer").getJSONObject(0).getString("name");
    }

    @Test
    public void postAndGetDeliverParamsAndParsedAnswer() throws Exception {
        NetTestSupport<JSONObject> post = new NetTestSupport<>();
        DoRequestUtil.getInstance().doPostRequest(app, RESOLVE, name("passport-sdk.example"), post);
        assertNull(post.await().error);
        assertEquals("passport-sdk.example.", answeredName(post.success));

        NetTestSupport<JSONObject> get = new NetTestSupport<>();
        DoRequestUtil.getInstance().doGetRequest(app, RESOLVE, name("shop.acme-publisher.example"), get);
        assertNull(get.await().error);
        assertEquals("shop.acme-publisher.example.", answeredName(get.success));
    }

    @Test
    public void refusedRequestReachesErrorCallback() throws Exception {
        NetTestSupport<JSONObject> cb = new NetTestSupport<>();
        // An unknown path is refused with HTTP 404, and the SDK passes the status code as the
        // error text with no success value.
        DoRequestUtil.getInstance().doPostRequest(app, "https://dns.google/no_such_api", name("x.example"), cb);
        assertEquals("404", cb.await().error);
        assertNull(cb.success);
    }

    @Test
    public void uploadSendsFieldsAndFile() throws Exception {
        // Writes a three-byte file into the cache directory so the upload has real content to send
        // alongside the name field.
        File file = new File(app.getCacheDir(), "share.png");
        FileWriter w = new FileWriter(file);
        w.write("img");
        w.close();
        NetTestSupport<JSONObject> cb = new NetTestSupport<>();
        DoRequestUtil.getInstance().uploadFile(app, RESOLVE, "image", file.getPath(), name("fbapps.example"), false, cb);
        assertNull(cb.await().error);
        assertEquals("fbapps.example.", answeredName(cb.success));
    }

    @Test
    public void downloadSavesAnswerToFile() throws Exception {
        File dir = new File(app.getCacheDir(), "res");
        NetTestSupport<File> cb = new NetTestSupport<>();
        // The host goes in the query string instead of a params map. The answer is saved as r.json
        // under the res directory, and the callback's File must be exactly that path.
        DoRequestUtil.getInstance().downloadFile(app, RESOLVE + "?name=params.example", "r.json", dir.getPath(), false, cb);
        assertNull(cb.await().error);
        assertEquals(new File(dir, "r.json"), cb.success);
        String body = new String(java.nio.file.Files.readAllBytes(cb.success.toPath()), "UTF-8");
        // The body is used as the failure message, so a mismatch shows what was saved.
        assertTrue(body, body.contains("params.example."));
    }
}
