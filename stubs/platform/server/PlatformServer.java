/*
 * Stand-in for the game platform's servers (passport/login, auth, shop, social/fbapps, params, sdk-passport, SDK API;
 * also dns.google's DNS-over-HTTPS, see NetRoutes): a plain local HTTP server on 127.0.0.1 that the SDK reaches
 * through the `riversdk.server` setting (HttpClientManager's ServerOverrideInterceptor). It routes on the original Host header and the path, hands the
 * query and form/multipart fields to the route groups in turn and answers 200 with the first non-null body, else 404.
 * Bodies the SDK encrypted (apiSecretVersion + params, see DefaultEncryptService) are decrypted for the routes and the
 * answer is sent back encrypted the way DefaultDecryptService reads it ({"params": base64(aes(body))}).
 */
package platform.server;

import com.lanrato.riversdk.core.net.crypto.NetEncryptConfig;
import com.lanrato.riversdk.core.net.crypto.codec.AesBase64Codec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {
    public static final String SERVER_PROPERTY = "riversdk.server";

    private final Routes[] routes = {new LoginRoutes(), new PurchaseRoutes(), new SocialRoutes(), new EventRoutes(), new WebRoutes(),
            new NetRoutes()};
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PlatformServer");
        t.setDaemon(true);
        return t;
    });

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static PlatformServer start() {
        try {
            PlatformServer s = new PlatformServer();
            s.server.start();
            System.setProperty(SERVER_PROPERTY, s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("PlatformServer: cannot start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (url().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
        server.stop(0);
        pool.shutdown();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 404;
        String answer = null;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            boolean encrypted = "2.0".equals(params.get("apiSecretVersion")) && params.containsKey("params");
            if (encrypted) {
                decryptFields(params);
            }
            for (Routes r : routes) {
                answer = r.answer(host, path, params);
                if (answer != null) {
                    break;
                }
            }
            if (answer != null) {
                code = 200;
                if (encrypted) {
                    answer = encryptAnswer(answer);
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private static void decryptFields(Map<String, String> params) throws Exception {
        byte[] raw = Base64.getDecoder().decode(params.remove("params"));
        String json = new String(AesBase64Codec.aesDecrypt(raw, NetEncryptConfig.getAesKey()), StandardCharsets.UTF_8);
        JSONObject o = new JSONObject(json);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            params.put(k, o.optString(k));
        }
    }

    private static String encryptAnswer(String answer) throws Exception {
        byte[] aes = AesBase64Codec.aesEncrypt(answer.getBytes(StandardCharsets.UTF_8), NetEncryptConfig.getAesKey());
        return new JSONObject().put("params", Base64.getEncoder().encodeToString(aes)).toString();
    }

    private static void parseUrlEncoded(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // text parts as their value, file parts as their file name
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            String file = attr(head, "filename");
            params.put(name, file != null ? file : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
