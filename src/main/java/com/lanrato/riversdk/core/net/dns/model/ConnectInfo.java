/*
 * One connection record for one IP of a host on one date, as a row of IP_CONNECT_INFO, plus an
 * in-memory score. ConnectInfoStore fills it from a cursor through the setSuccessCount,
 * setFailureCount, setSuccessTime and setFailureTime setters. It writes the record back through
 * getSuccCount, getErrorCount and the lastSucc/lastFail getters. The store never reads or writes
 * score.
 */
package com.lanrato.riversdk.core.net.dns.model;

import android.text.TextUtils;

/**
 * 一个域名下某个ip在某天的连接记录(表 IP_CONNECT_INFO 的一行)及其评分
 */
public class ConnectInfo {
    private String host;
    private String ip;
    private String netSp;
    private int rtt;
    private int succCount;
    private int errorCount;
    private long lastSuccTime;
    private long lastFailTime;
    /**
     * Stored in the TIMESTAMP column.
     */
    private long time;
    /**
     * The store compares this as a string (>= and <), so it must sort in date order; the
     * yyyy_MM_dd form the store names does.
     */
    private String date;
    /**
     * Not a table column, so it is lost when the record is reloaded from the database.
     */
    private float score;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getSuccCount() {
        return succCount;
    }

    /**
     * Alias of getSuccCount over the same field; getFailureCount below is likewise an alias of
     * getErrorCount.
     */
    public int getSuccessCount() {
        return succCount;
    }

    public void setSuccessCount(int count) {
        this.succCount = count;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getFailureCount() {
        return errorCount;
    }

    public void setFailureCount(int count) {
        this.errorCount = count;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public void setSuccessTime(long time) {
        this.lastSuccTime = time;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setFailureTime(long time) {
        this.lastFailTime = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Requires exactly the three fields updateConnectInfo matches rows on; netSp may be null,
     * which findConnectInfo handles with IS NULL.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(date);
    }

    @Override
    public String toString() {
        return "ConnectInfo{host=" + host + ", ip=" + ip + ", netSp=" + netSp + ", rtt=" + rtt
                + ", succCount=" + succCount + ", errorCount=" + errorCount + ", lastSuccTime=" + lastSuccTime
                + ", lastFailTime=" + lastFailTime + ", time=" + time + ", date=" + date + ", score=" + score + '}';
    }
}
