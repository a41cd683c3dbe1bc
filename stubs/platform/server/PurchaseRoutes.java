/*
 * Stand-in for the game platform's servers: shop orders and deliveries.
 * google_play/submit gives each submitted order its own order id; google_play/callback accepts the delivery of a
 * known order once and refuses unknown or already delivered orders. State is kept in memory (static, so tests can
 * look at it; reset() clears it). A test may set deliveryDown to make the delivery endpoint unreachable (404).
 */
package platform.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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
        switch (path) {
            case "/google_play/submit":
                return submit(params);
            case "/google_play/callback":
                return deliveryDown ? null : deliver(params);
            default:
                return null;
        }
    }

    private String submit(Map<String, String> params) {
        for (String key : new String[]{"productId", "cpOrderId", "serverId", "roleId", "sign"}) {
            if (isEmpty(params.get(key))) {
                return result(0, "missing " + key, null);
            }
        }
        String orderId = "SDK" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
        ORDERS.put(orderId, new LinkedHashMap<>(params));
        return result(1, "", new JSONObject(Collections.singletonMap("orderId", orderId)));
    }

    private String deliver(Map<String, String> params) {
        String orderId = params.get("orderId");
        synchronized (DELIVERED) {
            if (isEmpty(orderId) || !ORDERS.containsKey(orderId)) {
                return result(0, "unknown order", null);
            }
            if (isEmpty(params.get("purchaseData")) || isEmpty(params.get("dataSignature"))) {
                return result(0, "missing purchase data", null);
            }
            if (DELIVERED.containsKey(orderId)) {
                return result(0, "order already delivered", null);
            }
            DELIVERED.put(orderId, new LinkedHashMap<>(params));
        }
        return result(1, "", null);
    }

    private static String result(int result, String msg, JSONObject data) {
        JSONObject json = new JSONObject(new LinkedHashMap<String, Object>());
        try {
            json.put("result", result);
            json.put("msg", msg);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
