/*
 * Mutable settings holder for an OkHttp client: two interceptor arrays, a Dns resolver, three
 * flags that start false, and connect, read and write timeouts that start at 10. Each setter
 * stores its value as passed, with no range or null check, and each getter returns the stored
 * value.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import okhttp3.Dns;
import okhttp3.Interceptor;

public class OkHttpConfig {
    /**
     * These constants only seed the three instance timeouts, so the setters never change them.
     */
    public static final int defaultConnectTimeout = 10;
    public static final int defaultReadTimeout = 10;
    public static final int defaultWriteTimeout = 10;
    /**
     * Null until setInterceptors is called; the caller's array reference is kept, so later edits
     * to that array show through getInterceptors.
     */
    private Interceptor[] interceptors;
    private Interceptor[] networkInterceptors;
    private boolean retryOnConnectionFailure = false;
    private boolean followRedirects = false;
    private boolean openCookie = false;

    private int connectTimeout = defaultConnectTimeout;
    private int readTimeout = defaultReadTimeout;
    private int writeTimeout = defaultWriteTimeout;

    /**
     * Null unless setDns is called.
     */
    private Dns dns;

    public void setRetryOnConnectionFailure(boolean retryOnConnectionFailure){
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public void setFollowRedirects(boolean flag){
        this.followRedirects = flag;
    }

    public void setOpenCookie(boolean openCookie){
        this.openCookie = openCookie;
    }

    public void setWriteTimeout(int writeTimeout){
        this.writeTimeout = writeTimeout;
    }

    public Interceptor[] getNetworkInterceptors() {
        return networkInterceptors;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isRetryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public boolean isOpenCookie() {
        return openCookie;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Interceptor[] getInterceptors() {
        return interceptors;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public void setNetworkInterceptors(Interceptor[] networkInterceptors) {
        this.networkInterceptors = networkInterceptors;
    }

    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

}
