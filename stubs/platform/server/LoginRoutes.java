/*
 * Stand-in for the game platform's servers: passport/login, auth, sdk-passport accounts, role report.
 * passport-sdk.example: /register, /login (loginName, loginPwd), /gplogin (guest by device id loginId), /facebook
 * (Facebook accessToken + appId + businessToken); sign = md5(fields + gameCode + timeStamp + SECRET) as the SDK builds it.
 * auth.acme-publisher.example: /check_bind, and the role report (/addServer, UjoyUrlConfig.ADD_SERVER_PATH; it is signed
 * md5(loginName + gameCode + timeStamp) without the secret). sdk-passport.example: /installInfo.
 * Accounts, guests per device, Facebook users per token and the reported roles are in-memory state.
 * Login answers {"result":1,"msg":"","data":{ID, LOGIN_ACCOUNT, BINDING_USER, IS_BINDING, USER_TYPE, GAME_TOKEN,
 * LOGIN_TOKEN, TIMESTAMP}}; refusals {"result":0,"msg":<reason>,"data":{}}.
 */
package platform.server;

import static platform.server.Routes.*;

import com.lanrato.riversdk.ujoy.purchase.UjoyUrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LoginRoutes implements Routes {
    public static final String PASSPORT_HOST = "passport-sdk.example";
    public static final String AUTH_HOST = "auth.acme-publisher.example";
    public static final String SDK_PASSPORT_HOST = "sdk-passport.example";
    public static final String SECRET = "yhjy_secret_key_0001";
    public static final String GAME_CODE = "yhjy";
    public static final String GAME_ID = "1001";
    public static final String FACEBOOK_APP_ID = "100000000000001";

    public static final String MSG_WRONG_PASSWORD = "Incorrect account or password";
    public static final String MSG_NO_ACCOUNT = "The account does not exist";
    public static final String MSG_ACCOUNT_EXISTS = "The account already exists";
    public static final String MSG_BAD_SIGN = "sign error";

    // USER_TYPE: 0 registered account, 1 guest, 2 Facebook
    static final class User {
        final String id;
        final String account;
        final String password;
        final int type;
        String gameToken = "";

        User(String id, String account, String password, int type) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.type = type;
        }
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(20000001L);
    private static final Map<String, User> ACCOUNTS = new HashMap<>();
    private static final Map<String, User> GUESTS = new HashMap<>();
    private static final Map<String, User> FACEBOOK = new HashMap<>();
    private static final List<Map<String, String>> ROLES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<Map<String, String>> INSTALLS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        try {
            if (PASSPORT_HOST.equals(host)) {
                switch (path) {
                    case "/register":
                        return register(params);
                    case "/login":
                        return login(params);
                    case "/gplogin":
                        return guest(params);
                    case "/facebook":
                        return facebook(params);
                    default:
                        return null;
                }
            }
            if (AUTH_HOST.equals(host)) {
                if ("/check_bind".equals(path)) {
                    return checkBind(params);
                }
                if (("/" + UjoyUrlConfig.ADD_SERVER_PATH).equals(path)) {
                    return reportRole(params);
                }
                return null;
            }
            if (SDK_PASSPORT_HOST.equals(host) && "/installInfo".equals(path)) {
                if (!signed(params, GAME_ID, true)) {
                    return fail(MSG_BAD_SIGN);
                }
                INSTALLS.add(new HashMap<>(params));
                return ok(new JSONObject());
            }
        } catch (JSONException e) {
            return fail(e.toString());
        }
        return null;
    }

    private static synchronized String register(Map<String, String> p) throws JSONException {
        String name = p.get("loginName");
        String pwd = p.get("loginPwd");
        if (empty(name) || empty(pwd)) {
            return fail("loginName and loginPwd required");
        }
        if (!signed(p, name + pwd, true)) {
            return fail(MSG_BAD_SIGN);
        }
        if (ACCOUNTS.containsKey(name)) {
            return fail(MSG_ACCOUNT_EXISTS);
        }
        User u = new User(String.valueOf(NEXT_ID.getAndIncrement()), name, pwd, 0);
        ACCOUNTS.put(name, u);
        return loggedIn(u);
    }

    private static synchronized String login(Map<String, String> p) throws JSONException {
        String name = p.get("loginName");
        String pwd = p.get("loginPwd");
        if (empty(name) || empty(pwd)) {
            return fail("loginName and loginPwd required");
        }
        if (!signed(p, name + pwd, true)) {
            return fail(MSG_BAD_SIGN);
        }
        User u = ACCOUNTS.get(name);
        if (u == null) {
            return fail(MSG_NO_ACCOUNT);
        }
        if (!u.password.equals(pwd)) {
            return fail(MSG_WRONG_PASSWORD);
        }
        return loggedIn(u);
    }

    // one guest account per device id
    private static synchronized String guest(Map<String, String> p) throws JSONException {
        String id = p.get("loginId");
        if (empty(id)) {
            return fail("loginId required");
        }
        if (!signed(p, id, true)) {
            return fail(MSG_BAD_SIGN);
        }
        return loggedIn(user(GUESTS, id, "MVFN", 1));
    }

    // a Facebook access token made by the Facebook stand-in (EAAB...) is accepted; one user per token
    private static synchronized String facebook(Map<String, String> p) throws JSONException {
        String token = p.get("accessToken");
        String appId = p.get("appId");
        String businessToken = p.get("businessToken");
        if (empty(token) || !token.startsWith("EAAB")) {
            return fail("invalid Facebook access token");
        }
        if (!FACEBOOK_APP_ID.equals(appId)) {
            return fail("invalid Facebook app id");
        }
        String expected = md5(appId + token + (businessToken == null ? "" : businessToken) + p.get("timeStamp") + SECRET);
        if (!expected.equals(p.get("sign")) || !GAME_CODE.equals(p.get("gameCode"))) {
            return fail(MSG_BAD_SIGN);
        }
        return loggedIn(user(FACEBOOK, token, "FB", 2));
    }

    // the user kept under key, made (account prefix + id) on first use
    private static User user(Map<String, User> users, String key, String prefix, int type) {
        User u = users.get(key);
        if (u == null) {
            String userId = String.valueOf(NEXT_ID.getAndIncrement());
            u = new User(userId, prefix + userId, "", type);
            users.put(key, u);
        }
        return u;
    }

    private static String checkBind(Map<String, String> p) throws JSONException {
        String name = p.get("loginName");
        if (!signed(p, name == null ? "" : name, true)) {
            return fail(MSG_BAD_SIGN);
        }
        User u = findByAccount(name);
        if (u == null) {
            return fail(MSG_NO_ACCOUNT);
        }
        return ok(new JSONObject().put("IS_BINDING", u.type == 0 ? 1 : 0).put("LOGIN_ACCOUNT", u.account));
    }

    private static String reportRole(Map<String, String> p) throws JSONException {
        String name = p.get("loginName");
        if (empty(name) || !md5(name + GAME_CODE + p.get("timeStamp")).equals(p.get("sign"))) {
            return fail(MSG_BAD_SIGN);
        }
        if (findByAccount(name) == null) {
            return fail(MSG_NO_ACCOUNT);
        }
        if (empty(p.get("gameServerId"))) {
            return fail("gameServerId required");
        }
        ROLES.add(new HashMap<>(p));
        return ok(new JSONObject().put("gameServerId", p.get("gameServerId")));
    }

    private static synchronized User findByAccount(String account) {
        for (Map<String, User> m : java.util.Arrays.asList(ACCOUNTS, GUESTS, FACEBOOK)) {
            for (User u : m.values()) {
                if (u.account.equals(account)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static String loggedIn(User u) throws JSONException {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        u.gameToken = md5(u.id + ts + SECRET);
        JSONObject data = new JSONObject()
                .put("ID", u.id)
                .put("LOGIN_ACCOUNT", u.account)
                .put("BINDING_USER", "")
                .put("IS_BINDING", 0)
                .put("USER_TYPE", u.type)
                .put("GAME_TOKEN", u.gameToken)
                .put("LOGIN_TOKEN", UUID.randomUUID().toString().replace("-", ""))
                .put("TIMESTAMP", ts);
        return ok(data);
    }

    // sign = md5(head + gameCode + timeStamp [+ SECRET]); gameCode and gameId must be this game's
    private static boolean signed(Map<String, String> p, String head, boolean withSecret) {
        if (!GAME_CODE.equals(p.get("gameCode")) || !GAME_ID.equals(p.get("gameId")) || empty(p.get("timeStamp"))) {
            return false;
        }
        return md5(head + GAME_CODE + p.get("timeStamp") + (withSecret ? SECRET : "")).equals(p.get("sign"));
    }

    /** Role reports received (gameServerId, loginName, roleId, roleName, ...). */
    public static List<Map<String, String>> roles() {
        synchronized (ROLES) {
            return new ArrayList<>(ROLES);
        }
    }

    /** Install reports received at init. */
    public static List<Map<String, String>> installs() {
        synchronized (INSTALLS) {
            return new ArrayList<>(INSTALLS);
        }
    }

    /** Forget every account, guest, Facebook user and report (between tests). */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        GUESTS.clear();
        FACEBOOK.clear();
        ROLES.clear();
        INSTALLS.clear();
    }
}
