// Stand-in for Facebook's GraphRequest: answers /me, /me/permissions (DELETE), me/friends and me/invitable_friends
// for the made-up user of the current AccessToken, from a small made-up friend list.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    // made-up friends: {id, name}; the first two play the game, the others can be invited
    static final String[][] IN_GAME_FRIENDS = {{"10000200000001", "Alice Tester"}, {"10000200000002", "Bob Player"}};
    static final String[][] INVITABLE_FRIENDS = {{"AVinv_3a7f01", "Carol Friend"}, {"AVinv_3a7f02", "Dave Friend"},
            {"AVinv_3a7f03", "Erin Friend"}};

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(400, null, new FacebookRequestError(190, "An active access token must be used"));
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        try {
            if ("me/permissions".equals(path) && httpMethod == HttpMethod.DELETE) {
                return new GraphResponse(200, new JSONObject().put("success", true), null);
            }
            if ("me".equals(path) && httpMethod == HttpMethod.GET) {
                // Always includes picture and ignores any fields parameter, whereas the Graph API
                // returns only id and name unless fields asks for more.
                JSONObject me = person(accessToken.getUserId(), "Test User " + accessToken.getUserId());
                // the real API returns "picture" as an object; callers read it as a string and parse it again
                return new GraphResponse(200, me, null);
            }
            if ("me/friends".equals(path) && httpMethod == HttpMethod.GET) {
                return new GraphResponse(200, friends(IN_GAME_FRIENDS), null);
            }
            if ("me/invitable_friends".equals(path) && httpMethod == HttpMethod.GET) {
                return new GraphResponse(200, friends(INVITABLE_FRIENDS), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(500, null, new FacebookRequestError(1, e.toString()));
        }
        return new GraphResponse(404, null, new FacebookRequestError(803, "Unknown path " + graphPath));
    }

    private JSONObject friends(String[][] list) throws JSONException {
        int limit = parameters.getInt("limit", list.length);
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length && i < limit; i++) {
            data.put(person(list[i][0], list[i][1]));
        }
        // Returns only data, without the paging and summary objects the Graph API adds to friend
        // lists.
        return new JSONObject().put("data", data);
    }

    private static JSONObject person(String id, String name) throws JSONException {
        JSONObject picData = new JSONObject().put("url", "https://graph.facebook.example/" + id + "/picture");
        return new JSONObject().put("id", id).put("name", name).put("picture", new JSONObject().put("data", picData));
    }
}
