// Stand-in for a Graph API response: status code, JSON body or error.
package com.facebook;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(final int code, JSONObject jsonObject, FacebookRequestError error) {
        HttpURLConnection conn = null;
        try {
            // This connection only reports the given code and never opens, while the SDK's
            // response holds the connection the request actually used.
            conn = new HttpURLConnection(new URL("https://graph.facebook.com/")) {
                @Override
                public int getResponseCode() {
                    return code;
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public void connect() throws IOException {
                }
            };
        } catch (IOException ignored) {
        }
        this.connection = conn;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
