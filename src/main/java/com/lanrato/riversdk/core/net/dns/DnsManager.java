/*
 * Keeps per-host, per-IP connection statistics for a whitelist of hosts and uses them to reorder
 * DNS results so higher-scored addresses come first. init() starts everything: it opens the record
 * store, loads stored records in the background, and queues a delayed lookup of each whitelisted
 * host. It also schedules a repeating task that rescores records and tries that lookup again.
 * sortAddresses() records each resolved IP as a lookup, and recordConnectResult() counts successes
 * and failures. Both change records in recordsByHost and write them through QueryManager in the
 * background. findRecord matches a record by IP and today's date.
 */
package com.lanrato.riversdk.core.net.dns;

import android.content.Context;

import androidx.annotation.WorkerThread;

import sdk.aspect.runtime.annotation.tracking.ActivityAnnotation;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.dnscache.QueryManager;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.core.net.score.ScorePluginManager;
import com.lanrato.riversdk.core.net.resolver.RiverDnsResolver;
import com.lanrato.riversdk.core.net.dns2.CacheDnsResolver;
import com.lanrato.riversdk.core.net.dns.scoring.IpScorer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 实现对域名预解析，并进行ip排序处理
 */
public class DnsManager {

    private static final String TAG = "DNSManager";
    /**
     * Modes for updateRecord and addRecord: a lookup only stamps time and date, while success or
     * failure also raises its own counter and timestamp.
     */
    private static final int MODE_LOOKUP = 0;
    private static final int MODE_SUCCESS = 1;
    private static final int MODE_FAILURE = 2;

    /**
     * Minimum gap between accepted pre-lookups; a call within a minute of the last accepted one
     * returns without resolving.
     */
    private static final long PRELOOKUP_INTERVAL_MS = 1000 * 60; //1分钟
    /**
     * Delay between accepting a pre-lookup and running the host lookups on the worker.
     */
    private static final long PRELOOKUP_DELAY_MS = 1000 * 5;//5秒钟

    private static volatile DnsManager instance;
    /**
     * Set only by init when the whitelist is not empty; sortAddresses, recordConnectResult and
     * preLookupHosts return early while it is false.
     */
    private volatile boolean initialized = false;
    /**
     * Lets onConnected trigger a pre-lookup only after a disconnect was actually seen.
     */
    private volatile boolean networkDisconnected = false;
    private volatile long lastPreLookupTime = 0;
    private Context context;
    private RecordFlushTask refreshTask = null;

    //dns 直连解析
    private final RiverDnsResolver resolver = new RiverDnsResolver();
    private final IpScorer scorer = new IpScorer();
    private final ScorePluginManager cacheWriter = new ScorePluginManager();

    //接入dns需要处理的地址白名单
    private final Set<String> hostWhitelist = new HashSet<>();

    //黑名单，对黑名单的接口进行过滤处理
    private final Set<String> urlBlacklist = new HashSet<>();

    //记录一些dns请求记录
    private final Map<String, List<ConnectInfo>> recordsByHost = new ConcurrentHashMap<>();

    //用于记录当前时间
    private String currentDate;

    //两天前的日期
    private String previousDate;

