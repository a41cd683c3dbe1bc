/*
 * Resolves host names through the Google Public DNS JSON endpoint over HTTPS. lookup hands the
 * request to TaskExecutor and waits at most three seconds for the response body. It then parses
 * the JSON into InetAddress objects bound to the requested host name, and reports an event only
 * when at least one address results. Timeouts, HTTP errors, bad JSON, a non-zero status and a name
 * mismatch all end in an empty list rather than an exception. The HTTP client is created on the
 * first request and reused after that.
 */
package com.lanrato.riversdk.core.net.dns2;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.support.lib.annotation.marker.ActivityAnnotation;
import app.net.okhttp.HttpClientManager;

public class GooglePublicDnsResolver extends AbstractDnsResolver{
    private static final String TAG = "GooglePublicDNS";
    /**
     * Built on the first httpGet call and kept for later requests from this instance.
     */
    private HttpClientManager httpClient;

    //使用线程池设置超时，当dns域名解析超过3秒都没获取到值，直接return"";
    private String fetchJsonWithTimeout(final String hostName) {
        Future<String> task = TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Only the name parameter is sent; answer records that are not IP literals are
                // dropped later in parseResponse.
                String url = "https://dns.google/resolve?name=" + hostName;
                return httpGet(url);
            }
        }, null);
        try{
            //设置google public dns lookup时间为3秒
            return task.get(3000, TimeUnit.MILLISECONDS);
        }catch (Exception e) {
            // Any failure ends here, including the three-second timeout, an interruption, or an
            // exception inside the task.
            LogHelper.w(TAG, "Google public dns lookup of '" + hostName + "' timeout!!!");
            LogHelper.w(TAG, e);
            // An empty string is what parseResponse treats as no result, so lookup returns an
            // empty list.
            return "";
        }
    }
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        String jsonStr = fetchJsonWithTimeout(host);
        LogHelper.d(TAG, "lookup(" + host + ") cost:" + (System.currentTimeMillis() - startTime));
        // Always a list, never null, unlike CacheDnsResolver, which returns null on a miss.
        List<InetAddress> addressList = parseResponse(host, jsonStr);
        LogHelper.d(TAG, "lookup(" + host + ") res:" + StringUtils.toJsonString(addressList));
        if(addressList != null && addressList.size() > 0) {
            reportDnsEvent(getName(), host);
        }
        return addressList;
    }
    private String httpGet(String url) {
        if(httpClient == null) {
            httpClient = new HttpClientManager.ClientBuilder().build();
        }
        try {
            Response response = httpClient.newJsonCallFactory()
                    .url(url).tag(url)
                    .header("Content-Type", "application/json")
                    .execute();
            // A null or unsuccessful response, or any exception, falls through to the empty
            // string.
            if (response != null && response.isSuccessful()) {
                return response.body().string();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @ActivityAnnotation
    private List<InetAddress> parseResponse(String host, String jsonStr) {
        LogHelper.d(TAG, "parseResult hostname=" + host + " jsonResultStr=" + jsonStr);
        List<InetAddress> addressList = new ArrayList<>();
        // Empty input covers both a timeout and a failed HTTP request.
        if(StringUtils.isEmpty(jsonStr)) {
            return addressList;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt yields 0 when Status is missing, so a missing field counts as success.
            int status = jsonObject.optInt("Status");
            //status非0表示解析失败
            if(status != 0) {
                return addressList;
            }
            //解析Answer对应的json字段是否与host对应的域名一致
            JSONArray questions = jsonObject.optJSONArray("Question");
            //当Question域名不存在时，返回空
            if(questions == null || questions.length() == 0) {
                return addressList;
            }
            JSONObject question = null;
            int length = questions.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = questions.getJSONObject(i);
                String itemHost = item.getString("name");
                // This is a prefix match, so an echoed name with a trailing dot, such as
                // "example.com.", matches the input "example.com".
                if(itemHost.startsWith(host)) {
                    question = item;
                    break;
                }
            }
            //响应域名与输入域名不一致，返回空
            if(question == null){
                return addressList;
            }
            JSONArray answers = jsonObject.optJSONArray("Answer");
            if(answers == null || answers.length() == 0) {
                return addressList;
            }
            length = answers.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = answers.getJSONObject(i);
                String ip = item.getString("data");
                // Records whose data is not an IP literal, such as a CNAME target name, are
                // skipped.
                if (!NetworkUtils.isIPv4Address(ip) && !NetworkUtils.isIPv6Address(ip)) {
                    continue;
                }
                // getByName on an IP literal only parses the text; no further lookup is made.
                byte[] address = InetAddress.getByName(ip).getAddress();
                if (NetworkUtils.isIPv4Address(ip)) {
                    // getByAddress attaches the queried host name, so the returned addresses
                    // report that name and need no reverse lookup.
                    addressList.add(Inet4Address.getByAddress(host, address));
                } else if (NetworkUtils.isIPv6Address(ip)) {
                    addressList.add(Inet6Address.getByAddress(host, address));
                }
            }
        }catch (JSONException | UnknownHostException e) {
            e.printStackTrace();
            // A failure part-way through discards addresses already collected, so the result is
            // all or nothing.
            addressList.clear();
        }
        return addressList;
    }


    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
