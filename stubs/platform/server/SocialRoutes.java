/*
 * Stand-in for the game platform's servers: the Facebook social center and award share on host fbapps.example
 * (common/time, social/*, ingame/get_share_content, ingame/get_share_reward). Every request must carry
 * sign = md5(key=value over the sorted fields + SECRET); answers are computed from in-memory state per role:
 * invites (every invitee accepts), share status 0 -> 1 (shared) -> 2 (reward taken), invite tiers granted when
 * reached, daily gifts (each friend starts with one gift for me), and the reward records.
 */
package platform.server;

import static platform.server.Routes.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SocialRoutes implements Routes {
    public static final String HOST = "fbapps.example";
    public static final String SECRET = "YOUR_FB_SOCIAL_SECRET_KEY";
    static final int[] TIERS = {1, 3, 5, 10};
    static final int MAX_SEND = 5;
    static final int MAX_RECEIVE = 10;

    static class Player {
        final Set<String> invited = new LinkedHashSet<>();
        final Map<String, Integer> shareStatus = new HashMap<>();
        final Set<String> sent = new HashSet<>();
        final Set<String> seenFriends = new HashSet<>();
        final Set<String> pendingGifts = new LinkedHashSet<>();
        int received;
        final JSONArray records = new JSONArray();
    }

    private static final Map<String, Player> players = new HashMap<>();
    private static final Map<String, Boolean> tokens = new HashMap<>(); // share token -> rewarded
    private static int tokenSeq;

    public static synchronized void reset() {
        players.clear();
        tokens.clear();
    }

    /** The reward records (DATE, NAME, REWARD_TYPE, ...) of one role, as social/reward_record lists them. */
    public static synchronized JSONArray records(String serverId, String roleId) {
        Player p = players.get(serverId + "/" + roleId);
        return p == null ? new JSONArray() : p.records;
    }

    @Override
    public String answer(String host, String path, Map<String, String> params) {
        synchronized (SocialRoutes.class) {
            return serve(host, path, params);
        }
    }

    private String serve(String host, String path, Map<String, String> params) {
        if (!HOST.equals(host)) {
            return null;
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (!p.equals("common/time") && !p.startsWith("social/") && !p.startsWith("ingame/get_share_")) {
            return null;
        }
        try {
            if (!signed(p, params)) {
                return fail("sign error");
            }
            Player me = player(params);
            JSONObject data = new JSONObject();
            switch (p) {
                case "common/time":
                    data.put("timestamp", System.currentTimeMillis() / 1000);
                    return ok(data);
                case "social/basic":
                    data.put("FANS_PAGE", "https://www.facebook.com/examplegame")
                            .put("INVITE_TITLE", "Join me").put("INVITE_MESSAGE", "Come and play with me!")
                            .put("NOTICE_TITLE", "Rules").put("NOTICE_MESSAGE", "Invite friends to earn rewards.")
                            .put("ACCEPT_TOTAL", me.invited.size())
                            .put("FACEBOOK_SHARE_STATUS", status(me, "FACEBOOK"))
                            .put("LINE_SHARE_STATUS", status(me, "LINE"));
                    return ok(data);
                case "social/share_content":
                    data.put("FACEBOOK", feed("facebook")).put("LINE", feed("line"));
                    return ok(data);
                case "social/initstatus":
                    data.put("exist_function", 1)
                            .put("can_receive", !me.pendingGifts.isEmpty() && me.received < MAX_RECEIVE ? 1 : 0);
                    return ok(data);
                case "social/invite":
                    Set<String> ids = split(params.get("invitees"));
                    if (ids.isEmpty()) {
                        return fail("no invitees");
                    }
                    int before = me.invited.size();
                    me.invited.addAll(ids);
                    grantTiers(me, before);
                    data.put("requestId", params.get("requestId")).put("ACCEPT_TOTAL", me.invited.size());
                    return ok(data);
                case "social/like":
                    data.put("liked", 1);
                    return ok(data);
                case "social/share": {
                    String type = params.get("shareType");
                    if (!"FACEBOOK".equals(type) && !"LINE".equals(type)) {
                        return fail("bad shareType");
                    }
                    if (status(me, type) == 0) {
                        me.shareStatus.put(type, 1);
                    }
                    data.put("shareType", type);
                    return ok(data);
                }
                case "social/reward": {
                    String type = params.get("rewardType");
                    if (status(me, type) != 1) {
                        return fail(status(me, type) == 2 ? "reward already taken" : "share first");
                    }
                    me.shareStatus.put(type, 2);
                    record(me, type + " share reward", 1, "sent to mailbox");
                    data.put("rewardType", type);
                    return ok(data);
                }
                case "social/reward_list": {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < TIERS.length; i++) {
                        boolean reached = me.invited.size() >= TIERS[i];
                        list.put(new JSONObject().put("ID", i + 1).put("NAME", "Invite reward " + TIERS[i])
                                .put("TARGET", TIERS[i]).put("REWARD_STATE", reached ? 2 : 0)
                                .put("REWARD_STATE_DISPLAY", reached ? "received" : TIERS[i] + " friends"));
                    }
                    data.put("reward_list", list);
                    return ok(data);
                }
                case "social/reward_record":
                    data.put("record_list", me.records);
                    return ok(data);
                case "social/getfriendlist": {
                    JSONArray list = new JSONArray();
                    for (String f : split(params.get("friendList"))) {
                        if (me.seenFriends.add(f)) {
                            me.pendingGifts.add(f);
                        }
                        list.put(new JSONObject().put("SENDER", f).put("COLOR", giftState(me, f)));
                    }
                    data.put("can_receive", MAX_RECEIVE - me.received).put("can_send", MAX_SEND - me.sent.size())
                            .put("data", list);
                    return ok(data);
                }
                case "social/sendgift": {
                    Set<String> to = split(params.get("list"));
                    if (to.isEmpty() || me.sent.size() + to.size() > MAX_SEND) {
                        return fail("no gifts left to send");
                    }
                    for (String f : to) {
                        if (me.sent.contains(f)) {
                            return fail("gift already sent to " + f);
                        }
                    }
                    me.sent.addAll(to);
                    data.put("sent", to.size()).put("can_send", MAX_SEND - me.sent.size());
                    return ok(data);
                }
                case "social/receivegift": {
                    Set<String> from = split(params.get("list"));
                    if (from.isEmpty() || me.received + from.size() > MAX_RECEIVE) {
                        return fail("no gifts left to receive");
                    }
                    if (!me.pendingGifts.containsAll(from)) {
                        return fail("no gift to receive");
                    }
                    for (String f : from) {
                        me.pendingGifts.remove(f);
                        me.received++;
                        record(me, "Gift from " + f, 1, "sent to mailbox");
                    }
                    data.put("received", from.size());
                    return ok(data);
                }
                case "ingame/get_share_content": {
                    for (String k : new String[]{"achievementId", "serverId", "roleId", "roleName"}) {
                        if (empty(params.get(k))) {
                            return fail("missing " + k);
                        }
                    }
                    String token = "tk" + (++tokenSeq);
                    tokens.put(token, false);
                    data.put("TITLE", "My achievement").put("LINK", "https://fbapps.example/share/" + token)
                            .put("THUMB", "https://fbapps.example/thumb/" + params.get("achievementId") + ".png")
                            .put("DESCRIPTION", "Achievement " + params.get("achievementId")).put("TOKEN", token);
                    return ok(data);
                }
                case "ingame/get_share_reward": {
                    Boolean rewarded = tokens.get(params.get("token"));
                    if (rewarded == null) {
                        return fail("invalid share token");
                    }
                    if (rewarded) {
                        return fail("reward already taken");
                    }
                    tokens.put(params.get("token"), true);
                    record(me, "Share reward " + params.get("achievementId"), 1, "sent to mailbox");
                    return ok(data);
                }
                default:
                    return fail("unknown path " + p);
            }
        } catch (Exception e) {
            return fail(String.valueOf(e));
        }
    }

    // fields added after signing (postId on the reward, the uploaded picture) are not signed
    private static boolean signed(String path, Map<String, String> params) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        sorted.remove("pic");
        if ("ingame/get_share_reward".equals(path)) {
            sorted.remove("postId");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(SECRET);
        return sign != null && sign.equalsIgnoreCase(md5(sb.toString()));
    }

    private static Player player(Map<String, String> params) {
        String key = params.get("serverId") + "/" + params.get("roleId");
        Player p = players.get(key);
        if (p == null) {
            p = new Player();
            players.put(key, p);
        }
        return p;
    }

    private static int status(Player me, String type) {
        Integer s = me.shareStatus.get(type);
        return s == null ? 0 : s;
    }

    private static int giftState(Player me, String f) {
        boolean receivable = me.pendingGifts.contains(f);
        boolean sendable = !me.sent.contains(f);
        return receivable && sendable ? 2 : receivable ? 1 : sendable ? 3 : 0;
    }

    private static void grantTiers(Player me, int before) throws Exception {
        for (int t : TIERS) {
            if (before < t && me.invited.size() >= t) {
                record(me, "Invite reward " + t, 2, "SN-" + t + "-" + Integer.toHexString(me.hashCode()));
            }
        }
    }

    private static void record(Player me, String name, int type, String state) throws Exception {
        me.records.put(new JSONObject().put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("NAME", name).put("REWARD_TYPE", type)
                .put("REWARD_TYPE_DISPLAY", type == 2 ? "serial number" : "item").put("STATE_DISPLAY", state));
    }

    private static JSONObject feed(String app) throws Exception {
        return new JSONObject().put("TITLE", "Play with me on " + app).put("LINK", "https://fbapps.example/invite/" + app)
                .put("THUMB", "https://fbapps.example/thumb/" + app + ".png").put("DESCRIPTION", "A great game");
    }

    private static Set<String> split(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }
}
