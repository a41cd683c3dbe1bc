/*
 * Stand-in for the game platform's servers: shop orders and deliveries.
 * google_play/submit gives each submitted order its own order id; google_play/callback accepts the delivery of a
 * known order once and refuses unknown or already delivered orders. State is kept in memory (static, so tests can
 * look at it; reset() clears it). A test may set deliveryDown to make the delivery endpoint unreachable (404).
 */
package platform.server;

import static platform.server.Routes.*;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRoutes implements Routes {

    static final String HOST = "shop.acme-publisher.example";

    /** order id -> the submit request */
    public static final Map<String, Map<String, String>> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** order id -> the delivery request that was accepted */
    public static final Map<String, Map<String, String>> DELIVERED = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private static final AtomicInteger SEQ = new AtomicInteger();
    public static volatile boolean deliveryDown;

    public static void reset() {
        ORDERS.clear();
        DELIVERED.clear();
        deliveryDown = false;
    }

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        if (!HOST.equals(host)) {
            return null;
        }
        try {
            switch (path) {
                case "/google_play/submit":
                    return submit(params);
                case "/google_play/callback":
                    return deliveryDown ? null : deliver(params);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return fail(e.toString());
        }
    }

    private String submit(Map<String, String> params) throws JSONException {
        for (String key : new String[]{"productId", "cpOrderId", "serverId", "roleId", "sign"}) {
            if (empty(params.get(key))) {
                return fail("missing " + key);
            }
        }
        String orderId = "SDK" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
        ORDERS.put(orderId, new LinkedHashMap<>(params));
        return ok(new JSONObject().put("orderId", orderId));
    }

    private String deliver(Map<String, String> params) throws JSONException {
        String orderId = params.get("orderId");
        synchronized (DELIVERED) {
            if (empty(orderId) || !ORDERS.containsKey(orderId)) {
                return fail("unknown order");
            }
            if (empty(params.get("purchaseData")) || empty(params.get("dataSignature"))) {
                return fail("missing purchase data");
            }
            if (DELIVERED.containsKey(orderId)) {
                return fail("order already delivered");
            }
            DELIVERED.put(orderId, new LinkedHashMap<>(params));
        }
        return ok(new JSONObject());
    }
}
