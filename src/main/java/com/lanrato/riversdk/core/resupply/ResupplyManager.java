/*
 * Keeps a queue of resupply tasks that re-deliver store purchases whose orders are not finished,
 * backed by two in-memory caches and a ResupplyDao database. Purchases sit in purchaseDataCache
 * keyed by store order id, orders in orderCache keyed by transId, and a purchase's developer
 * payload is the transId linking the two. init loads both caches on a background thread, rebuilds
 * a task for every cached purchase, trims stored orders and starts dispatching; most public
 * methods hand a *Sync worker method to TaskExecutor. dispatchNextTask and redeliverTask drain
 * tasks one at a time: they update order status from each result, delete records once an order is
 * delivered and consumed, re-queue retryable failures and report to an optional callback on the UI
 * thread.
 */
package com.lanrato.riversdk.core.resupply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.resupply.dao.PurchaseDao;
import com.lanrato.riversdk.core.resupply.callback.ContactServiceCallback;
import com.lanrato.riversdk.core.resupply.callback.DialogListener;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.core.resupply.task.ActivityResupplyTask;
import com.lanrato.riversdk.core.resupply.task.ResupplyTask;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply2.ResupplyDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

import sdk.aop.trace.method.annotation.ActivityAnnotation;

/**
 * 成单插件
 */
public class ResupplyManager {


    private static final String TAG = "ResupplyPlugin";
    /**
     * 单例引用
     */
    private static volatile ResupplyManager instance;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the class lock
     * mean only one instance is created, even when several threads call this before it is set.
     */
    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Held only while trimOrderCache runs, so at most one thread trims the cache at a time;
     * ordinary puts into orderCache do not take it.
     */
    private final Object lock = new Object();

    /**
     * 加载订单的上限
     */
    private static final int QUERY_LIMIT = 15;
    /**
     * 支持的订单状态最高位
     */
    private static final int MAX_ORDER_STATUS = 2;

    /**
     * 缓存池容量
     */
    private static final int MAX_ORDER_CACHE = 20;

    /**
     * 每次删除订单的批量大小
     */
    private static final int CLEAN_BATCH_SIZE = 10;


    /**
     * 双向队列
     */
    private final Deque<ResupplyTask> taskQueue = new LinkedBlockingDeque<ResupplyTask>();
    /**
     * 正在执行的task
     */
    private final Queue<ResupplyTask> runningTasks = new ConcurrentLinkedQueue<ResupplyTask>();


    /**
     * Orders keyed by transId, the value a purchase stores as its developer payload. It starts
     * from up to QUERY_LIMIT rows loaded in init and grows on lookups and saves. Once it reaches
     * MAX_ORDER_CACHE, trimOrderCache evicts entries whose status is -1.
     */
    private final Map<String, OrderInfo> orderCache = new ConcurrentHashMap<String, OrderInfo>(32);
    /**
     * Store purchases keyed by store order id. Unlike orderCache it is loaded in full at init and
     * has no size cap. Entries leave only through removeStorePurchaseDataSync, and
     * recoverPendingTasks tries to build a task for every key here.
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<String, StorePurchaseData>();

    /**
     * Null until init runs, so init must be called before any method that reaches the database.
     */
    private ResupplyDao database;


    /**
     * 初始化插件
     *
     */
    public void init(final Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // Created on the caller's thread before the background job is submitted, so the job below
        // sees a non-null database.
        database = new ResupplyDao(context);
        //启动异步任务
        TaskExecutor.getInstance().executeInBackground(new Runnable() {

            @Override
            public void run() {
                // Purchases load first and in full. The following order load is capped at
                // QUERY_LIMIT rows, and orders outside that set are fetched from the database on
                // demand by getOrderInfoByTransId.
                loadPurchaseDataFromDb();
                loadOrderInfoFromDb();
                //回补丢失的任务
                recoverPendingTasks();
                //清理老旧的订单
                trimStoredOrders();
                // Starts draining the queue that recoverPendingTasks filled. redeliverTask calls
                // this again after each task, so it keeps going until the queue is empty.
                dispatchNextTask();
            }
        });

    }

    /**
     * A payload counts as valid when PurchaseUtils.isAsyncId accepts it. redeliverTask uses this
     * to choose purchase mode "2" when the order carries no mode.
     */
    private boolean isPayloadValid(String payload) {
        return PurchaseUtils.isAsyncId(payload);
    }

