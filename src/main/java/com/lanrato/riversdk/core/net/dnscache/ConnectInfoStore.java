/*
 * Reads and writes ConnectInfo rows in IP_CONNECT_INFO through ConnectInfoDbHelper. Each public
 * method is synchronized on the store, so calls through one instance do not interleave. Reads go
 * through query, which maps every column back onto a new ConnectInfo. Writes go through toValues,
 * which leaves out the score.
 */
package com.lanrato.riversdk.core.net.dnscache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ip连接记录的数据库读写(RiverSDK_dns.db)
 */
public class ConnectInfoStore implements ConnectInfoSchema {
    private final ConnectInfoDbHelper helper;

    public ConnectInfoStore(Context context) {
        helper = new ConnectInfoDbHelper(context);
    }

    /** 某域名/运营商/ip 最近的一条记录 */
    public synchronized ConnectInfo findConnectInfo(String host, String netSp, String ip) {
        // SQL "NET_SP=?" with a null argument never matches, so a null carrier needs the IS NULL
        // form.
        String where = HOSTNAME + "=? AND " + IP + "=? AND " + (netSp == null ? NET_SP + " IS NULL" : NET_SP + "=?");
        // The argument count must match the placeholders: two when the carrier is null, three
        // otherwise.
        String[] args = netSp == null ? new String[]{host, ip} : new String[]{host, ip, netSp};
        // ID DESC with limit "1" picks the most recently inserted matching row.
        List<ConnectInfo> list = query(where, args, ID + " DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void insertConnectInfo(ConnectInfo info) {
        // Adds a row without checking for an existing one, so repeated calls create duplicates.
        helper.getWritableDatabase().insert(IP_CONNECT_INFO, null, toValues(info));
    }

    /** 更新当天的记录，当天还没有则新增 */
    public synchronized void updateConnectInfo(ConnectInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The match is on host, IP and date only; netSp is written but is not part of the key.
        int rows = db.update(IP_CONNECT_INFO, toValues(info), HOSTNAME + "=? AND " + IP + "=? AND " + DATE + "=?",
                new String[]{info.getHost(), info.getIp(), info.getDate()});
        // No row matched, so this is the first record of that host and IP for the date.
        if (rows == 0) {
            db.insert(IP_CONNECT_INFO, null, toValues(info));
        }
    }

    /** 某日期(yyyy_MM_dd)及之后的全部记录 */
    public synchronized List<ConnectInfo> queryConnectInfos(String date) {
        // This is a text comparison; zero-padded year_month_day strings compare in calendar order.
        return query(DATE + ">=?", new String[]{date}, ID + " ASC", null);
    }

    /** 删除某日期之前的记录 */
    public synchronized void clearExpiredConnectInfo(String beforeDate) {
        // The comparison is strict, so rows on beforeDate itself are kept.
        helper.getWritableDatabase().delete(IP_CONNECT_INFO, DATE + "<?", new String[]{beforeDate});
    }

    private List<ConnectInfo> query(String where, String[] args, String order, String limit) {
        List<ConnectInfo> list = new ArrayList<>();
        // A null projection returns all columns; getColumnIndexOrThrow below throws if any
        // expected column is missing.
        Cursor c = helper.getReadableDatabase().query(IP_CONNECT_INFO, null, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                ConnectInfo info = new ConnectInfo();
                info.setHost(c.getString(c.getColumnIndexOrThrow(HOSTNAME)));
                info.setIp(c.getString(c.getColumnIndexOrThrow(IP)));
                info.setNetSp(c.getString(c.getColumnIndexOrThrow(NET_SP)));
                info.setRtt(c.getInt(c.getColumnIndexOrThrow(RTT)));
                info.setSuccessCount(c.getInt(c.getColumnIndexOrThrow(SUCC_COUNT)));
                info.setFailureCount(c.getInt(c.getColumnIndexOrThrow(ERROR_COUNT)));
                info.setSuccessTime(c.getLong(c.getColumnIndexOrThrow(LAST_SUCC_TIME)));
                info.setFailureTime(c.getLong(c.getColumnIndexOrThrow(LAST_FAIL_TIME)));
                info.setTime(c.getLong(c.getColumnIndexOrThrow(TIMESTAMP)));
                info.setDate(c.getString(c.getColumnIndexOrThrow(DATE)));
                list.add(info);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            c.close();
        }
        return list;
    }

    /**
     * Score is not included, matching query, which never sets it.
     */
    private static ContentValues toValues(ConnectInfo info) {
        ContentValues v = new ContentValues();
        v.put(HOSTNAME, info.getHost());
        v.put(IP, info.getIp());
        v.put(NET_SP, info.getNetSp());
        v.put(RTT, info.getRtt());
        v.put(SUCC_COUNT, info.getSuccCount());
        v.put(ERROR_COUNT, info.getErrorCount());
        // The long times are written as decimal strings; query reads them back with getLong.
        v.put(LAST_SUCC_TIME, String.valueOf(info.getLastSuccTime()));
        v.put(LAST_FAIL_TIME, String.valueOf(info.getLastFailTime()));
        v.put(TIMESTAMP, String.valueOf(info.getTime()));
        v.put(DATE, info.getDate());
        return v;
    }
}
