/*
 * Stand-in for the game platform's servers: the game version check (sdk-passport.example/check_version) and the SDK
 * API's review / custom dialog configs (sdk-api.example). The check needs every field and
 * sign = md5(packageName + "android" + gameId + timeStamp + packageVersion + SECRET) (packageVersion may be empty); it answers the hex-encoded
 * tokens token_u ("1" when a newer version than packageVersion is published for the game), token_v (its version code)
 * and token_d (its download URL). Releases, review configs and dialog configs are in-memory state set by publish*().
 */
package platform.server;

import static platform.server.Routes.*;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebRoutes implements Routes {
    public static final String PASSPORT_HOST = "sdk-passport.example";
    public static final String API_HOST = "sdk-api.example";
    public static final String SECRET = "yhjy_secret_key_0001";

    private static final Map<String, String[]> RELEASES = new HashMap<>(); // gameId -> {versionCode, versionName, url}
    private static final Map<String, String> REVIEW_CONFIGS = new HashMap<>(); // gameId -> review config JSON
    private static final Map<String, String> DIALOG_CONFIGS = new HashMap<>(); // gameId -> custom dialog config JSON

    public static synchronized void publishRelease(String gameId, int versionCode, String versionName, String url) {
        RELEASES.put(gameId, new String[]{String.valueOf(versionCode), versionName, url});
    }

    public static synchronized void publishReviewConfig(String gameId, String configJson) {
        REVIEW_CONFIGS.put(gameId, configJson);
    }

    public static synchronized void publishDialogConfig(String gameId, String configJson) {
        DIALOG_CONFIGS.put(gameId, configJson);
    }

    public static synchronized void reset() {
        RELEASES.clear();
        REVIEW_CONFIGS.clear();
        DIALOG_CONFIGS.clear();
    }

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        try {
            if (PASSPORT_HOST.equals(host) && p.equals("check_version")) {
                return checkVersion(params);
            }
            if (API_HOST.equals(host)) {
                switch (p) {
                    case "appScore/basic":
                        return config(REVIEW_CONFIGS, params, "no review config");
                    case "sdkDialog/getInfo":
                        return config(DIALOG_CONFIGS, params, "no dialog");
                    case "appScore/collectData":
                    case "sdkDialog/showCallback":
                        return empty(params.get("gameId")) ? fail("gameId missing") : ok(new JSONObject());
                    default:
                        return null;
                }
            }
        } catch (JSONException e) {
            return fail(e.getMessage());
        }
        return null;
    }

    private static synchronized String checkVersion(Map<String, String> params) throws JSONException {
        String[] keys = {"timeStamp", "gameId", "packageName", "sign"}; // packageVersion may be empty (no versionName)
        for (String key : keys) {
            if (empty(params.get(key))) {
                return fail(key + " missing");
            }
        }
        String version = params.get("packageVersion") == null ? "" : params.get("packageVersion");
        String expected = md5(params.get("packageName") + "android" + params.get("gameId") + params.get("timeStamp")
                + version + SECRET);
        if (!expected.equalsIgnoreCase(params.get("sign"))) {
            return fail("sign error");
        }
        String[] release = RELEASES.get(params.get("gameId"));
        boolean update = release != null && compareVersions(version, release[1]) < 0;
        JSONObject data = new JSONObject()
                .put("token_u", hex(update ? "1" : "0"))
                .put("token_v", hex(release == null ? "0" : release[0]))
                .put("token_d", hex(update ? release[2] : ""));
        return ok(data);
    }

    private static synchronized String config(Map<String, String> configs, Map<String, String> params, String none)
            throws JSONException {
        String config = configs.get(params.get("gameId"));
        if (config == null) {
            return fail(none);
        }
        return new JSONObject().put("result", 1).put("msg", "").put("data", config).toString();
    }

    /** dotted version compare: "1.2" < "1.10" */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? number(x[i]) : 0;
            int v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
