/*
 * Static entry point that reads and writes connection records through one shared ConnectInfoStore,
 * created by init. Writes and expiry cleanup are queued on TaskExecutor, so callers return at
 * once. Reads run on the caller's thread. Until init has run, writes and cleanup do nothing and
 * reads return an empty list. Each queued task checks store again before using it.
 */
package com.lanrato.riversdk.core.net.dnscache;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

import sdk.internal.tools.marker.annotation.ApiMarker;

@ApiMarker
public class QueryManager {

    /**
     * Null until init is called; every method checks it, both before queuing a task and inside the
     * task.
     */
    private static ConnectInfoStore store;

    /**
     * Must run before any other call, or those calls quietly do nothing; calling it again replaces
     * the store.
     */
    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager","init applicationContext="+applicationContext);
        store = new ConnectInfoStore(applicationContext);
    }

    public static void insertConnectInfoAsync(final ConnectInfo connectInfo) {
        LogHelper.d("QueryManager","insertIPConnectInfoAsync ipConnectInfo="+connectInfo);
        // Null, invalid or pre-init records are dropped here, before any task is queued.
        if (connectInfo == null || store == null || !connectInfo.isValid()) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (store == null) {
                    return;
                }
                // A record is matched on the host, network and IP together, so the same IP on two
                // networks gives two rows.
                ConnectInfo oldConnectInfo = store.findConnectInfo(connectInfo.getHost(), connectInfo.getNetSp(), connectInfo.getIp());
                if (oldConnectInfo == null) {
                    store.insertConnectInfo(connectInfo);
                } else {
                    // An existing row is only overwritten when the new record has a higher success
                    // count or a higher error count. For example, stored 5/1 against new 5/1 is
                    // skipped, and stored 5/1 against new 5/2 is written.
                    if (oldConnectInfo.getSuccCount() < connectInfo.getSuccCount() ||
                            oldConnectInfo.getErrorCount() < connectInfo.getErrorCount()) {
                        store.updateConnectInfo(connectInfo);
                    }
                }
            }
        };
        TaskExecutor.getInstance().execute(task);

    }

    /**
     * Unlike insertConnectInfoAsync, this overwrites without looking up the old row or comparing
     * counts.
     */
    public static void updateConnectInfoAsync(final ConnectInfo connectInfo){
        LogHelper.d("QueryManager","updateIPConnectInfoAsync ipConnectInfo="+connectInfo);
        if (connectInfo == null || store == null || !connectInfo.isValid()) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    store.updateConnectInfo(connectInfo);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 从数据库里获取连接信息
     * @param date 日期
     */
    @WorkerThread
    public static List<ConnectInfo> getAllConnectInfo(String date) {
        LogHelper.d("QueryManager","getAllConnectInfo date="+date);
        // The database is queried on the calling thread, which is why this is marked for worker
        // threads; before init the result is a new empty list, never null.
        if (store == null) {
            return new ArrayList<>();
        }
        return store.queryConnectInfos(date);
    }

    /**
     * 清除过期网络信息
     */
    public static void clearExpiredConnectInfoAsync(final String beforeDate){
        LogHelper.d("QueryManager","clearExpiredConnectInfoAsync beforeDate="+beforeDate);
        // A null or empty cutoff skips the cleanup instead of passing an empty date to the store.
        if (StringUtils.isEmpty(beforeDate) || store == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    store.clearExpiredConnectInfo(beforeDate);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

}
