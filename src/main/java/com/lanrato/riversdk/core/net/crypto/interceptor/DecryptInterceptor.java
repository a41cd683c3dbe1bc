/*
 * OkHttp interceptor that sends the request first, then reads the whole response body as text. It
 * passes that text, with the request's URL, host, path and method, to a DecryptService and
 * replaces the body with the string that comes back. With no service set, the response passes
 * through untouched.
 */
package com.lanrato.riversdk.core.net.crypto.interceptor;

import android.text.TextUtils;

import com.lanrato.riversdk.core.net.crypto.service.DecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {
    private static final String TAG = "DecryptInterceptor";

    private DecryptService decryptService;

    public DecryptInterceptor(DecryptService decryptService) {
        this.decryptService = decryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        if (decryptService != null) {
            HttpUrl httpUrl = request.url();
            String method = request.method();
            String url = httpUrl.toString();
            String host = httpUrl.host();
            String path = httpUrl.encodedPath();

            /**
             * 获取响应内容
             */
            ResponseBody body = response.body();
            // string() reads the body to the end and closes it, so past this point the response
            // can only carry a newly built body.
            String bodyContent = body.string();

            if (TextUtils.isEmpty(bodyContent)) {
                return response;
            }

            bodyContent = decryptService.decryptResponse(url, host, path, method, bodyContent);

            // The new body is always given the text/plain media type, whatever the original body
            // had; newBuilder keeps the original headers.
            MediaType contentType = MediaType.get("text/plain");
            body = ResponseBody.create(contentType, bodyContent);
            response = response.newBuilder().body(body).build();
        }

        return response;
    }
}
