package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * 网络耗时事件拦截，返回 true 则该 url 不上报
 */
public interface TrackNetworkInterceptor {
    boolean intercept(String url);
}
