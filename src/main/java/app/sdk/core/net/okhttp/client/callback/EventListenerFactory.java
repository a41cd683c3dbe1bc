/*
 * Times each OkHttp call from start to end and reports the URL, time in milliseconds and HTTP
 * status to the data monitor. The factory gives every call its own listener, so the start time and
 * status code of concurrent calls never mix.
 */
package app.sdk.core.net.okhttp.client.callback;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

/**
 * 每个请求的耗时统计，成功完成时上报 RiverDataMonitor.trackNetWorkLoadTime
 * (失败不上报：离线时日志请求失败→上报→再次请求 会形成循环)
 */
public class EventListenerFactory {

    /**
     * Register this on the OkHttpClient builder; OkHttp calls create once per Call.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new LoadTimeListener();
        }
    };

    private static class LoadTimeListener extends EventListener {
        private long start;
        /**
         * Stays 0 when no response headers were received before the call ended.
         */
        private int code;

        @Override
        public void callStart(Call call) {
            start = System.currentTimeMillis();
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            code = response.code();
        }

        @Override
        public void callEnd(Call call) {
            Map<String, Object> data = new HashMap<>();
            data.put("url", call.request().url().toString());
            // Wall-clock milliseconds, sent as a string; for example a start at 1000 and an end at
            // 1250 reports "250".
            data.put("time", String.valueOf(System.currentTimeMillis() - start));
            data.put("code", String.valueOf(code));
            RiverDataMonitor.getInstance().trackNetWorkLoadTime(data);
        }
    }
}
