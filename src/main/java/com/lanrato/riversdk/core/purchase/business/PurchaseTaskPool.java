/*
 * Serializes purchase work. submitTask starts a task at once when none is running and otherwise
 * queues it. Before a task runs, its builder's callback is wrapped in a ProxyListener. Each
 * success, failure, error or cancel then reaches the original callback and, through
 * onTaskFinished, runs the builder's async work, frees the slot and submits the next queued task.
 * disposeTask and the main-thread timeout check end a running task early; a force-finished proxy
 * drops any later results.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseBuilder;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseTaskPool {

    private static final String logTag = "PurchaseTaskPool";

    /**
     * The task whose result the pool is waiting for; when it is null, the next submitTask runs its
     * task at once.
     */
    private volatile PurchaseTask runningTask;

    /**
     * FIFO of tasks waiting behind runningTask; dispatchNext polls from its head.
     */
    private final ConcurrentLinkedQueue<PurchaseTask> taskQueue = new ConcurrentLinkedQueue<>();

    private volatile static PurchaseTaskPool instance;

    /**
     * Bound to the main looper, so timeout checks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PurchaseTaskPool() {
    }

    public static PurchaseTaskPool getInstance() {
        if (instance == null) {
            synchronized (PurchaseTaskPool.class) {
                if (instance == null) {
                    instance = new PurchaseTaskPool();
                }
            }
        }

        return instance;
    }

    /**
     * Moves task to the queue's tail. If a task is running, that task is failed with code 0, and
     * the proxy's onFailure calls onTaskFinished, which frees the slot and dispatches the queue
     * head. If nothing is running, the queue head is dispatched directly.
     */
    private synchronized void forceDispatch(PurchaseTask task) {
        if (task == null) {
            return;
        }
        // 优先任务
        taskQueue.remove(task);
        // Removing first keeps the task from appearing twice in the queue.
        taskQueue.add(task);
        if(runningTask != null) {
            LogHelper.w(logTag,"PurchaseTask[" + runningTask.getName() + "] force finishing!!");
            PurchaseCallback callback = runningTask.getAction().getCallback();
            if(callback instanceof ProxyListener) {
                ProxyListener listener = (ProxyListener)callback;
                // onFailure must come before forceFinished. In the reverse order the proxy would
                // drop the failure, and onTaskFinished would never free the slot.
                listener.onFailure(0,"timeout!!force finishing.");
                listener.forceFinished();
            }else {
                callback.onFailure(0,"timeout!!force finishing.");
            }
        }else {
            dispatchNext();
        }
    }

    /**
     * Runs the builder's async work with the application context for every finished task. The slot
     * is freed only when this task is the running one, or when nothing is running, so a late
     * result from a task that was already replaced does not clear its successor.
     */
    private void onTaskFinished(PurchaseTask task) {

        if(task == null) {
            LogHelper.i(logTag,"onFinished but PurchaseTask is null!!");
            return;
        }
        LogHelper.i(logTag,"PurchaseTask[" + task.getName() + "] finished!!");
        PurchaseBuilder chain = task.getAction();
        // 进行异步处理任务
        chain.launchAsyncWithContext(RiverSDKApplicationProxy.getApplication());
        if(runningTask == null || task.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }

    }

    /**
     * Sets runningTask before the task starts, so a submitTask that arrives meanwhile is queued.
     */
    private void runTask(final PurchaseTask task) {
        LogHelper.i(logTag,"PurchaseTask[" + task.getName() + "] run!!");
        this.runningTask = task;
        PurchaseBuilder chain = task.getAction();
        PurchaseCallback oldCallback = chain.getCallback();
        // Installed before task.run() is posted, so every result from the builder passes through
        // the proxy and back into the pool.
        chain.setCallback(new ProxyListener(task, oldCallback));

        // The task's flag picks the thread: true posts run() to a worker through TaskExecutor,
        // false posts it to the main thread.
        if(task.runOnWorkThrad()) {
           TaskExecutor.getInstance().runOnWorkThread(new Runnable() {
               @Override
               public void run() {
                   task.run();
               }
           });
        }else {
           TaskExecutor.getInstance().runOnMainThread(new Runnable() {
               @Override
               public void run() {
                   task.run();
               }
           });
        }

    }

    /**
     * Each caller has just cleared runningTask or found it null, so submitTask starts the polled
     * task at once. An empty queue leaves the pool idle.
     */
    private void dispatchNext() {
        if(!this.taskQueue.isEmpty()) {
            PurchaseTask task = this.taskQueue.poll();
            if(task != null) {
                LogHelper.i(logTag,"dispatchTask[" + task.getName() + "] ready to run!!");
                submitTask(task);
            }
        } else {
            LogHelper.i(logTag,"dispatchTask the queue is empty!!");
        }
    }


    /**
     * Ends the running task early only when its name matches and its builder is not yet aborted.
     * The builder is aborted, its callback gets failure 10003, the proxy is muted so later results
     * are dropped, and auto-consume is set. Queued tasks with the same name are left in the queue,
     * and an empty name only logs a warning.
     */
    public void disposeTask(String taskName) {
        if(StringUtils.isEmpty(taskName)) {
            LogHelper.w(logTag,"disposeTask but taskName is empty!!");
            return;
        }
        LogHelper.i(logTag,"disposeTask taskName=" + taskName);
        LogHelper.i(logTag,"runningTask=" + (runningTask == null ? "NULL" : runningTask.getName()));
        if(runningTask != null && runningTask.getName().equals(taskName)) {
            PurchaseBuilder chain = runningTask.getAction();
            if(chain != null && !chain.isAborted()) {

                LogHelper.i(logTag,"purchase met exception!! force finish and callback onCancel!!");
                chain.abort();
                PurchaseCallback cb = chain.getCallback();
                if(cb != null) {
                    cb.onFailure(10003,"app into background");
                }
                if(cb instanceof ProxyListener) {
                    ProxyListener listener = (ProxyListener)cb;
                    listener.forceFinished();
                }

                chain.setAutoConsume(true);

                runningTask = null;
                dispatchNext();
            }
        }else {
            LogHelper.w(logTag,"runningTask is null!! or taskName not match！！");
        }
    }


    /**
     * synchronized, so the runningTask check and the start-or-enqueue step happen together with
     * respect to forceDispatch.
     */
    public synchronized void submitTask(PurchaseTask task) {
        if(task == null) {
            LogHelper.e(logTag,"PurchaseTask is null!!");
            return;
        }
        if(runningTask == null) {
            runTask(task);
        } else {
            // 进行任务加入
            this.taskQueue.offer(task);
            LogHelper.e(logTag,"PurchaseTask[" + runningTask.getName() + "] is running!!");
            LogHelper.e(logTag,"PurchaseTask[" + task.getName() + "] add waitingQueue!!");
        }
    }

    /**
     * Wraps one task's original callback. Each result goes to the delegate, if there is one, and
     * then to onTaskFinished. After forceFinished, results are only logged and reach neither the
     * delegate nor the pool.
     */
    private class ProxyListener implements PurchaseCallback {

        private PurchaseCallback delegate;
        private PurchaseTask task;
        /**
         * Set only by forceFinished and never reset.
         */
        private boolean finished = false;
        public ProxyListener(PurchaseTask task, PurchaseCallback delegate) {
            this.delegate = delegate;
            this.task = task;
        }

        public void forceFinished() {
            finished = true;
        }

        @Override
        public void onCancel() {
            if(finished) {
                if(task != null) {
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] onCancel");
                }
                return;
            }
            if(delegate != null) {
                delegate.onCancel();
            }

            // 释放任务
            onTaskFinished(task);
        }

        @Override
        public void onError(int i, String s, Map map) {
            if(finished) {
                if(task != null) {
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] onError code=" + i +" msg="+s );
                }
                return;
            }
            if(delegate != null) {
                delegate.onError(i, s, map);
            }
            // 释放任务
            onTaskFinished(task);
        }

        @Override
        public void onFailure(int i, String s) {
            if(finished) {
                if(task != null) {
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + i +" msg="+s );
                }
                return;
            }
            if(delegate != null) {
                delegate.onFailure(i, s);
            }
            // 释放任务
            onTaskFinished(task);
        }

        @Override
        public void onSuccess(Object o) {
            if(finished) {
                if(task != null) {
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(logTag,"ProxyPurchaseListener[" + task.getName() + "] onSuccess");
                }
                return;
            }
            if(delegate != null) {
                delegate.onSuccess(o);
            }
            // 释放任务
            onTaskFinished(task);
        }
    }

    public void scheduleTimeout(PurchaseTask task) {
        // Posts the check to run 5000 ms later on the main looper.
        handler.postDelayed(new TimeoutRunnable(task), 5000L);
    }
    private class TimeoutRunnable implements Runnable {

        public static final int TIMEOUT_MS = 5000;

        /**
         * Weak, so a task that nothing else holds can be collected before the check fires; the
         * check then does nothing.
         */
        private WeakReference<PurchaseTask> taskRef;
        public TimeoutRunnable(PurchaseTask task) {
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            try {
                if(taskRef == null || taskRef.get() == null) {
                    return;
                }

                // Forces only a task that is still waiting. Example: a purchase submitted while
                // another is running and still queued after 5 s is passed to forceDispatch; one
                // already running or already finished is left alone.
                if(taskRef.get().equals(runningTask)) {
                    return;
                }
                if(!taskQueue.contains(taskRef.get())) {
                    return;
                }
                forceDispatch(taskRef.get());
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
