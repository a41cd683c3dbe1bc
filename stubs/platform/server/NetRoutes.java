/*
 * Stand-in for Google Public DNS over HTTPS (dns.google/resolve, used by GooglePublicDnsResolver): every name resolves
 * to 127.0.0.1, where PlatformServer serves all the platform's hosts; a blank name is answered NXDOMAIN (Status 3).
 */
package platform.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class NetRoutes implements Routes {

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        if (!"dns.google".equals(host) || !"/resolve".equals(path)) {
            return null;
        }
        try {
            String name = params.get("name");
            boolean known = name != null && !name.trim().isEmpty();
            JSONObject out = new JSONObject().put("Status", known ? 0 : 3);
            String fqdn = (known ? name.trim() : "") + ".";
            // Type is ignored here; dns.google answers the requested record type.
            out.put("Question", new JSONArray().put(new JSONObject().put("name", fqdn).put("type", 1)));
            if (known) {
                out.put("Answer", new JSONArray().put(new JSONObject().put("name", fqdn).put("type", 1)
                        .put("TTL", 300).put("data", "127.0.0.1")));
            }
            return out.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
