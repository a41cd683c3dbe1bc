/*
 * Singleton front door that forwards the SDK's analytics calls for login, purchase, share, web,
 * UI, network and game events to an IEventHandler built in init. Every forwarding method checks
 * that handler first, so calls made before init are silently dropped. It also keeps a play-time
 * timer on its own HandlerThread, driven by app foreground and background callbacks: a play-time
 * report fires when each three-minute period completes, and going to background saves the elapsed
 * part of the period so the next foreground resumes the countdown. Login and purchase calls also
 * open FlowTrack entries in FlowTrackManager and later finish and remove them under the names
 * "login" and "purchase".
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsEventListener;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.common.encrypt.Md5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.LoginFlowTrack;
import com.lanrato.riversdk.core.monitor.flow.PurchaseFlowTrack;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.SDKEventInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.RecordEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One shared instance serves the whole process; apart from mPlayId, its fields are plain fields
 * with no locking.
 */
public final class RiverDataMonitor implements IRiverDataMonitor {
    public static final String EVENTTYPE = "eventType";
    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";
    public static final String DATA_VERSION = "3.1";
    public static final boolean DRY_RUN = false;
    public static final String TAG = "RiverDataMonitor";
    /**
     * Message code for the play-time timer; TrackPlayTimeHandler reacts to no other code.
     */
    private static final int MSG_TRACK_PLAY_TIME = 0x37;
    /**
     * Upper bound on how many times trackNDollars repeats the dollar event for a single payment.
     */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;
    /**
     * trackUserActiveDays only forwards day counts from 1 up to this value.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;
    //三分钟时长
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000;
    /**
     * Application context, set in init and used for the DAO and remote-config calls.
     */
    private Context mContext;
    /**
     * Set only at the end of init, so a second init call returns early.
     */
    private boolean mInited;
    /**
     * Null until init; each track method tests it, so calls made before init do nothing.
     */
    private IEventHandler mTrackEventHandler;
    /**
     * Held in an AtomicReference because the foreground callback writes it while getPlayId may
     * read it from other threads; it stays null until the first foreground.
     */
    private AtomicReference<String> mPlayId = new AtomicReference<>();
    /**
     * Created in init on the looper of mTrackPlayTimeThread, so play-time reports run off the main
     * thread.
     */
    private Handler mTrackPlayTimeHandler;
    private HandlerThread mTrackPlayTimeThread;
    /**
     * Start of the current play-time period. onForeground backdates it by time already saved, so
     * onBackground measures the whole period.
     */
    private long mLastTrackPlayTime;//记录上次上报PlayTime事件的时间戳
    /**
     * Delay until the next play-time report; shorter than three minutes only for the first report
     * after a foreground.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;//下次发送上报事件的间隔
    /**
     * Checked in insertion order by trackNetWorkLoadTime; the first interceptor that accepts a URL
     * stops the event.
     */
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();//网络事件拦截器
    /**
     * Matched as substrings of the shown object's full class name, not as exact names.
     */
    private Set<String> mIgoreShowUINameSet = new HashSet<>();
    /**
     * Empty until setGameVersion is called.
     */
    private String mGameVersion = "";

    /**
     * 应用前后台切换监听
     * */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {

        // Starts a new play session and resumes the timer. Example: if 60000 ms of the period were
        // saved at the last background, mInterval becomes 120000 and mLastTrackPlayTime is now
        // minus 60000, so the report fires two minutes later and covers the earlier minute too.
        @Override
        public void onForeground(boolean isLaunch) {
            LogHelper.i(TAG, "onForeground isLaunch=" + isLaunch);
            // Each foreground gets a fresh play id, so ids separate sessions split by background
            // time.
            generatePlayId();

            // 获取当前周期已经过的时间
            long throughTimeInPeriod = EventDao.getInstance().getThroughTimeInPeroid(mContext);
            mInterval = TRACK_PLAY_TIME_INTERVAL - throughTimeInPeriod;
            mLastTrackPlayTime = System.currentTimeMillis() - throughTimeInPeriod;
            // Depends on mTrackPlayTimeHandler, which init creates.
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);

            //非进入游戏第一次触发app_foreground事件
            if(!isLaunch){
                // The first foreground at launch is not reported as app_foreground; only returns
                // from background are.
                trackEvent("custom_sdk_statistics", "app_foreground", new HashMap<String, Object>());
            }
        }

