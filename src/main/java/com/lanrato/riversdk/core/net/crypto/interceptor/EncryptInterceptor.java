/*
 * OkHttp interceptor that works on a request before it is sent. It reads a form-encoded body into
 * a name-to-value map and hands it, with URL, host, path and method, to an EncryptService. It then
 * rebuilds the body as a new form from the map the service returns. Requests pass unchanged when
 * there is no service, when the body is not a FormBody, or when the form is empty.
 */
package com.lanrato.riversdk.core.net.crypto.interceptor;

import com.lanrato.riversdk.core.net.crypto.service.EncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {
    private static final String TAG = "EncryptInterceptor";

    private EncryptService encryptService;

    public EncryptInterceptor(EncryptService encryptService) {
        this.encryptService = encryptService;
    }

    private Map<String, String> parseFormParams(RequestBody requestBody) {
        Map<String, String> bodyParams = new HashMap<>();
        // A JSON, multipart or missing body gives an empty map, which intercept treats as nothing
        // to encrypt.
        if (!(requestBody instanceof FormBody)) {
            return bodyParams;
        }

        FormBody formBody = (FormBody) requestBody;

        int paramCount = formBody.size();
        for (int i = 0; i < paramCount; i++) {
            // A name that appears more than once keeps only its last value, since the map holds
            // one entry per name.
            bodyParams.put(formBody.name(i), formBody.value(i));
        }

        return bodyParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        if (encryptService != null) {
            HttpUrl httpUrl = request.url();
            String method = request.method();
            String url = httpUrl.toString();
            String host = httpUrl.host();
            String path = httpUrl.encodedPath();

            Map<String, String> bodyParams = parseFormParams(request.body());

            if (!bodyParams.isEmpty()) {
                bodyParams = encryptService.encryptRequest(url, host, path, method, bodyParams);
                // post() sets the method to POST and swaps in the new form; its Content-Type comes
                // from the rebuilt FormBody.
                request = request.newBuilder().post(buildFormBody(bodyParams)).build();
            }

        }

        return chain.proceed(request);
    }

    /**
     * 根据参数返回新的RequestBody
     */
    private FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            String val = params.get(key);
            // FormBody.Builder.add does not accept a null value, so a null is sent as an empty
            // string.
            if (val == null) {
                val = "";
            }
            builder.add(key, val);
        }
        return builder.build();
    }
}
