/*
 * Drives one ChunkTask through a read-then-write chunk loop on a worker thread and reports each
 * stage to a TaskHandlerListener. start() marks the task STARTED, calls onReady and hands the
 * shared TaskRunner to the executor, or runs it inline when there is none. The runner validates
 * the task and calls runTask(), which runs the subclass prepare(), checks getTotalSize(), calls
 * onStart and loops transfer() until the subclass signals the end or the stopped flag is set.
 * Failures thrown from an attempt are retried after a delay unless shouldRetry() rejects them, an
 * equal failure was already seen, or the retry count passes MAX_RETRIES. The stopped flag, the
 * current task and the exception set are shared between the caller thread and the worker, and
 * reset() clears them after each outcome.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.chunks.ChunkTask.TaskState;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseTaskHandler {

    private static final String TAG = "BaseTaskHandler";

    /**
     * Used by createHttpClient for the connect, write and read timeouts; 300 seconds is five
     * minutes each.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 300;

    private static final int MAX_RETRIES = 3;   //最大重试次数

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, returned by getChunkSize() unless a subclass overrides
     * it.
     */
    protected static final int DEFAULT_CHUNK_SIZE = 2 * 1024 * 1024;    //默认分成2MB大小

    protected Context context;

    protected TaskHandlerListener listener; //监听器

    protected ChunkTask task;     //当前单元任务

    /**
     * Volatile because stop() writes it on the caller thread while transfer() reads it on the
     * worker; the loop only checks it between chunks, so a chunk already being read or written
     * finishes first.
     */
    protected volatile boolean stopped = false;

    /**
     * Guards the read-modify-write of downloadedBytes in addProgress.
     */
    protected final Object lock = new Object();

    protected volatile long downloadedBytes = 0;

    private volatile int retryCount = 0;    //当前重试次数

    /**
     * One Runnable is reused for every start; its own stopped flag is separate from the handler's
     * and is only checked when an attempt begins.
     */
    protected TaskRunner runner = new TaskRunner();   //执行任务的Runnable

    /**
     * A null executor, set through setExecutor, makes start() run the whole transfer, including
     * retry sleeps, on the calling thread.
     */
    private ExecutorService executor = TaskExecutor.getInstance().getExecutorService();

    /**
     * Failures that have already been retried once; reset() empties it so that the next task
     * starts fresh.
     */
    private final ExceptionSet exceptionSet = new ExceptionSet();   //异常集合

    /**
     * 设置任务
     * @param task
     */
    public  void setTask(ChunkTask task) {
        this.task = task;
    }

    /**
     * 启动当前Handler
     * @param unitTask 传入的需要处理的任务
     */
    public  void start(ChunkTask unitTask) {

        // Serialises concurrent start calls. A task whose state is already STARTED or RUNNING is
        // rejected with IllegalStateException; this.task is assigned before that check.
        synchronized (this) {

            this.task = unitTask;

            // 如果任务已启动或正在处理则不能再次处理
            if (TaskState.STATE_STARTED == unitTask.getState() ||
                    this.task.getState() == TaskState.STATE_RUNNING) {
                throw new IllegalStateException("current handler already started ...");
            }

            // Both flags must be cleared, because stop(), reset() and reportError() leave them
            // true; if runner.stopped stayed true, runGuarded would return without doing anything.
            this.stopped = false;
            runner.stopped = false;

            this.task.setState(TaskState.STATE_STARTED);
            // Provisional value only; runTask overwrites chunkSize with getTotalSize() again once
            // prepare() has run.
            this.task.setChunkSize(getTotalSize());

            if (listener != null) {
                listener.onReady(this.task);
            }

            if (executor != null) {
                executor.execute(runner);
            } else {
                runner.run();
            }
        }
    }

    protected int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取当前任务
     * @return
     */
    public ChunkTask getTask() {
        return task;
    }

    /**
     * 获取当前任务类型
     * @return
     */
    public int getTaskType() {
        return task.getType();
    }

    /**
     * 停止当前处理的任务
     */
    public void stop() {

        // Only a task that is not already STOPPED, FINISHED or ERROR is stopped, so a repeated
        // stop() fires onStop only once. reset() then sets task to null.
        if (task != null && TaskState.STATE_STOPPED != task.getState()
                && TaskState.STATE_FINISHED != task.getState()
                && TaskState.STATE_ERROR != task.getState()) {

            stopped = true;
            task.setState(TaskState.STATE_STOPPED);
            runner.stop();

            if (listener != null) {
                listener.onStop(task);
            }
            reset();
        }

    }


    /**
     * 设置线程池
     * @param executor
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setListener(TaskHandlerListener listener) {
        this.listener = listener;
    }

    /**
     * 返回数据传输块的大小
     * @return
     */
    protected int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * 是否可以重试
     * @param e
     * @return
     */
    protected boolean shouldRetry(Exception e) {
        // These four types stand for conditions that another attempt would not change, and
        // instanceof also excludes their subclasses. Any other exception, such as NetException or
        // IllegalArgumentException, is retryable.
        return !(e instanceof FileAlreadyExistsException)
                && !(e instanceof FileNotExistsException)
                && !(e instanceof ServerReturnException)
                && !(e instanceof FileNotFoundException);
    }


    /**
     * 往目标写数据块
     * @param src
     * @param task
     * @throws Exception
     */
    protected abstract void writeChunk(byte[] src, ChunkTask task) throws Exception;

    protected abstract long getTotalSize();

    protected abstract void prepare(ChunkTask task) throws Exception;

    protected long getOffset() {
        return 0L;
    }

    protected abstract byte[] readChunk(ChunkTask task) throws Exception;

    protected abstract int getChunkLength();

    /**
     * 重置
     */
    protected void reset() {
        // retryCount and downloadedBytes are not touched here and keep their values.
        this.task = null;
        this.stopped = true;
        this.exceptionSet.clear();
    }

    /**
     * 处理任务
     * @param task
     * @throws Exception
     */
    private void runTask(ChunkTask task) throws Exception {
        // Setting RUNNING before prepare() is what makes start() reject a second start while this
        // attempt is in progress.
        task.setState(TaskState.STATE_RUNNING);

        this.prepare(task);

        // A stopped flag after prepare() means a subclass set it during prepare or stop() ran
        // meanwhile. The task state then picks the callback: FINISHED leads to onFinished, STOPPED
        // to onStop and any other state to onError 100001.
        if (this.stopped) {
            this.runner.stop();
            if (this.listener == null) {
                this.reset();
                return;
            }

            if (task.getState() == TaskState.STATE_FINISHED) {
                this.listener.onFinished(task);

            } else if (task.getState() == TaskState.STATE_STOPPED) {
                this.listener.onStop(task);

            } else {
                this.listener.onError(100001, task, new Exception("error during prepare!"));

            }
            this.reset();
            return;
        }


        // A total size of zero or less is treated as a missing source and reported as error 100007
        // with FileNotExistsException. The task state is not changed here.
        if (this.getTotalSize() <= 0L) {
            this.stopped = true;
            if (this.listener != null) {
                this.listener.onError(100007, task, new FileNotExistsException());
            }
            this.reset();
        } else {
            //以实际的总大小为准
            task.setChunkSize(this.getTotalSize());

            if (this.listener != null) {
                this.listener.onStart(task);
            }
            // Any exception from prepare() or transfer() skips reset() and propagates to
            // TaskRunner.runGuarded, which decides whether to retry.
            this.transfer(task);

            // 完成，检测传输结果
            if (this.isTransferSuccessful()) {
                task.setState(TaskState.STATE_FINISHED);
                if (this.listener != null) {
                    this.listener.onFinished(task);
                }
            } else {
                task.setState(TaskState.STATE_ERROR);
                if (this.listener != null) {
                    this.listener.onError(100000, task, new Exception("network error!!"));
                }
            }

            this.reset();
        }
    }


    /**
     * 循环读取并写入数据块
     * @param task
     * @throws Exception
     */
    protected void transfer(ChunkTask task) throws Exception {
        // The loop ends on a chunk length of -1 or 0, on a failed isNetworkOk(), or when stop()
        // sets the flag. Exceptions from readChunk or writeChunk leave the loop by propagating.
        while (!this.stopped) {
            byte[] chunk = readChunk(task);  //读取数据块
            // Read after readChunk(), so a subclass must report the length of the chunk it has
            // just read.
            long chunkLength = getChunkLength();
            LogHelper.e(TAG, "=================== chunkSize = " + chunkLength);

            if (chunkLength == -1L || chunkLength == 0L) {
                this.stopped = true;
                break;
            }
            // totalSize holds the end offset of this chunk here, not the overall size. For
            // example, with downloaded = 4,194,304 and a chunk length of 2,097,152, totalSize
            // becomes 6,291,456, and downloaded and startOffset advance to that value once the
            // check passes.
            task.setTotalSize(task.getDownloaded() + chunkLength);
            writeChunk(chunk, task);

            // The check comes after writeChunk(), so a failing chunk has already been written.
            // downloaded and startOffset are not advanced, so startOffset still points at the
            // start of that chunk.
            if (isNetworkOk()) {
                task.setDownloaded(task.getTotalSize());
                task.setStartOffset(task.getTotalSize());
                task.setState(TaskState.STATE_RUNNING);
            } else {
                task.setState(TaskState.STATE_ERROR);
                if (this.listener != null) {
                    this.listener.onError(100003, task, new Exception("network error!!"));
                }
                this.stopped = true;
                break;
            }

        }
    }

    /**
     * 检查数据块是否符合校验
     * @return
     */
    protected boolean isNetworkOk() {
        return true;
    }

    /**
     * 整个传输是否成功
     * @return
     */
    protected boolean isTransferSuccessful() {
        return true;
    }

    protected void addProgress(long bytes) {
        // The listener receives the cumulative byte count and the subclass's overall size, and it
        // is called on whichever thread calls addProgress.
        synchronized (this.lock) {
            this.downloadedBytes += bytes;
            if (this.listener != null) {
                this.listener.onProgress(this.downloadedBytes, this.getTotalSize());
            }
        }
    }

    /**
     * 获取构建HttpClient
     * @return
     */
    protected OkHttpClient createHttpClient() {
        // newBuilder() starts from the shared client's configuration, and OkHttp shares the
        // connection pool between clients built this way. Only the three timeouts are overridden.
        OkHttpClient.Builder builder = DoRequestUtil.getInstance().getOkHttpClient().newBuilder();
        builder.connectTimeout(this.getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.writeTimeout(this.getTimeoutSeconds(), TimeUnit.SECONDS);
        builder.readTimeout(this.getTimeoutSeconds(), TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * 获取超时时间
     * @return
     */
    protected int getTimeoutSeconds() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    /**
     * 校验参数
     */
    private void checkParams() {
        // Runs before every attempt. The IllegalArgumentException is retryable under shouldRetry,
        // so an empty URL is retried once after the delay, and the second equal failure is then
        // reported.
        if (TextUtils.isEmpty(this.getTask().getTargetUrl())) {
            throw new IllegalArgumentException("TargetUrl can not be a null value!!");
        } else if (TextUtils.isEmpty(this.getTask().getName())) {
            throw new IllegalArgumentException("name can not be a null value!");
        }
    }


    /**
     * 网络错误异常
     */
    public static class NetException extends Exception {
        public NetException() {
            super("network error!");
        }

        public NetException(String message) {
            super(message);
        }
    }

    /**
     * 文件已存在异常
     */
    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file is already exists!!");
        }
    }

    /**
     * 文件不存在异常
     */
    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist!!");
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    /**
     * 记录已发生过的异常
     */
    private static class ExceptionSet {
        /**
         * Only this handler's runner adds to it, and it is cleared by reset().
         */
        private ArrayList<Exception> exceptions = new ArrayList<>();

        public ExceptionSet() {
        }

        public void clear() {
            if (this.exceptions != null && this.exceptions.size() > 0) {
                this.exceptions.clear();
            }

        }

        /**
         * Matches the same instance, or an exception of exactly the same class with an equal
         * message; TextUtils.equals treats two null messages as equal. Two IOException("timeout")
         * instances match, but a SocketTimeoutException and an IOException never do, because
         * getClass() compares exact classes.
         */
        public boolean contains(Exception e) {
            if (e == null) {
                return false;
            } else if (this.exceptions != null && this.exceptions.size() != 0) {
                if (this.exceptions.contains(e)) {
                    return true;
                }
                // 同类型且同消息的异常视为已出现过
                for (Exception item : this.exceptions) {
                    if (e.getClass() == item.getClass() && TextUtils.equals(e.getMessage(), item.getMessage())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        public void put(Exception e) {
            // List.contains uses equals, which is identity for exceptions, so only the same
            // instance is skipped.
            if (!this.exceptions.contains(e)) {
                this.exceptions.add(e);
            }

        }

        public void remove(Exception e) {
            if (this.exceptions.contains(e)) {
                this.exceptions.remove(e);
            }

        }
    }

    /**
     * 服务器异常信息
     */
    public static class ServerReturnException extends Exception {
        public ServerReturnException(String message) {
            super(message);
        }
    }

    class TaskRunner implements Runnable {
        private volatile boolean stopped;
        /**
         * Delay between a failed attempt and the next one; 2000 ms is set in the constructor.
         */
        private long retryDelayMs;

        TaskRunner() {
            this.stopped = false;
            this.retryDelayMs = 2000L;
        }

        /**
         * A task that is already STOPPED does not get an ERROR state or an onError callback, and
         * when the task is null nothing is reported. Either way, the handler is marked stopped.
         */
        private void reportError(Exception e) {
            Log.w(BaseTaskHandler.TAG, "catchError message:" + e.getMessage());
            ChunkTask current = BaseTaskHandler.this.task;
            if (current != null && current.getState() != TaskState.STATE_STOPPED) {
                current.setState(TaskState.STATE_ERROR);
                if (BaseTaskHandler.this.listener != null) {
                    BaseTaskHandler.this.listener.onError(100004, current, e);
                }
            }

            BaseTaskHandler.this.stopped = true;
        }

        /**
         * Checks are made in this order: a non-retryable type, then a failure seen before, then a
         * count above MAX_RETRIES, then a task that is gone or stopped. The first one that applies
         * reports error 100004. For example, after three distinct retryable failures retryCount is
         * 3; a fourth raises it to 4, which is above 3, so it is reported.
         */
        private void runGuarded() {
            if (!this.stopped) {
                try {
                    BaseTaskHandler.this.checkParams();
                    BaseTaskHandler.this.runTask(BaseTaskHandler.this.task);
                } catch (Exception e) {
                    if (!BaseTaskHandler.this.shouldRetry(e)) {
                        this.reportError(e);
                        return;
                    }

                    if (BaseTaskHandler.this.exceptionSet.contains(e)) {
                        this.reportError(e);
                        return;
                    }

                    BaseTaskHandler.this.exceptionSet.put(e);
                    BaseTaskHandler handler = BaseTaskHandler.this;
                    ++handler.retryCount;
                    if (BaseTaskHandler.this.retryCount > MAX_RETRIES) {
                        this.reportError(e);
                        return;
                    }

                    // A null task means stop() or reset() ran while the failed attempt was in
                    // progress.
                    if (BaseTaskHandler.this.task == null
                            || BaseTaskHandler.this.task.getState() == TaskState.STATE_STOPPED) {
                        this.reportError(e);
                        return;
                    }

                    this.retryAfterDelay();
                }

            }
        }

        public void run() {
            this.runGuarded();
        }

        public void stop() {
            this.stopped = true;
        }

        private void retryAfterDelay() {
            try {
                // Blocks the worker thread for the whole delay. An interrupt is only printed, and
                // the retry then goes ahead at once.
                Thread.sleep(this.retryDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ChunkTask current = BaseTaskHandler.this.task;
            if (current == null) {
                return;
            }
            // Retries recurse through runGuarded on the same thread, so each retry adds a stack
            // frame until an attempt succeeds or is reported.
            current.setState(TaskState.STATE_WAITING);
            this.runGuarded();
        }
    }
}
