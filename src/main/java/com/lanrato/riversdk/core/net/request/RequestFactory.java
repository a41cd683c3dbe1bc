/*
 * Maps the integer request method of a NetRequestMessage to a new handler bound to the given
 * HttpClientManager. createAsync serves codes 2, 4, 5 and 6, and createSync serves codes 1 and 3.
 * Any other code returns null from either method, so callers must pick the factory that matches
 * the code and check for null before calling send or execute.
 */
package com.lanrato.riversdk.core.net.request;

import app.net.okhttp.HttpClientManager;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.request.async.AsyncGetRequest;
import com.lanrato.riversdk.core.net.request.async.AsyncPostRequest;
import com.lanrato.riversdk.core.net.request.async.AsyncRequest;
import com.lanrato.riversdk.core.net.request.async.DownloadRequest;
import com.lanrato.riversdk.core.net.request.async.UploadRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncGetRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncPostRequest;
import com.lanrato.riversdk.core.net.request.sync.SyncRequest;

public class RequestFactory {
    /**
     * A code handled only by the sync factory, such as 1, falls through here and returns null.
     */
    public static AsyncRequest createAsync(HttpClientManager clientManager, NetRequestMessage msg) {
        int type = msg.getRequestMethod();
        switch (type) {
            case 2:
                return new AsyncGetRequest(clientManager);
            case 4:
                return new AsyncPostRequest(clientManager);
            case 5:
                return new UploadRequest(clientManager);
            case 6:
                return new DownloadRequest(clientManager);
        }
        return null;
    }

    public static SyncRequest createSync(HttpClientManager clientManager, NetRequestMessage msg) {
        int type = msg.getRequestMethod();
        switch (type) {
            case 1:
                return new SyncGetRequest(clientManager);
            case 3:
                return new SyncPostRequest(clientManager);
        }
        return null;
    }
}
