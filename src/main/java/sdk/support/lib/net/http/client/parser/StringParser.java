/*
 * Reads the whole response body as text, or gives an empty string when there is none; string()
 * consumes the body, so it can be read only once.
 */
package sdk.support.lib.net.http.client.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 将响应内容解析为字符串
 */
public class StringParser {

    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