    //记录日期记录格式
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    //定时执行dns解析
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, TaskExecutor.THREAD_FACTORY);

    private DnsManager() {
    }

    /**
     * url 是否配置黑名单
     */
    private boolean isBlacklistedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            return urlBlacklist.contains(url);
        }
        return false;
    }

    /**
     * Exact string match; a null or empty host is never whitelisted.
     */
    private boolean isWhitelistedHost(String host) {
        if (StringUtils.isNotEmpty(host)) {
            return hostWhitelist.contains(host);
        }
        return false;
    }

    /**
     * Double-checked locking; instance is volatile, so a thread that sees it non-null also sees a
     * fully built object.
     */
    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    private String getPreviousDate() {
        if (StringUtils.isEmpty(previousDate)) {
            Calendar calendar = Calendar.getInstance();
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            // Calendar rolls a day-of-year below 1 into the previous year, so on 1 January this
            // gives 30 December.
            calendar.set(Calendar.DAY_OF_YEAR, dayOfYear - 2);
            previousDate = dateFormat.format(calendar.getTime());
        }
        return previousDate;
    }

    /**
     * 加载缓存的ip 地址
     */
    private void refreshRecordsAsync() {

        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Stored records are read once and then split by host in loadHostRecords.
                List<ConnectInfo> cachedRecords = queryRecords();
                for (String host : hostWhitelist) {
                    loadHostRecords(cachedRecords, host);
                }
            }
        };

        //加载
        TaskExecutor.getInstance().execute(refreshRunnable);
    }

    /**
     * 用于提前dns解析
     */
    @ActivityAnnotation
    private void preLookupHosts() {
        LogHelper.d(TAG, "preLookup");
        if (!initialized) {
            LogHelper.d(TAG, "preLookup error, call init first!");
            return;
        }

        long curLookupTime = System.currentTimeMillis();
        // lastPreLookupTime starts at 0, so the first call always passes; after that a call 30 s
        // after the last accepted one is rejected and one 61 s later proceeds.
        if (lastPreLookupTime != 0 && (curLookupTime - lastPreLookupTime) < PRELOOKUP_INTERVAL_MS) {
            LogHelper.d(TAG, "preLookup error, too frequently!");
            return;
        }

        // The time is recorded when the lookup is queued, not when it finishes, so the throttle
        // counts from scheduling.
        lastPreLookupTime = curLookupTime;

        Callable<Object> scorerCallable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {

                for (String host : hostWhitelist) {
                    try {
                        // A host that fails to resolve is printed and the loop goes on to the next
                        // host.
                        resolver.lookup(host);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };

        //定时以计划延迟执行
        TaskExecutor.getInstance().schedule(scorerCallable, PRELOOKUP_DELAY_MS);
    }

    /**
     * 添加域名白名单，用于DNS解析使用
     *
     * @param host 域名信息
     */
    public void addWhitelistHost(String host) {
        if (StringUtils.isNotEmpty(host)) {
            hostWhitelist.add(host);
        }
    }

    public void addWhitelistHosts(List<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            hostWhitelist.addAll(hosts);
        }
    }

    @WorkerThread
    private List<ConnectInfo> queryRecords() {
        // Reads from the store, so it runs on the background task started by refreshRecordsAsync.
        return QueryManager.getAllConnectInfo(getPreviousDate());
    }

    private String getCurrentDate() {
        if (StringUtils.isEmpty(currentDate)) {
            currentDate = dateFormat.format(new Date());
        }
        return currentDate;
    }

    private void scoreAndSaveRecords(List<ConnectInfo> records) {
        for (ConnectInfo record : records) {
            // Each score comes from IpScorer for the record's host and IP; the whole list is then
            // passed to ScorePluginManager.
            int score = scorer.score(record.getHost(), record.getIp());
            record.setScore(score);
        }
        cacheWriter.score(records);
    }

    /**
     * 更新域名解析信息
     */
    private void updateRecord(String host, String ip, int mode) {
        List<ConnectInfo> cachedRecords = recordsByHost.get(host);
        // Only a record with this IP and today's date matches, so an IP seen only on earlier days
        // gets a new record rather than an update.
        ConnectInfo record = findRecord(cachedRecords, ip, getCurrentDate());
        //未发现连接信息记录
        if (record == null) {
            addRecord(host, ip, mode);
            return;
        }

        long now = System.currentTimeMillis();

        record.setTime(now);
        record.setHost(host);
        record.setIp(ip);
        record.setDate(getCurrentDate());

        if (mode == MODE_SUCCESS) {
            record.setSuccessCount(record.getSuccessCount() + 1);
            record.setSuccessTime(now);
        } else if (mode == MODE_FAILURE) {
            record.setFailureCount(record.getFailureCount() + 1);
            record.setFailureTime(now);
        }
        // The in-memory record has already changed; only the stored copy is written later.
        QueryManager.updateConnectInfoAsync(record);
    }

    /**
     * 初始化域名信息
     *
     * @param context 应用上下文
     */
    @ActivityAnnotation
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        //白名单未配置
        if (hostWhitelist.size() == 0) {
            return;
        }

        this.context = context;
        initialized = true;

        //将该url加入上报黑名单
        String googleDns = "https://dns.google/resolve";
        TrackEventHandler.addBlackListUrl(googleDns);
        QueryManager.init(this.context);

        //添加网络监听,用于检测网络是否变化
        NetworkStateManager.getInstance().addListener(new NetworkChangeListener());

        // Fixes both dates now, so loading and clearing below use the same two-days-back cutoff.
        getCurrentDate();
        getPreviousDate();

        //预解析并加载之前的记录
        preLookupHosts();
        refreshRecordsAsync();
        // The first run starts at once, rescores, and calls preLookupHosts, which the throttle
        // turns away because a pre-lookup was just accepted above.
        schedulePreLookup(0);

        //处理之前的记录
        saveCacheDate();
    }

    /**
     * 处理之前日期的连接记录
     */
    private void saveCacheDate() {
        QueryManager.clearExpiredConnectInfoAsync(getPreviousDate());
    }

    /**
     * 获取之前的记录
     */
    private void loadHostRecords(List<ConnectInfo> cachedRecords, String host) {
        List<ConnectInfo> records = recordsByHost.get(host);
        //初始化记录
        if (records == null) {
            // An empty list is created even when nothing is stored, so later lookups and writes
            // always find a list for the host.
            records = new CopyOnWriteArrayList<>();
            recordsByHost.put(host, records);
        }

        if (cachedRecords == null || cachedRecords.size() == 0) {
            return;
        }

        //加载该host 之前的日志
        for (int i = cachedRecords.size() - 1; i >= 0; i--) {
            ConnectInfo connectInfo = cachedRecords.get(i);
            if (StringUtils.equals(host, connectInfo.getHost())) {
                records.add(connectInfo);
            }
        }

        // Rescores every record of the host, including any added in memory before this load
        // finished.
        scoreAndSaveRecords(records);
    }

    /**
     * 添加需要处理的url黑名单，用于过滤
     */
    public void addBlacklistUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            urlBlacklist.add(url);
        }
    }

    public void addBlacklistUrls(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            urlBlacklist.addAll(urls);
        }
    }

    /**
     * 对ip 地址排序
     */
    @ActivityAnnotation
    public List<InetAddress> sortAddresses(String host, List<InetAddress> addressList) {
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);
        try {

            if (!initialized) {
                LogHelper.d(TAG, "sortInetAddressList error, call init first!");
                return addressList;
            }

            if (!isWhitelistedHost(host)) {
                LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                return addressList;
            }

            if (addressList == null || addressList.size() == 0) {
                return addressList;
            }

            // Makes sure the host has a list before updateRecord and sortByScore read it.
            if (!recordsByHost.containsKey(host)) {
                List<ConnectInfo> records = new CopyOnWriteArrayList<>();
                recordsByHost.put(host, records);
            }

            for (InetAddress address : addressList) {
                String ip = address.getHostAddress();

                // Each resolved IP gets a record for today, created or refreshed, so sortByScore
                // can find one for every address; a newly created record has no score set here.
                updateRecord(host, ip, MODE_LOOKUP);
            }

            List<InetAddress> result = sortByScore(addressList, recordsByHost.get(host));
            return result;

        } catch (Exception e) {
            // Any error returns the resolver's original order.
            LogHelper.w(TAG, "sortInetAddressList error:" + e);
        }
        return addressList;
    }


    @ActivityAnnotation
    public void recordConnectResult(String host, String ip, String url, boolean isSucc) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + ip + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
        try {

            if (!initialized) {
                LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
                return;
            }

            if (!isWhitelistedHost(host)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                return;
            }

            if (isBlacklistedUrl(url)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                return;
            }

            // The IP passed in is matched as a string against the IPs recorded from getHostAddress
            // during sorting.
            updateRecord(host, ip, isSucc ? MODE_SUCCESS : MODE_FAILURE);
        } catch (Exception e) {
            LogHelper.w(TAG, "recordIPConnectInfo error:" + e);
        }
    }


    private void addRecord(String host, String ip, int mode) {

        if (!recordsByHost.containsKey(host)) {
            List<ConnectInfo> records = new CopyOnWriteArrayList<>();
            recordsByHost.put(host, records);
        }

        ConnectInfo record = new ConnectInfo();

        long now = System.currentTimeMillis();

        record.setTime(now);
        record.setHost(host);
        record.setIp(ip);
        record.setDate(getCurrentDate());

        if (mode == MODE_SUCCESS) {
            // A new record starts its success or failure counter at 1; a lookup-only record sets
            // neither.
            record.setSuccessCount(1);
            record.setSuccessTime(now);
        } else if (mode == MODE_FAILURE) {
            record.setFailureCount(1);
            record.setFailureTime(now);
        }

        // The containsKey check above guarantees a list exists here.
        recordsByHost.get(host).add(record);

        QueryManager.insertConnectInfoAsync(record);
    }

    /**
     * 清除缓存
     */
    @ActivityAnnotation
    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        CacheDnsResolver.clearCache();
    }

    /**
     * 根据域名信息对地址信息排序
     */
    private List<InetAddress> sortByScore(List<InetAddress> addressList, List<ConnectInfo> records) {
        // With fewer than two addresses or no records, the original list is returned rather than a
        // copy.
        if (addressList == null || addressList.size() <= 1
                || records == null || records.size() == 0) {
            return addressList;
        }

        List<InetAddress> sortedAddressList = new ArrayList<>(addressList);

        // Sorts a copy, so the caller's list keeps its order.
        Collections.sort(sortedAddressList, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress address1, InetAddress address2) {
                if (address1 == null || address2 == null) {
                    return 0;
                }
                // Each comparison scans the list for both addresses, matching IP and today's date.
                ConnectInfo record1 = findRecord(records, address1.getHostAddress(), getCurrentDate());
                ConnectInfo record2 = findRecord(records, address2.getHostAddress(), getCurrentDate());
                if (record1 == null || record2 == null) {
                    return 0;
                }
                // Higher score first: with scores 80 and 60, the 80 address sorts ahead. Equal
                // scores give -1, and a missing record on either side gives 0.
                return record2.getScore() > record1.getScore() ? 1 : -1;
            }
        });
        return sortedAddressList;
    }

    @WorkerThread
    private ConnectInfo findRecord(List<ConnectInfo> records, String ip, String date) {
        if (records == null || records.size() == 0) {
            return null;
        }

        for (ConnectInfo record : records) {
            if (StringUtils.equals(ip, record.getIp()) && StringUtils.equals(date, record.getDate())) {
                return record;
            }
        }

        return null;
    }


    private void schedulePreLookup(long delay) {

        if (refreshTask == null) {
            refreshTask = new RecordFlushTask();
        }

        // The period is 60 * 2000 = 120000 ms, so the task starts every two minutes, twice
        // PRELOOKUP_INTERVAL_MS.
        scheduler.scheduleAtFixedRate(refreshTask, delay, 60 * 2000, TimeUnit.MILLISECONDS);
    }

    /**
     * ip地址定时记录
     */
    private class RecordFlushTask implements Runnable {
        /**
         * Rescores every host's records and then tries a pre-lookup.
         */
        @Override
        public void run() {
            if (recordsByHost == null) {
                return;
            }
            // The copy holds the same list objects, so after clear and putAll the map again points
            // to the lists that were just rescored.
            Map<String, List<ConnectInfo>> copiedCacheRecords = new HashMap<>(recordsByHost);
            for (Map.Entry<String, List<ConnectInfo>> item : recordsByHost.entrySet()) {
                String host = item.getKey();
                List<ConnectInfo> records = item.getValue();
                scoreAndSaveRecords(records);
            }
            // 重新设置ip数据
            recordsByHost.clear();
            recordsByHost.putAll(copiedCacheRecords);
            copiedCacheRecords.clear();

            // Runs two minutes apart, longer than the one-minute throttle, so this call normally
            // goes ahead.
            preLookupHosts();
        }
    }

    /**
     * 监听网络变化
     */
    private class NetworkChangeListener implements NetworkStateManager.NetworkStateListener {

        @Override
        @ActivityAnnotation
        public void onConnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onConnected");
            // Only a reconnection after a recorded disconnect triggers a pre-lookup, and the
            // one-minute throttle still applies.
            if (networkDisconnected) {
                networkDisconnected = false;
                preLookupHosts();
            }
        }

        @Override
        @ActivityAnnotation
        public void onDisconnected() {
            LogHelper.d(TAG + "$DnsNetworkChangeListener", "onDisconnected");
            networkDisconnected = true;
            // Drops CacheDnsResolver's cache on every disconnect, so lookups after reconnecting do
            // not reuse answers cached before.
            clearDnsCache();
        }
    }

}