    @WorkerThread
    private void loadPurchaseDataFromDb() {
        // Copies every stored purchase into purchaseDataCache keyed by store order id; a later row
        // with the same id overwrites an earlier one.
        if (database != null) {
            List<StorePurchaseData> storePurchaseDataList = database.getAllStorePurchaseData();
            if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
                return;
            }
            for (StorePurchaseData sp : storePurchaseDataList) {
                purchaseDataCache.put(sp.getOrderId(), sp);
            }
        }
    }

    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    @WorkerThread
    private void loadOrderInfoFromDb() {
        if (database != null) {
            // Only QUERY_LIMIT (15) orders are preloaded, and which 15 depends on the DAO's query.
            List<OrderInfo> cachedOrders = database.getOrderInfos(QUERY_LIMIT);
            if (cachedOrders == null || cachedOrders.size() == 0) {
                return;
            }
            for (OrderInfo orderInfo : cachedOrders) {
                orderCache.put(orderInfo.getTransId(), orderInfo);
            }
        }
    }

    /**
     * Fills in a missing developer payload. It returns false for null input or when a payload is
     * already present. Otherwise it returns true whenever fixMissingDevPayload returned an order,
     * but the payload is written only if that order passes isOrderInfoValid.
     */
    @ActivityAnnotation
    public boolean setDeveloperPayload2(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return false;
        }
        if (StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }
        OrderInfo info = fixMissingDevPayload(storePurchaseData);

        if (info == null) {
            return false;
        }

        return true;
    }

    /**
     * Maps a purchase-mode string to its business handler through PurchaseBusinessFactory. Despite
     * the parameter name, redeliverTask passes a purchase mode here.
     */
    public OrderFactory getPurchaseByTransId(String transId) {
        return PurchaseBusinessFactory.getBusiness(transId);
    }


    /**
     * Asks the user to confirm a manual resupply. A null purchase is reported as a cancel. Confirm
     * queues a front-of-queue task through addResupplyTask, cancel does nothing, and a dialog
     * error reports its message as a failure.
     */
    @ActivityAnnotation
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        if(storePurchaseData == null){
            if(contactServiceAction != null){
                contactServiceAction.onResupplyCancel();
            }
            return;
        }
        ResupplyDialogs.showResupplyDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the payload into the cached purchase, if one exists, and always into the database,
     * keeping both copies in step.
     */
    public void updateDeveloperPayload(String orderId, String developerPayload) {
        if (purchaseDataCache.get(orderId) != null) {
            purchaseDataCache.get(orderId).setDeveloperPayload(developerPayload);
        }
        PurchaseDao.updateDeveloperPayload(database, orderId, developerPayload);
    }


    /**
     * 恢复忘传、丢失的配送请求
     */
    private void recoverPendingTasks() {
        // Deleting delivered-and-consumed records first stops addDeliverTask below from rebuilding
        // tasks for them.
        consumeCompletedOrders();
        if (purchaseDataCache.size() > 0) {
            // A task is attempted for every cached purchase; addDeliverTask itself skips those
            // already queued or already delivered.
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
                StorePurchaseData pd = entry.getValue();
                addDeliverTask(pd);
            }
        }

    }

    /**
     * 本地保存的全部订单（限购检查用）
     */
    @WorkerThread
    public List<OrderInfo> getOrderHistory() {
        // Passes -1 to read every stored order, unlike the QUERY_LIMIT preload; with no database
        // an empty list is returned.
        return database == null ? new ArrayList<OrderInfo>() : database.getOrderInfos(-1);
    }

    /**
     * 获取未完成的订单，并将对应的购买数据重新加入任务
     *
     * @return 未完成的订单
     */
    @WorkerThread
    public List<OrderInfo> getPendingOrders() {
        List<OrderInfo> pendingOrders = new ArrayList<OrderInfo>();
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<StorePurchaseData>();
        if (purchaseDataCache.size() == 0) {
            return pendingOrders;
        }
        // Only orders already in orderCache are considered, not the database. An order is pending
        // when its status is below 1, for example 0 or -1, and each match contributes both the
        // order and its purchase.
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData pd = entry.getValue();
            String payload = pd.getDeveloperPayload();
            OrderInfo orderInfo = payload == null ? null : orderCache.get(payload);
            if (orderInfo != null) {
                if (orderInfo.getStatus() < 1) {
                    storePurchaseDataList.add(pd);
                    pendingOrders.add(orderInfo);
                }
            }
        }
        // Every listed purchase is already in purchaseDataCache, so addTaskBatch saves none of
        // them. Its effect is that recoverPendingTasks rebuilds tasks for all cached purchases and
        // then dispatch runs.
        if (storePurchaseDataList.size() > 0) {
            addDispatchedTaskBatch(storePurchaseDataList);
        }
        return pendingOrders;
    }

    /**
     * 清理已完成的订单
     */
    private void consumeCompletedOrders() {
        if (purchaseDataCache.size() == 0) {
            return;
        }
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent and do not throw ConcurrentModificationException.
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData pd = entry.getValue();

            String payload = pd.getDeveloperPayload();
            // Loads the order from the database into orderCache when it is not cached. A null or
            // empty payload yields null, and the purchase is then kept.
            OrderInfo orderInfo = getOrderInfoByTransId(payload);
            if (orderInfo != null) {
                // A record is removed only when the order's status is 1 or more and the purchase
                // is consumed; either condition alone keeps it.
                if (orderInfo.getStatus() >= 1 && pd.getConsumeStatus() == 1) {
                    removeOrderAndDataSync(payload, entry.getKey());
                }
            }
        }
    }

    /**
     * 清理订单
     */
    private void trimStoredOrders() {
        // Uses the same -1 argument as getOrderHistory. With a count of 27, 27 - 20 = 7 orders are
        // handed to deleteOrderInfos, bringing the count down to MAX_ORDER_CACHE; which 7 is up to
        // the DAO.
        final int orderCount = (int) database.getOrdersCountByStatus(-1);
        if (orderCount > MAX_ORDER_CACHE) {
            database.deleteOrderInfos(-1, orderCount - MAX_ORDER_CACHE);
        }
    }

    /**
     * 更新客户端订单状态
     *
     * @param transId    用户透传字段
     * @param serverResult 订单状态
     */
    @ActivityAnnotation
    public void updateOrderStatus(final String transId, final int serverResult) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + serverResult);
        // Runs updateOrderStatusSync on the background executor, so the cache and database update
        // happens off the caller's thread; out-of-range statuses are dropped there.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, serverResult);
            }
        });
    }


    /**
     * 保存订单，包含判断逻辑
     *
     * @param orderInfo 订单信息
     */
    @ActivityAnnotation
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                // A null order is dropped on the worker thread rather than before submitting.
                if(orderInfo == null){
                    return;
                }
                // The database, not orderCache, decides between insert and update, so an order
                // evicted from memory is still updated rather than inserted again.
                OrderInfo info = PurchaseDao.queryOrderInfo(database, orderInfo.getTransId());
                if (info == null) {
                    // New orders go through saveOrderInfoSync, which stores them only if
                    // isPlatformReady holds.
                    saveOrderInfoSync(orderInfo);
                } else {
                    // Product details are copied only to upgrade a stored order that lacks valid
                    // details with incoming valid ones; details already valid are not overwritten.
                    if (!isOrderVerified(info)) {
                        if (isOrderVerified(orderInfo)) {
                            PurchaseDao.updateProductDetails(database, orderInfo.getTransId(), orderInfo.getProductId(), orderInfo.getProductDetails().getPriceMicros(), orderInfo.getProductDetails().getCurrencyCode());

                        }
                    }
                    // The status is written for every existing order, whether or not its details
                    // changed.
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getStatus());
                }
            }
        });

    }



    /**
     * Requires non-null product details whose isVaild check passes.
     */
    private boolean isOrderVerified(OrderInfo order) {
        return order.getProductDetails() != null && order.getProductDetails().isVaild();
    }

    @WorkerThread
    @ActivityAnnotation
    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + transId + " status=" + status);
        // An empty transId, or a status outside -1..MAX_ORDER_STATUS (2), leaves both cache and
        // database unchanged; for example -100 from handleResupplyResult is rejected here.
        if (StringUtils.isEmpty(transId)) {
            return;
        }
        //状态非法
        if (status < -1 || status > MAX_ORDER_STATUS) {
            return;
        }
        // The cached order is updated in place, and the database row is written whether or not the
        // order was cached.
        if (orderCache.get(transId) != null) {
            orderCache.get(transId).setStatus(status);
        }
        PurchaseDao.updateOrderStatus(database, transId, status);
    }

    /**
     * 更新商品信息
     *
     * @param transId     用户透传字段
     * @param productId   商品id
     * @param localMoney  本地价格
     * @param localCurrency 货币类型
     */
    @ActivityAnnotation
    public void updateProductDetailsAsync(final String transId, final String productId, final String localMoney, final String localCurrency) {
        LogHelper.d(TAG, "updateProductDetetailsAsync transId=" + transId + " productId=" + productId + " localMoney=" + localMoney + " localCurrency=" + localCurrency);
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Writes product details straight to the database without touching any cached
                // OrderInfo.
                PurchaseDao.updateProductDetails(database, transId, productId, localMoney, localCurrency);
            }
        });
    }

    @ActivityAnnotation
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);
        if (StringUtils.isEmpty(transId)) {
            return null;
        }
        // Looks in the cache first, then the database. A database hit is cached only if it passes
        // isOrderInfoValid, and a miss returns null.
        if (orderCache.get(transId) != null) {
            return orderCache.get(transId);
        }
        //从数据库缓存读取
        OrderInfo orderInfo = PurchaseDao.queryOrderInfo(database, transId);
        putOrderInfoInMemory(orderInfo);
        return orderInfo;
    }

    @ActivityAnnotation
    public void removeOrderInfo(final String transId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + transId);
        // Removes the order from cache and database on the background executor; the linked
        // purchase record is left in place.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(transId);
            }
        });
    }

    @ActivityAnnotation
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        // Inserts the purchase if it is not cached; otherwise only its consume status is updated.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }


    @ActivityAnnotation
    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        // A null or empty list returns at once without scheduling work. In the worker, purchases
        // missing from purchaseDataCache are skipped.
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });

    }

    @ActivityAnnotation
    public void removeOrderAndPurData(final String sdkOrderId, final String googleOrderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + sdkOrderId + " gpOrderId=" + googleOrderId);
        // Deletes the order by sdk order id and the purchase by store order id; each half is
        // skipped on its own when its id is empty.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(sdkOrderId, googleOrderId);
            }
        });
    }

    @ActivityAnnotation
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        //提交到异步线程
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                // A purchase already cached is treated as known and ignored, so adding the same
                // store order twice queues nothing new.
                if (purchaseDataCache.containsKey(storePurchaseData.getOrderId())) {
                    return;
                }
                // Saving first puts the purchase into purchaseDataCache, where recoverPendingTasks
                // picks it up along with every other cached purchase.
                saveStorePurchaseDataSync(storePurchaseData);
                recoverPendingTasks();
                dispatchNextTask();

            }
        });
    }


    @ActivityAnnotation
    public void handleEnterServer(Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // The dialog appears only when tasks are waiting. On confirm, dispatch runs through
        // TaskExecutor.execute rather than executeInBackground.
        if (isTaskQueueEmpty()) {
            return;
        }
        ResupplyDialogs.showEnterServerDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                dispatchTaskAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @WorkerThread
    @ActivityAnnotation
    private void saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        // Orders that are null or fail isPlatformReady are neither cached nor stored.
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        putOrderInfoInMemory(orderInfo);
        //记入SQL
        PurchaseDao.saveOrderInfo(database, orderInfo);
    }

    private boolean isOrderInfoValid(OrderInfo info) {
        // Gates caching and saving of orders. addDeliverTask also uses it to decide whether a
        // placeholder order has to be built.
        return info != null && info.isPlatformReady();
    }

    @ActivityAnnotation
    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    @ActivityAnnotation
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo)) {
            return;
        }
        //清理
        if (orderCache.size() == MAX_ORDER_CACHE) {
            synchronized (lock) {
                trimOrderCache();
            }
        }
        orderCache.put(orderInfo.getTransId(), orderInfo);
    }

    /**
     * 清理订单缓存
     */
    private void trimOrderCache() {
        // Works on a snapshot of the values sorted by OrderInfo's own ordering and walks it from
        // the end. It removes up to CLEAN_BATCH_SIZE (10) entries whose status is -1 and keeps
        // every other status. With 20 cached orders of which 4 have status -1, only those 4 go.
        List<OrderInfo> cacheList = new ArrayList<OrderInfo>();
        cacheList.addAll(orderCache.values());
        Collections.sort(cacheList);
        int cleanCount = 0;
        for (int i = cacheList.size() - 1; i >= 0 && cleanCount != CLEAN_BATCH_SIZE; i--) {
            OrderInfo orderInfo = cacheList.get(i);
            if (orderInfo.getStatus() == -1) {
                orderCache.remove(orderInfo.getTransId());
                cleanCount++;
            }
        }
    }

    /**
     * 重试未成功的补单任务
     */
    public void retryPendingTasksAsync() {
        // getPendingOrders is called only for its side effect of re-queuing and dispatching; the
        // list it returns is discarded.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                getPendingOrders();
            }
        });
    }

    /**
     * 批量添加任务并立即分发
     */
    public void addDispatchedTaskBatch(final List<StorePurchaseData> storePurchaseDataList) {
        // Shorthand for addTaskBatch with dispatch set to true.
        addTaskBatch(storePurchaseDataList, true);
    }

    @ActivityAnnotation
    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        //提交到异步线程
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Walks the list from last to first and saves each purchase not already cached;
                // purchases already cached are skipped, not updated.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData pd = storePurchaseDataList.get(i);
                    if (purchaseDataCache.containsKey(pd.getOrderId())) {
                        continue;
                    }
                    saveStorePurchaseDataSync(pd);
                }
                // Tasks are rebuilt for all cached purchases, not just this batch. With dispatch
                // false they wait in the queue until something else dispatches.
                recoverPendingTasks();
                if (dispatch) {
                    dispatchNextTask();
                }
            }
        });

    }

    @ActivityAnnotation
    public void updateSDKOrderIdAsync(final String transId, final String sdkOrderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + sdkOrderId);
        //提交到异步线程
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Goes straight to the database; no cached OrderInfo is touched.
                PurchaseDao.updateSdkOrderId(database, transId, sdkOrderId);
            }
        });
    }



    @WorkerThread
    @ActivityAnnotation
    private void updateConsumeStatusSync(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        // An empty id changes nothing. Otherwise the cached purchase, if present, and the database
        // row both get the new consume status.
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setConsumeStatus(consumeStatus);

        }
        PurchaseDao.updateConsumeStatus(database, gpOrderId, consumeStatus);
    }

    @ActivityAnnotation
    private void removeOrderAndDataSync(String sdkOrderId, String googleOrderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + sdkOrderId + " gpOrderId=" + googleOrderId);
        // Each removal checks its own id, so an empty payload still lets the purchase record be
        // deleted, and the reverse.
        removeOrderInfoSync(sdkOrderId);
        removeStorePurchaseDataSync(googleOrderId);
    }

    @ActivityAnnotation
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        orderCache.remove(sdkOrderId);
        PurchaseDao.removeOrderInfo(database, sdkOrderId);
    }

    @ActivityAnnotation
    private void removeStorePurchaseDataSync(String googleOrderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + googleOrderId);
        if (StringUtils.isEmpty(googleOrderId)) {
            return;
        }
        purchaseDataCache.remove(googleOrderId);
        PurchaseDao.removeStorePurchaseData(database, googleOrderId);
    }

    @WorkerThread
    @ActivityAnnotation
    private void updateConsumeStatusSync(StorePurchaseData pd) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + pd);
        if (pd == null || StringUtils.isEmpty(pd.getOrderId())) {
            return;
        }
        // Uncached purchases are saved whole, to cache and database; cached ones only get their
        // consume status updated.
        if (purchaseDataCache.get(pd.getOrderId()) == null) {
            saveStorePurchaseDataSync(pd);
        } else {
            updateConsumeStatusSync(pd.getOrderId(), pd.getConsumeStatus());
        }
    }

    private void dispatchTaskAsync() {
        // Used only by the enter-server dialog; from there, dispatch continues through the queue
        // on that executor thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchNextTask();
            }
        });
    }

    /**
     * 分发下一个成单请求
     */
    @WorkerThread
    @ActivityAnnotation
    private void dispatchNextTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + taskQueue.size());
        // Takes from the head, so tasks pushed with offerFirst by addResupplyTask run before those
        // appended by addDeliverTask or by retries.
        ResupplyTask task = taskQueue.pollFirst();
        if (task == null) {
            return;
        }
        // Relies on ResupplyTask's equality. A task equal to one still running is dropped from the
        // queue, and this call stops without dispatching further.
        if (runningTasks.contains(task)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.toJson(task));
            return;
        }
        redeliverTask(task);
    }

    @ActivityAnnotation
    private void redeliverTask(final ResupplyTask task) {
        LogHelper.d(TAG, "reDeliver task=" + task);
        // The purchase mode comes from the task's order. If that is empty and the payload passes
        // isPayloadValid, mode "2" is used; the mode selects the handler passed to task.resupply.
        String purchaseMode = "";
        if (task != null && task.getResupplyInfo() != null && task.getResupplyInfo().getOrderInfo() != null) {
            purchaseMode = task.getResupplyInfo().getOrderInfo().getPurchaseMode();
        }
        if (StringUtils.isEmpty(purchaseMode) && isPayloadValid(task.getResupplyInfo().getStorePurchaseData().getDeveloperPayload())) {
            purchaseMode = "2";
        }

        // The task is marked running only around the synchronous resupply call, so
        // dispatchNextTask can recognise it while it executes.
        runningTasks.add(task);

        // Blocks this worker thread until the handler returns a result.
        final ResupplyResult result = task.resupply(getPurchaseByTransId(purchaseMode));

        runningTasks.remove(task);
        if(result.isSuccess()){
            //处理成功
            handleResupplyResult(result, task.getResupplyInfo());
        } else {
            //失败，如果支持重试且重试次数少于2次，重新加入队列
            if (task.canRetry() && task.getRetryCount() < 2) {
                // Goes back to the tail only when canRetry holds and getRetryCount is 0 or 1.
                // Because dispatch recurses below, it can be retried in the same drain, after the
                // tasks ahead of it.
                taskQueue.offerLast(task);
            }
        }

        //处理完成，当前任务回调
        if (task.getCallback() != null) {
            // The callback gets the result's data or error message on the UI thread, while this
            // thread moves on to the next task.
            final ResupplyCallback resupplyAction = task.getCallback();
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess()) {
                        resupplyAction.onResupplySuccess(result.getData());
                    } else {
                        resupplyAction.onResupplyFailure(result.getErrorMessage());
                    }
                }
            });
        }

        //如果有下个任务，投递下个任务
        dispatchNextTask();
    }

    @ActivityAnnotation
    private void handleResupplyResult(ResupplyResult serverResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        // Nothing is recorded when the task has no purchase.
        if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null) {
            return;
        }
        //修改状态
        updateOrderStatusFromResult(serverResult, resupplyInfo.getOrderInfo());
        // -100 marks a task without an OrderInfo. It lies outside the accepted -1..2 range, so
        // updateOrderStatusSync rejects any write of it.
        int statusResult = -100;
        if (resupplyInfo.getOrderInfo() != null) {
            statusResult = resupplyInfo.getOrderInfo().getStatus();
        }
        StorePurchaseData purchaseData = resupplyInfo.getStorePurchaseData();
        // Example: a consumed purchase with result code 1 sets status 1 and deletes both order and
        // purchase. Result code 10001 sets status 0 and only writes that status. A consumed
        // purchase with no order (-100) is deleted, and an unconsumed one only gets a status
        // write.
        if (purchaseData.getConsumeStatus() == 1) {
            //删除记录
            if (statusResult >= 1 || statusResult == -100) {
                removeOrderAndDataSync(purchaseData.getDeveloperPayload(), purchaseData.getOrderId());
            } else {
                //更新状态
                updateOrderStatusSync(purchaseData.getDeveloperPayload(), statusResult);
            }
        } else {
            //更新状态
            updateOrderStatusSync(purchaseData.getDeveloperPayload(), statusResult);
        }

    }

    private void updateOrderStatusFromResult(ResupplyResult serverResult, OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        // Result codes set the order's status in place: 1 gives 1, 10001 gives 0, 20060 gives 2,
        // and any other code gives -1, which trimOrderCache may later evict.
        int code = serverResult.getCode();
        switch (code) {
            case 1:
                orderInfo.setStatus(1);
                break;
            case 10001:
                orderInfo.setStatus(0);
                break;
            case 20060:
                orderInfo.setStatus(2);
                break;
            default:
                orderInfo.setStatus(-1);
                break;
        }

    }

    @ActivityAnnotation
    private void addDeliverTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }
        // payload is the transId that links the purchase to its order; gpOrderId is the store
        // order id used as the purchase key.
        String payload = storePurchaseData.getDeveloperPayload();
        String gpOrderId = storePurchaseData.getOrderId();
        OrderInfo orderInfo;
        // With a payload, the order is looked up in the cache and then the database. Without one,
        // fixMissingDevPayload tries to find it by product and time and may fill the payload in.
        if (StringUtils.isNotEmpty(payload)) {
            orderInfo = getOrderInfoByTransId(payload);
        } else {
            orderInfo = fixMissingDevPayload(storePurchaseData);
            payload = storePurchaseData.getDeveloperPayload();
        }
        // When no usable order exists but a payload does, a placeholder OrderInfo is built from
        // the purchase's transId, timestamp and platform. It is cached and saved only if
        // isPlatformReady accepts it.
        if (!isOrderInfoValid(orderInfo) && StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            //如果订单信息未找到，并且开发者透传字段有值
            orderInfo = new OrderInfo();
            orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
            orderInfo.setTimestamp(storePurchaseData.getTimestamp());
            orderInfo.setPlatform(storePurchaseData.getPlatform());
            saveOrderInfoSync(orderInfo);
        }
        ResupplyInfo resupplyInfo = new ResupplyInfo(orderInfo, storePurchaseData);
        // The task is keyed by the store order id.
        ResupplyTask resupplyTask = new ResupplyTask(storePurchaseData.getOrderId(), resupplyInfo);
        LogHelper.e(TAG, "DeliverTask:" + StringUtils.toJson(resupplyTask));
        //如果队列已经存在这个任务，跳过
        if (taskQueue.contains(resupplyTask)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }
        // Orders with status 1 or more are not queued. If the purchase is also consumed, both
        // records are deleted, the same rule consumeCompletedOrders applies.
        if( orderInfo != null && orderInfo.getStatus() >= 1){
            LogHelper.e(TAG, "order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.toJson(resupplyTask.getResupplyInfo()));
            if (storePurchaseData.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(payload, gpOrderId);
            }
            return;
        }
        // Makes sure the purchase row exists, or syncs a payload found by fixMissingDevPayload
        // into it, before queuing.
        if (PurchaseDao.queryStorePurchaseData(database, gpOrderId) == null) {
            PurchaseDao.saveStorePurchaseData(database, storePurchaseData);
        } else {
            if (StringUtils.isNotEmpty(payload)) {
                updateDeveloperPayload(gpOrderId, payload);
            }
        }
        //加入配送队列
        taskQueue.offer(resupplyTask);
    }

    /**
     * 建议调用前判断下developerPayload是否为空
     */
    @ActivityAnnotation
    private OrderInfo fixMissingDevPayload(StorePurchaseData pd) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + pd);
        OrderInfo orderInfo = null;
        // Does nothing and returns null when a payload is already present.
        if (StringUtils.isEmpty(pd.getDeveloperPayload())) {
            //时间戳为空时使用购买时间
            String productId = pd.getProductId();
            // The stored order is matched on product id plus timestamp, falling back to purchase
            // time when the timestamp is empty.
            String timestamp = pd.getTimestamp();
            if (StringUtils.isEmpty(timestamp)) {
                timestamp = pd.getPurchaseTime();
            }
            //开发者透传ID为空，从数据库读取订单信息
            orderInfo = PurchaseDao.findOrderInfo(database, productId, timestamp);
            // Only a valid order is linked: its transId becomes the purchase's payload and the
            // order is cached. An invalid non-null order is still returned but links nothing.
            if (isOrderInfoValid(orderInfo)) {
                pd.setDeveloperPayload(orderInfo.getTransId());
                //put info into cache
                putOrderInfoInMemory(orderInfo);

                // containsValue scans the whole map by equality; when the purchase is cached, the
                // entry under its store order id also gets the payload.
                if (purchaseDataCache.containsValue(pd)) {
                    purchaseDataCache.get(pd.getOrderId()).setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }
        return orderInfo;
    }


    @WorkerThread
    @ActivityAnnotation
    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        // Purchases without a store order id are skipped, since that id is both the cache key and
        // the database key.
        if (storePurchaseData != null && !StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            purchaseDataCache.put(storePurchaseData.getOrderId(), storePurchaseData);
            PurchaseDao.saveStorePurchaseData(database, storePurchaseData);
        }
    }


    @ActivityAnnotation
    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    @WorkerThread
    @ActivityAnnotation
    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        // Only cached purchases are updated; others are ignored rather than inserted, unlike
        // updateConsumeStatusSync(StorePurchaseData).
        for (StorePurchaseData pd : storePurchaseDataList) {
            if (purchaseDataCache.get(pd.getOrderId()) != null) {
                updateConsumeStatusSync(pd.getOrderId(), pd.getConsumeStatus());
            }
        }
    }

    @ActivityAnnotation
    private void showRemindDialog(Activity activity, final String errorInfo, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + errorInfo + " contactServiceAction=" + contactServiceAction);
        // Confirm contacts service and cancel reports a cancel. A dialog error reports the
        // original resupply error rather than the dialog's exception.
        ResupplyDialogs.showRemindDialog(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(errorInfo);
                }
            }
        });
    }

    /**
     * Bridges a task result to ContactServiceCallback for tasks built by addResupplyTask;
     * redeliverTask invokes it on the UI thread.
     */
    private class ActivityResupplyCallback implements ResupplyCallback<JSONObject> {

        private ContactServiceCallback<JSONObject> contactServiceAction;
        /**
         * Held weakly so the Activity can be collected while the task waits; a cleared reference
         * turns a failure into a cancel.
         */
        private WeakReference<Activity> activityRef;

        public ActivityResupplyCallback(WeakReference<Activity> activityRef, ContactServiceCallback<JSONObject> contactServiceAction) {
            this.contactServiceAction = contactServiceAction;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplyCancel() {
            //关闭的情况
            if (this.contactServiceAction != null) {
                this.contactServiceAction.onResupplyCancel();
            }
        }

        @Override
        public void onResupplyFailure(String errorInfo) {
            // A failure shows the remind dialog only while the Activity is still reachable.
            if (this.activityRef.get() != null) {
                showRemindDialog(activityRef.get(), errorInfo, this.contactServiceAction);
            } else {
                this.onResupplyCancel();
            }

        }

        @Override
        public void onResupplySuccess(JSONObject data) {
            if (this.contactServiceAction != null) {
                this.contactServiceAction.onResupplySuccess(data);
            }
        }
    }

    @ActivityAnnotation
    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // Only a weak reference to the Activity crosses to the background thread.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                OrderInfo orderInfo;
                String developerPayload = storePurchaseData.getDeveloperPayload();
                String gpOrderId = storePurchaseData.getOrderId();
                // Resolves the payload the same way addDeliverTask does, but builds no placeholder
                // order and makes no delivered-status check.
                if (TextUtils.isEmpty(developerPayload)) {
                    orderInfo = fixMissingDevPayload(storePurchaseData);
                    developerPayload = storePurchaseData.getDeveloperPayload();
                } else {
                    orderInfo = getOrderInfoByTransId(storePurchaseData.getDeveloperPayload());
                }
                // Stores the purchase if the database lacks it; otherwise any resolved payload is
                // synced.
                if (PurchaseDao.queryStorePurchaseData(database, gpOrderId) == null) {
                    saveStorePurchaseDataSync(storePurchaseData);
                } else {
                    if (StringUtils.isNotEmpty(developerPayload)) {
                        updateDeveloperPayload(gpOrderId, developerPayload);
                    }
                }

                // An ActivityResupplyTask carries the UI callback. offerFirst puts it ahead of
                // every waiting task, and dispatch starts at once on this worker thread.
                ResupplyTask activityTask = new ActivityResupplyTask(storePurchaseData.getOrderId(), new ResupplyInfo(orderInfo, storePurchaseData));
                activityTask.setCallback(new ActivityResupplyCallback(activityRef, contactServiceAction));
                taskQueue.offerFirst(activityTask);
                dispatchNextTask();
            }
        });
    }
}
