/*
 * Stand-in for the game platform's servers (not rebuilt): one group of endpoints.
 * The local PlatformServer hands each request to every group in turn; the first non-null answer is sent back.
 */
package platform.server;

import java.util.Map;

public interface Routes {

    /**
     * @param host   the original host (Host header) the SDK asked for
     * @param path   the request path, e.g. "/api/login"
     * @param params the query and form fields of the request
     * @return the response body (JSON), or null when this group does not serve the request
     */
    String answer(String host, String path, Map<String, String> params);
}
