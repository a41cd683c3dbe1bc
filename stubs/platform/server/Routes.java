/*
 * Stand-in for the game platform's servers (not rebuilt): one group of endpoints.
 * The local PlatformServer hands each request to every group in turn; the first non-null answer is sent back.
 */
package platform.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public interface Routes {

    /**
     * @param host   the original host (Host header) the SDK asked for
     * @param path   the request path, e.g. "/api/login"
     * @param params the query and form fields of the request
     * @return the response body (JSON), or null when this group does not serve the request
     */
    String answer(String host, String path, Map<String, String> params);

    // shared by the groups (import static platform.server.Routes.*)

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** lower-case hex md5 of the UTF-8 bytes, as the SDK signs */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", 1).put("msg", "").put("data", data).toString();
    }

    /** a refusal: {"result":0,"msg":msg,"data":{}} */
    static String fail(String msg) {
        try {
            return new JSONObject().put("result", 0).put("msg", msg).put("data", new JSONObject()).toString();
        } catch (JSONException e) {
            return "{\"result\":0}";
        }
    }
}