        @Override
        public void onBackground() {
            // 计算当前时间段经过的时间
            long currentPeriodThroughTime = System.currentTimeMillis() - mLastTrackPlayTime;
            // Time since the period started, including any time saved before the last foreground.
            LogHelper.i(TAG, "onBackground Current period through time=" + currentPeriodThroughTime / 1000 + "s");

            //清除消息
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
            //保存当前时间段的游玩时间
            EventDao.getInstance().saveThroughTimeInPeriod(mContext, currentPeriodThroughTime);

            trackEvent("custom_sdk_statistics", "app_background", new HashMap<String, Object>());
        }
    };

    /**
     * Builds the play id as the MD5 of the cached device id joined with the current millisecond
     * time. Java string concatenation turns a null device id into the text null, so the id still
     * differs with the timestamp.
     */
    private void generatePlayId() {
        String deviceId = SDKInformation.getInstance().getCachedOaid();

        long timestamp = System.currentTimeMillis();
        String uniqueString = deviceId + timestamp;

        mPlayId.set(Md5Util.md5(uniqueString));

        // Logs the AtomicReference itself, whose toString shows the current id.
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    /********************单例初始化相关********************/
    private static volatile RiverDataMonitor instance;

    private RiverDataMonitor() {
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * only one instance is created even with concurrent first calls.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    //初始化统计SDK
    private void initAnalytics(Context context){
        // Events go to the AppsFlyer and Firebase targets, and both listeners are notified of each
        // event. The SDK interceptor is set right after RiverUnionAnalytics is initialised.
        List<AnalyticsTarget> analyticsTargetList = new ArrayList<>();
        analyticsTargetList.add(AnalyticsProvider.APPSFLYER);
        analyticsTargetList.add(AnalyticsProvider.FIREBASE);

        List<AnalyticsEventListener> analyticsEventListeners = new ArrayList<>();
        analyticsEventListeners.add(new RecordEventListener(context));
        analyticsEventListeners.add(new FirebaseConditionEventListener());

        RiverUnionAnalytics.getInstance().init(context, analyticsEventListeners, analyticsTargetList);
        RiverUnionAnalytics.getInstance().setEventInterceptor(new SDKEventInterceptor());
    }

    /**
     * Does its work only once; later calls return at once. It must run before any track method has
     * an effect.
     */
    public void init(Context context) {
        if (mInited) {
            return;
        }

        // 使用ApplicationContext
        mContext = context.getApplicationContext();
        // 埋点插件初始化
        initAnalytics(context);
        mTrackEventHandler = new TrackEventHandler(mContext);

        // 初始化上次Track PlayTime事件的时间戳
        mLastTrackPlayTime = System.currentTimeMillis();
        //API 14及以上注册Activity生命周期回调
        if (Build.VERSION.SDK_INT >= 14) {
            // The application context of an Android app is its Application object, so this cast
            // holds.
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new RiverDataLifeCallback(mAppStatusListener));
            application.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
        }

        //初始化Handler
        mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
        // The thread must be started before getLooper, which waits for the looper to be ready and
        // returns null on a thread that was never started.
        mTrackPlayTimeThread.start();
        mTrackPlayTimeHandler = new TrackPlayTimeHandler(mTrackPlayTimeThread.getLooper());

        // 网页操作跟踪管理者初始化
        WebOperationsDao.getInstance().init(mContext);
        StageIdFinder.getInstance().init();

        mInited = true;
    }

    /**
     * 判断指定事件类型是否已经上报过
     * @param eventName 事件名字
     */
    @Override
    public boolean hasReportedEvent(String eventName) {
        // Returns false before init, as if nothing had been reported.
        if(mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }
    /**
     * 接收自定义事件的上报
     *
     * @param eventName 事件名字
     */
    @Override
    public void trackEvent(String eventName) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName);
        }
    }

    /**
     * 接收自定义事件的上报
     *
     * @param type 事件类型
     * @param name 事件名字
     */
    @Override
    public void trackEvent(String type, String name) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(type, name);
        }
    }

    /**
     * 接收自定义事件的上报
     *
     * @param name 事件名字
     * @param data 事件数据
     */
    @Override
    public void trackEvent(String name, Map<String, Object> data) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(name, data);
        }
    }

    /**
     * 接收自定义事件的上报
     *
     * @param type 事件类型
     * @param name 事件名字
     * @param data 事件数据
     */
    @Override
    public void trackEvent(String type, String name, Map<String, Object> data) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(type, name, data);
        }
    }

    /**
     * 上报游戏事件
     */
    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventType, eventName, eventValue);
        }
    }

    /**
     * 上报游玩时长
     */
    @Override
    public void trackPlayTime() {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    /**
     * 上报SDK注册事件
     */
    @Override
    public void trackSDKRegister(UserType userType) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(userType);
        }
    }

    /**
     * 注册失败
     *
     * @param result 注册失败结果
     */
    @Override
    public void trackRegisterFailed(int error, String result) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(error, result);
        }
    }

    /**
     * 登录失败
     *
     * @param result 登录失败结果
     */
    @Override
    @Deprecated
    public void trackLoginFailed(UserType userType, int error, String result) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, error, result);
        }
    }

    /**
     * 登录失败
     *
     * @param result 登录失败结果
     */
    @Override
    public void trackLoginFailed(UserType userType, String extra, int error, String result) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, extra, error, result);
        }
    }

    /**
     * 登录回调，结束登录流程
     *
     * @param result 登录结果
     */
    @Override
    @Deprecated
    public void trackLoginCallback(String result) {
        // Besides forwarding, finishes the login flow opened by trackCallLogin and removes it, so
        // a later login starts a fresh flow. Nothing is finished before init.
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(result);

            FlowTrack<Void> flowTrack = FlowTrackManager.getFlowTrack("login");
            if (flowTrack != null) {
                flowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }
    }

    /**
     * 登录回调，结束登录流程
     */
    @Override
    public void trackLoginCallback(Map<String, Object> callbackData) {
        if(mTrackEventHandler != null) {
            // Same flow closing as the string overload, with structured callback data.
            mTrackEventHandler.trackLoginCallback(callbackData);

            FlowTrack<Void> flowTrack = FlowTrackManager.getFlowTrack("login");
            if (flowTrack != null) {
                flowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }
    }

    /**
     * 调用登录，开始登录流程
     */
    @Override
    public void trackCallLogin(String loginType) {
        // Opens a new login flow and registers it before the call event is forwarded, so events in
        // between can attach to it. trackLoginCallback later looks it up under the name login.
        if(mTrackEventHandler != null) {
            FlowTrack<Void> flowTrack = new LoginFlowTrack();
            flowTrack.startFlow(null);
            FlowTrackManager.setFlowTrack(flowTrack);
            mTrackEventHandler.trackCallLogin(loginType);
        }
    }

    /**
     * 使用登录缓存
     */
    @Override
    public void trackUseLoginCache(String status, Map<String, Object> callbackData) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackUseLoginCache(status, callbackData);
        }
    }

    /**
     * 绑定登录方式 -- 调用渠道SDK绑定
     */
    @Override
    public void trackCallBind(String cppName) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(cppName);
        }
    }

    /**
     * 绑定登录方式 -- 回调
     */
    @Override
    public void trackBindCallback(String cppName) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(cppName);
        }
    }

    /**
     * 绑定登录方式 -- 回调
     */
    @Override
    public void trackBindCallback(Map<String,Object> callbackData) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(callbackData);
        }
    }

    /**
     * 网页加载失败
     */
    @Override
    public void trackWebLoadError(String requestUrl, String desc, int errorCode) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(requestUrl, desc, errorCode);
        }
    }

    /**
     * 上报用户活跃天数，只上报1到MAX_REPORT_ACTIVE_DAYS天
     */
    @Override
    public void trackUserActiveDays(int activeDays) {
        // Values outside 1 to 7 are dropped. Example: 0 or 8 days report nothing, while 7 is
        // forwarded.
        if(mTrackEventHandler != null && activeDays > 0 && activeDays <= MAX_REPORT_ACTIVE_DAYS) {
            mTrackEventHandler.trackUserActiveDays(activeDays);
        }
    }

    /**
     * 分享
     *
     * @param socialType 分享平台
     */
    @Override
    public void trackShare(SocialType socialType, String status) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, status);
        }
    }

    /**
     * 邀请
     */
    @Override
    public void trackInvite(SocialType socialType, String status) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType, status);
        }
    }

    /**
     * 用户中心
     */
    @Override
    public void trackUserCenter(String action) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(action);
        }
    }

    /**
     * 初始化结束
     */
    @Override
    public void trackInitEnd() {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackInitEnd();
        }
    }

    @Override
    public void trackPurchaseSuccess(PurchaseInfo purchase) {
        // A successful purchase finishes and removes the purchase flow opened by
        // trackCallPurchase.
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseSuccess(purchase);

            FlowTrack<Void> flowTrack = FlowTrackManager.getFlowTrack("purchase");
            if (flowTrack != null) {
                flowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    /**
     * 支付失败，结束支付流程
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchase, Map<String, Object> callbackData) {
        if(mTrackEventHandler != null) {
            // This failure overload also closes the purchase flow; the overloads taking a platform
            // below only forward the event and leave the flow open.
            mTrackEventHandler.trackPurchaseFailed(purchase, callbackData);

            FlowTrack<Void> flowTrack = FlowTrackManager.getFlowTrack("purchase");
            if (flowTrack != null) {
                flowTrack.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    /**
     * SDK内支付失败，反馈充值信息
     *
     * @param purchase  当前订单信息
     * @param errorCode 错误码errorCode
     * @param message   错误信息
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchase, PlatformInfo.Platform platform, int errorCode, String message) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchase, platform, errorCode, message);
        }
    }

    /**
     * SDK内支付失败，反馈充值信息
     *
     * @param purchase   当前订单信息
     * @param callbackData 反馈充值信息所需要的数据
     */
    @Override
    @Deprecated
    public void trackPurchaseFailed(PurchaseInfo purchase, PlatformInfo.Platform platform, Map<String, Object> callbackData) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchase, platform, callbackData);
        }
    }

    /**
     * 支付流程记录事件
     *
     * @param statusEvent 支付流程事件
     * @param purchase    支付中间数据
     */
    @Override
    public void trackPurchaseStatus(String statusEvent, Map<String, Object> purchase) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseStatus(statusEvent, purchase);
        }
    }

    /**
     * 登录流程记录事件
     *
     * @param statusEvent 登录流程事件
     * @param logInfo     登录中间数据
     */
    @Override
    public void trackLoginStatus(String statusEvent, Map<String, Object> logInfo) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginStatus(statusEvent, logInfo);
        }
    }

    //记录登录成功信息
    @Override
    public void trackLoginSuccess(Map<String, Object> logInfo){
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginSuccess(logInfo);
        }
    }

    /**
     * 上报控件点击事件
     *
     * @param view 被点击的view
     */
    @Override
    public void trackViewClick(Object obj, View view) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(obj, view);
        }
    }

    /**
     * 上报界面显示，类名包含忽略列表中名字的不上报
     *
     * @param view 当期显示的view或者Activity
     */
    @Override
    public void trackUIShow(Object view) {
        // Ignored when the class name contains any ignore entry. Example: the entry Splash hides
        // com.game.SplashActivity. A null view matches nothing and is forwarded.
        if(mTrackEventHandler != null) {
            boolean isIgnore = false;
            for (String ignoreName : mIgoreShowUINameSet) {
                if(view != null && view.getClass().getName().contains(ignoreName)) {
                    isIgnore = true;
                    break;
                }
            }

            if (!isIgnore) {
                mTrackEventHandler.trackUIShow(view);
            }
        }
    }

    @Override
    public void trackNDollars(final float dollars) {
        // Repeats the dollar event once per started block of the remote base amount. Example: 25.5
        // dollars with base "10" gives 2.55, rounded up to 3 reports, each carrying the full 25.5.
        // A base of 1 with 250 dollars is capped at 100.
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if(mTrackEventHandler != null) {
            // Remote config is read each time, so changes to base or isWork apply to the next
            // payment.
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            if (conditionEvent == null || dollars <= 0) {
                return;
            }

            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            // Only the value "1" turns the feature on; a missing dollar event or any other value
            // reports nothing.
            if (dollarEvent != null && "1".equals(dollarEvent.getIsWork())) {
                try {
                    // 按基数计算上报次数，最多上报MAX_REPORT_DOLLAR_EVENT_TIMES次
                    float base = Integer.valueOf(dollarEvent.getBase());
                    int times = (int) Math.ceil(dollars * 1f / base);

                    LogHelper.i(TAG, "一元事件需要上报的次数为" + times + "次");
                    final int exeTimes = Math.min(times, MAX_REPORT_DOLLAR_EVENT_TIMES);

                    // The repeated calls run on the shared task executor, keeping a loop of up to
                    // 100 reports off the caller's thread.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < exeTimes; i++) {
                                mTrackEventHandler.trackNDollars(dollars);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> data) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(data);
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> data) {
        // Null data is dropped. Data without a url skips the interceptors and is always forwarded.
        if(mTrackEventHandler != null && data != null) {
            String url = (String) data.get("url");
            if (url != null) {
                // 有一个拦截，则不会再继续处理了
                for (TrackNetworkInterceptor networkInterceptor : mTrackNetworkInterceptors) {
                    if (networkInterceptor.intercept(url)) {
                        return;
                    }
                }
            }

            mTrackEventHandler.trackNetWorkLoadTime(data);
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackNetErrorEvent(String category, String action, String req, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(category, action, req, errorMsg);
        }
    }

    @Override
    public void trackSDKInit() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchase) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchase);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchase) {
        if (mTrackEventHandler != null) {
            // Opens a purchase flow seeded with the order before forwarding; success and the
            // callback-data failure later finish it.
            FlowTrack<PurchaseInfo> flowTrack = new PurchaseFlowTrack();
            flowTrack.startFlow(purchase);
            FlowTrackManager.setFlowTrack(flowTrack);

            mTrackEventHandler.trackCallPurchase(purchase);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchase, String cppName) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchase, cppName);
        }
    }

    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            // Null interceptors are ignored; there is no way to remove one once added.
            mTrackNetworkInterceptors.add(interceptor);
        }
    }

    @Override
    public void addIgoreUIShowList(Set<String> ignoreUIShowSet) {
        if (ignoreUIShowSet != null) {
            // Entries are merged into the existing set, so each call adds to the ignore list and
            // never replaces it.
            mIgoreShowUINameSet.addAll(ignoreUIShowSet);
        }
    }

    @Override
    public String getPlayId() {
        // Null until the first foreground callback has created an id.
        return mPlayId.get();
    }

    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public void setGameVersion(String gameVersion) {
        LogHelper.i(TAG, "gameVersion=" + gameVersion);
        // Stored as given; getGameVersion returns it unchanged.
        mGameVersion = gameVersion;
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int errorCode, String message) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, errorCode, message);
        }
    }

    /**
     * Runs on mTrackPlayTimeThread. Each timer message reports play time and schedules the next
     * one, so the loop runs until onBackground removes the pending message.
     */
    private class TrackPlayTimeHandler extends Handler {

        public TrackPlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (MSG_TRACK_PLAY_TIME == msg.what) {
                LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                // trackPlayTime
                trackPlayTime();

                // Marks the start of the new period that onBackground will measure from.
                mLastTrackPlayTime = System.currentTimeMillis();
                // 更新为标准时间间隔
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                // 开启下一轮
                sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            }
        }
    }
}
