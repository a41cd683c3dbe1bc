/*
 * Stand-in for the game platform's servers: event log, push-token report, params report.
 * Keeps what it received (in memory) so a test can read it.
 */
package platform.server;

import static platform.server.Routes.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventRoutes implements Routes {
    private static final String OK = "{\"result\":1,\"msg\":\"\",\"data\":{}}";
    private static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<Map<String, String>> PUSH_TOKENS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<Map<String, String>> AD_PARAMS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        if (host != null && host.startsWith("sdk-passport.example")) {
            if ("/eventLog".equals(path)) {
                if (empty(params.get("category")) || empty(params.get("data"))) {
                    return fail("category and data required");
                }
                EVENTS.add(new HashMap<>(params));
                return OK;
            }
            if ("/pushToken".equals(path)) {
                if (empty(params.get("token"))) {
                    return fail("token required");
                }
                PUSH_TOKENS.add(new HashMap<>(params));
                return OK;
            }
        }
        if (host != null && host.startsWith("params.example") && "/index.php".equals(path)
                && "gameParams-checkParams".equals(params.get("c")) && "receiveParams".equals(params.get("a"))) {
            if (empty(params.get("gameId"))) {
                return fail("gameId required");
            }
            AD_PARAMS.add(new HashMap<>(params));
            return OK;
        }
        return null;
    }

    /** Event log records (each has "category", "data" = JSON of {action: params}, and the public params). */
    public static List<Map<String, String>> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static List<Map<String, String>> pushTokens() {
        synchronized (PUSH_TOKENS) {
            return new ArrayList<>(PUSH_TOKENS);
        }
    }

    public static List<Map<String, String>> adParams() {
        synchronized (AD_PARAMS) {
            return new ArrayList<>(AD_PARAMS);
        }
    }

    public static void reset() {
        EVENTS.clear();
        PUSH_TOKENS.clear();
        AD_PARAMS.clear();
    }
}
