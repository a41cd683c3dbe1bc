/*
 * Names the IP_CONNECT_INFO table and its columns; ConnectInfoStore implements this interface so
 * it can use the constants unqualified in SQL clauses and ContentValues.
 */
package com.lanrato.riversdk.core.net.dnscache;

/**
 * 表 IP_CONNECT_INFO 的表名与列名
 */
public interface ConnectInfoSchema {
    String IP_CONNECT_INFO = "IP_CONNECT_INFO";
    String ID = "ID";
    String HOSTNAME = "HOSTNAME";
    String IP = "IP";
    String NET_SP = "NET_SP";
    String RTT = "RTT";
    String SUCC_COUNT = "SUCC_COUNT";
    String ERROR_COUNT = "ERROR_COUNT";
    String LAST_SUCC_TIME = "LAST_SUCC_TIME";
    String LAST_FAIL_TIME = "LAST_FAIL_TIME";
    String TIMESTAMP = "TIMESTAMP";
    String DATE = "DATE";
}
