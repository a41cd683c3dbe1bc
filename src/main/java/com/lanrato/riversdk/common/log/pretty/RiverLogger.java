/*
 * Buffers log lines from any thread and appends them to a per-day file on one dedicated log
 * thread. log() holds messages in pendingMessages until the executor task started by
 * startLogThread has run LogLooper.prepare(), built the LogHandler and set initialized. After
 * that, messages go straight into the looper's MessageQueue2. The endless loop() takes each
 * message and either runs its callback or writes a formatted line. Preparing a new day's file
 * first prunes the directory by total size and by age, then writes a header. The writer opens on
 * demand and is closed shortly afterwards by a main-thread timer that posts the close back onto
 * the log thread.
 */
package com.lanrato.riversdk.common.log.pretty;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.DeviceInfo;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RiverLogger {

    /**
     * Subdirectory name passed to FileUtils.getDir for the log root.
     */
    private static final String LOG_DIR_NAME = "river_logs";

    /**
     * Application context set by setContext, startLogThread or resumeLogging; while it is null,
     * the directory getters return empty strings.
     */
    private static Context appContext;

    //save the pending messages which wait to write to file
    private static final ConcurrentLinkedQueue<LogMessage> pendingMessages = new ConcurrentLinkedQueue<>();

    /**
     * Cached root path ending in a separator; it stays empty until a context exists and is not
     * recomputed once set.
     */
    private static String logDirPath = "";

    /**
     * Volatile so the handler assigned on the log thread is visible to callers on other threads,
     * including the unlocked read in log().
     */
    private static volatile LogHandler logHandler = null;

    /**
     * Monitor for the double-checked creation in getLogHandler.
     */
    private static final Object lock = new Object();

    //log thread Executor
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // A single thread runs every submitted task in order, so a task starts only after the
            // previous one returns.
            return new Thread(r,"RiverSDKLogThread");
        }
    });

    /**
     * Set on the log thread only after logHandler is assigned; until then log() parks messages in
     * pendingMessages.
     */
    private static volatile boolean initialized = false;

    /**
     * get app internal storage root dir path with file separator.
     * @return
     */
    public static String getLogDirPath(){
        // With no context yet the path stays empty and the check repeats on the next call.
        if(StringUtils.isEmpty(logDirPath)&&appContext!=null){
            logDirPath = FileUtils.getDir(appContext, LOG_DIR_NAME).getAbsolutePath() + File.separator;
        }

        return logDirPath;
    }

    /**
     * get the app's log dir for the given suffix, with file separator.
     * @param dirSuffix log dir suffix
     * @return
     */
    public static String getLogDir(String dirSuffix){
        if (null == appContext) {
            return "";
        }
        // Not cached, unlike getLogDirPath, so each call goes through FileUtils.getDir again.
        return FileUtils.getDir(appContext, dirSuffix).getAbsolutePath() + File.separator;
    }

    /**
     * get the app's external files dir for the given suffix, with file separator.
     * @param dirSuffix log dir suffix
     * @return
     */
    public static String getExternalLogDir(String dirSuffix){
        if (null == appContext) {
            return "";
        }
        return appContext.getExternalFilesDir(dirSuffix).getAbsolutePath() + File.separator;
    }

    /**
     * Obtain earliest log file from a dir.
     * @param dir log store dir
     * @return earliest file or null if empty or illegal dir
     */
    public static File findEarliestFile(String dir) {
        File logDir = new File(dir);
        if (!logDir.exists() || !logDir.isDirectory()) {
            return null;
        }

        File[] files = logDir.listFiles();
        if (null == files || files.length <= 0) {
            return null;
        }

        // Keeps the entry whose name compares smallest ignoring case; because names follow
        // RiverLog_yyyy_MM_dd with fixed-width zero-padded fields, text order matches date order,
        // so the smallest name is the oldest day.
        File earliestFile = files[0];
        String fileName = earliestFile.getName();
        for(int i = 1, length = files.length; i < length; i++) {
            File temp = files[i];
            if (temp.isDirectory()) {
                continue;
            }

            String temName = temp.getName();
            // Strictly greater, so of two names equal ignoring case the one listed first is kept.
            if (fileName.compareToIgnoreCase(temName) > 0) {
                earliestFile = temp;
                fileName = temName;
            }
        }

        return earliestFile;
    }

    /**
     * Obtain latest log file from a dir.
     * @param dir log store dir
     * @return latest file or null if empty or illegal dir
     */
    public static File findLatestFile(String dir) {
        File logDir = new File(dir);
        if (!logDir.exists() || !logDir.isDirectory()) {
            return null;
        }

        File[] files = logDir.listFiles();
        if (null == files || files.length <= 0) {
            return null;
        }

        File latestFile = files[0];
        String fileName = latestFile.getName();
        for(int i = 1, length = files.length; i < length; i++) {
            File temp = files[i];
            if (temp.isDirectory()) {
                continue;
            }

            String temName = temp.getName();
            // Uses <= 0, so among names equal ignoring case the last one listed wins, the opposite
            // tie rule to findEarliestFile.
            if (fileName.compareToIgnoreCase(temName) <= 0) {
                latestFile = temp;
                fileName = temName;
            }
        }
        return latestFile;
    }

    /**
     * Keeps the application context derived from the argument; a null argument throws here.
     */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * post an Runnable to LogThread Queue.
     * @param task
     * @return is message enqueue success
     */
    public static boolean post(Runnable task) {
        // getLogHandler returns null when called before the log thread assigns the handler from a
        // thread with no LogLooper; the task is then dropped and false returned.
        LogHandler handler = getLogHandler();
        return handler != null && handler.postCallback(task);
    }

    /**
     * Sends a Message containing the given tag and msg.
     * @param tag
     * @param msg
     */
    public static void log(int level, String tag, String msg) {
        // Once initialized, drains what pendingMessages still holds before sending the new
        // message, so lines queued earlier are written ahead of it.
        if(initialized){
            while (!pendingMessages.isEmpty()){
                // logHandler is safe to use directly here because the log thread assigns it before
                // setting initialized, and both fields are volatile.
                logHandler.sendMessage(pendingMessages.poll());
            }
            getLogHandler().sendMessage(level, tag, msg);
            return;
        }
        // Before initialization the message is queued after asking for the log thread to start;
        // the log thread drains pendingMessages right after prepare().
        startLogThread(appContext);
        //save message to  pending
        LogMessage logMessage = new LogMessage();
        logMessage.level = level;
        logMessage.tag = tag;
        logMessage.msg = msg;
        // ConcurrentLinkedQueue lets any thread offer while the log thread polls.
        pendingMessages.offer(logMessage);
    }

    public static void resumeLogging(Context context) {
        // Acts only when a handler exists and its queue has quit, for example after getWriter
        // failed to open the file; resume clears the quitting flag so enqueueBlocking accepts
        // messages again.
        if( context !=null&& !initialized && logHandler != null && logHandler.looper.isQuit()){
            appContext = context.getApplicationContext();
            logHandler.looper.resume();
        }
    }

    public static void startLogThread(Context context) {
        appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Binds a new LogLooper to this executor thread and prepares today's log file
                // before any message is handled.
                LogLooper.prepare();
                // The no-arg constructor picks up the looper that prepare() just stored in the
                // ThreadLocal.
                logHandler = new LogHandler();
                // Set only after logHandler is assigned, so log() never sees initialized without a
                // handler.
                initialized = true;
                // Moves early messages into the looper queue; anything offered concurrently is
                // drained by log() once it sees initialized.
                while (!pendingMessages.isEmpty()){
                    logHandler.sendMessage(pendingMessages.poll());
                }
                // Occupies this executor thread from here on, handling messages.
                LogLooper.loop();
            }
        });
    }

    /**
     * Double-checked lazy creation: if the log thread has not assigned logHandler yet, it tries to
     * build one from the calling thread's own LogLooper, which exists only where prepare() ran;
     * other threads get null.
     */
    private static LogHandler getLogHandler(){
        if (logHandler == null) {
            synchronized (lock) {
                if (logHandler == null) {
                    LogLooper looper = LogLooper.mainLogLooper();
                    if (looper == null) {
                        return null;
                    }
                    logHandler = new LogHandler(looper);
                }
            }
        }
        return logHandler;
    }

    /**
     * Handler in LogThread
     */
    private static class LogHandler{
        final LogLooper looper;
        /**
         * Taken from the looper, so handler sends and loop() share one MessageQueue2.
         */
        final MessageQueue2 queue;

        /**
         * Binds to the looper of the current thread.
         */
        public LogHandler() {
            // Reads the ThreadLocal, so it must run on a thread that already called prepare();
            // otherwise looper is null and the next line throws.
            looper = LogLooper.mainLogLooper();
            queue = looper.queue;
        }

        /**
         * Binds to the given looper.
         */
        public LogHandler(LogLooper looper) {
            this.looper = looper;
            this.queue = looper.queue;
        }

        /**
         * post an LogMessage to LogThread queue.
         * @param msg
         * @return
         */
        public final boolean sendMessage(LogMessage msg){
            if (msg == null) {
                return false;
            }
            // Fails, and recycles the message, if the queue has quit; also fails if the message is
            // already marked in use.
            return queue.enqueueBlocking(msg);
        }

        /**
         * post an LogMessage to LogThread queue.
         * @param task
         * @return is message add to queue success
         */
        public final boolean postCallback(Runnable task){
            if (task == null) {
                return false;
            }
            // Pooled message whose only payload is the task; loop() runs a callback instead of
            // writing a line.
            LogMessage msg = LogMessage.obtain();
            msg.callback = task;
            return queue.enqueueBlocking(msg);
        }

        /**
         * post an LogMessage to LogThread queue.
         * @param tag
         * @param msg
         * @return is message enqueue success
         */
        public final boolean sendMessage(int level, String tag, String msg){
            // writeLogMessage later indexes LogHelper.LOGLEVEL with level - 1, so levels count
            // from 1.
            LogMessage logMessage = LogMessage.obtain();
            logMessage.level = level;
            logMessage.tag = tag;
            logMessage.msg = msg;
            return queue.enqueueBlocking(logMessage);
        }
    }

    /**
     * LogThread class.This is similar to android.os.Looper MessageQueue.
     */
    public static class LogLooper {
        private static final String TAG = "LogLooper";

        /**
         * deleteOldLogs removes files dated this many days or more before the date being prepared.
         */
        private static final int MAX_RETENTION_DAYS = 7;

        private static final String LOG_FILE_PREFIX = "RiverLog";
        public static final String LOG_FILE_SUFFIX = ".log";


        // total size limit of the log dir; the earliest logs are deleted beyond it
        private static final long MAX_LOG_DIR_SIZE = 70L * 1024 * 1024;

        /**
         * One looper per thread; prepare() sets it and mainLogLooper() reads it.
         */
        static final ThreadLocal<LogLooper> currentLooper = new ThreadLocal<>();

        /**
         * Milliseconds between opening the writer and scheduling its flush and close.
         */
        private static int flushDelayMs = 10;

        final MessageQueue2 queue;

        /**
         * The cache-reset and writer-close timers run on the app's main thread.
         */
        private static Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Shared writer, opened by getWriter and set to null by the close task posted onto the log
         * thread.
         */
        private static BufferedWriter writer = null;

        /**
         * Result of prepareLogFile in prepare(); while false, getWriter tries preparing the file
         * again before opening it.
         */
        private static boolean fileReady = false;

        private static SimpleDateFormat timestampFormat;

        /**
         * Formatted "yyyy_MM_dd HH:mm:ss " text, reused until resetTimestampCache clears it.
         */
        private static String timestampCache;

        private static Date dateCache;
        /**
         * One cached Date, so the date and time strings derived within one second come from the
         * same instant.
         */
        private static Date getDate(){
            if(null==dateCache){
                dateCache = new Date();
            }
            return dateCache;
        }

        private static String dateString;

        private static String getDateString(){
            if(StringUtils.isEmpty(dateString)){
                // The first 10 characters are the yyyy_MM_dd part, used in file names and the
                // header.
                dateString = getTimestamp().substring(0,10);
            }
            return dateString;
        }

        private static String timeString;

        private static String getTimeString(){
            if(StringUtils.isEmpty(timeString)){
                // From index 11 on, the text is "HH:mm:ss " including the trailing space that
                // separates the time from the level in a line.
                timeString = getTimestamp().substring(11);
                // Only a time string built after a reset arms this timer, so one timer is pending
                // at a time, and line times have one-second resolution.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetTimestampCache();
                    }
                },1000);
            }
            return timeString;
        }

        private static String logFilePath;

        private static String getLogFilePath(){
            // Built once from the cached date; resetTimestampCache does not clear it.
            if(StringUtils.isEmpty(logFilePath)){
                logFilePath = getLogDirPath() + LOG_FILE_PREFIX + "_" + getDateString() + LOG_FILE_SUFFIX;
            }
            return logFilePath;
        }

        /**
         * Use prepare() to create a looper for the current thread.
         */
        private LogLooper() {
            // Private, so instances come only from prepare().
            queue = new MessageQueue2();
        }

        private static String getTimestamp(){
            if(StringUtils.isEmpty(timestampCache)){
                timestampCache = getTimestampFormat().format(getDate());
            }
            return timestampCache;
        }

        private static SimpleDateFormat getTimestampFormat() {
            if(null==timestampFormat){
                // Default locale; the trailing space in the pattern is part of every cached
                // timestamp.
                timestampFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss ", Locale.getDefault());
            }
            return timestampFormat;
        }

        /**
         * Runs on the main thread; the next call on the log thread recomputes everything from a
         * new Date.
         */
        private static void resetTimestampCache(){
            timestampCache = null;
            dateCache = null;
            dateString = null;
            timeString = null;
        }

        private static void flushAndCloseWriter() {
            if(writer==null){
                return;
            }
            // The close is posted to the log thread, so it runs between messages in loop() rather
            // than during a write.
            RiverLogger.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // close runs in finally even if flush fails, but writer is cleared only
                        // when close succeeds; a cleared writer is reopened in append mode on the
                        // next write.
                        writer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            writer.close();
                            writer = null;
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }
        /**
         * Run the log loop in this thread.
         */
        public static void loop(){
            // Must run on the thread that called prepare(); anywhere else it warns and returns
            // without looping.
            final LogLooper me = mainLogLooper();
            if (me == null) {
                Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                return;
            }
            final MessageQueue2 queue = me.queue;
            LogMessage msg;
            for (;;) {
                // Serves syncQueue first, otherwise waits on asyncQueue.
                msg = queue.next(); // might block
                final Runnable callback = msg.callback;
                if(callback != null){
                    //for handler post
                    callback.run();
                }else{
                    //for handler send
                    writeLogMessage(msg);
                }
                // Returns the message to the pool once handled; it must not be touched afterwards.
                msg.recycle();
            }
        }

        private static void writeLogMessage(LogMessage msg) {
            // Drops the line while no log directory is known, that is before a context is set.
            if(StringUtils.isEmpty(getLogDirPath())){
                return;
            }
            //write log to file.

            if(null==lineBuilder){
                // One builder reused for every line on the log thread, cleared rather than
                // reallocated.
                lineBuilder = new StringBuilder(256);
            }else{
                lineBuilder.delete(0,lineBuilder.length());
            }

            // Line layout: time + LOGLEVEL[level - 1] + "/" + tag + ":" + msg + separator; level
            // 3, for example, uses LOGLEVEL[2].
            lineBuilder.append(getTimeString());
            lineBuilder.append(LogHelper.LOGLEVEL[msg.level-1]);
            lineBuilder.append("/");
            lineBuilder.append(msg.tag);
            lineBuilder.append(":");
            lineBuilder.append(msg.msg);
            lineBuilder.append(LogHelper.LINE_SEPARATOR);
            writeToFile(msg,getLogFilePath(),lineBuilder.toString());
        }

        /**
         * Created on first use in writeLogMessage, which runs on the log thread.
         */
        private static StringBuilder lineBuilder;

        /**
         * return the LogLooper bound to the current thread.
         * @return null if prepare() wasn't called on this thread
         */
        public static LogLooper mainLogLooper() {
            // Null on any thread where prepare() has not run.
            return currentLooper.get();
        }


        /**
         * Initialize the current thread as a looper.
         * This gives you a chance to create handlers that then reference
         * this looper, before actually starting the loop. Be sure to call
         * {@link #loop()} after calling this method, and end it by calling
         * {@link #quit()}.
         */
        public static void prepare() {
            // A second prepare() on the same thread is ignored with a warning; the existing looper
            // and queue stay in place.
            if (currentLooper.get() != null) {
                Log.w(TAG, "Only one LogLooper may be created per log thread");
                return;
            }
            currentLooper.set(new LogLooper());

            final String date = getDateString();
            String filePath = getLogDirPath() + LOG_FILE_PREFIX + "_" + date + LOG_FILE_SUFFIX;
            // fileReady is still false while the header is written here, so getWriter calls
            // prepareLogFile again, which returns true at once because createNewFile already made
            // the file.
            fileReady = prepareLogFile(filePath,date);
            if(!fileReady){
                Log.w(LogHelper.LOG_TAG, "LogHelper create "+ filePath +" failed!");
            }
        }

        /**
         * Returns true if this looper's queue has been quit.
         */
        public boolean isQuit() {
            return this.queue.isQuit();
        }

        /**
         * Quits this looper's queue and recycles its pending messages.
         */
        public void quit() {
            // After this, enqueueBlocking rejects and recycles messages until resume() runs.
            this.queue.quit2();
        }

        /**
         * Resumes the queue after it has been quit.
         */
        public void resume() {
            this.queue.resume();
        }

        //****** file operation *******

        private static boolean isLogFileName(String fileName){
            // Accepts names that start with RiverLog_ followed by a yyyy_MM_dd-shaped date and
            // anything after it; every accepted name therefore gives extractDate a match.
            Pattern pattern = Pattern.compile("^"+LOG_FILE_PREFIX+"_[0-9]{4}_[0-9]{2}_[0-9]{2}.*$");
            Matcher matcher = pattern.matcher(fileName);
            return matcher.matches();
        }

        private static String extractDate(String fileName){
            // Returns the first yyyy_MM_dd-shaped run in the name, or an empty string if there is
            // none.
            Pattern pattern = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}");
            Matcher matcher = pattern.matcher(fileName);
            if(matcher.find()){
                return matcher.group();
            }else {
                return "";
            }
        }

        private static void deleteExtraLogs(final String filePath){
            File file = new File(filePath);
            File sourceDir = file.getParentFile();
            // Size of the whole directory, counting files not named like logs too.
            long totalSize = FileUtils.getSize(sourceDir);
            // Deletes the file whose name sorts first, then measures again; stops when the total
            // is at most 70 MiB (73,400,320 bytes), when nothing is found, or when a delete fails,
            // so the loop cannot spin on one file.
            while(totalSize > MAX_LOG_DIR_SIZE){
                File oldFile = RiverLogger.findEarliestFile(sourceDir.getAbsolutePath());
                if (oldFile != null) {
                    if(!oldFile.delete()){
                        Log.w(LogHelper.LOG_TAG, "deleteExtraLogs delete "+oldFile+" failed!");
                        break;
                    }
                    totalSize = FileUtils.getSize(sourceDir);
                }else{
                    break;
                }
            }
        }

        private static void deleteOldLogs(final String filePath, final String targetDate){

            File file = new File(filePath);
            File logDir = file.getParentFile();

            // Only names passing isLogFileName are candidates for deletion by age.
            File[] logs = logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return isLogFileName(filename);
                }
            });
            if(logs == null || logs.length <= 0){
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            try {
                Date date = sdf.parse(targetDate);
                // Cutoff is the start of targetDate minus 7 × 1440 × 60 × 1000 = 604,800,000 ms,
                // which fits in int range; a file dated seven days before targetDate is deleted,
                // one dated six days before is kept.
                long checkDayMS = date.getTime() - (MAX_RETENTION_DAYS *1440 * 60 * 1000);
                Date logDate;
                String logDateStr;
                for(File log : logs){
                    String logName = log.getName();
                    logDateStr = extractDate(logName);
                    // A ParseException here jumps to the catch, leaving the remaining files
                    // unchecked.
                    logDate = sdf.parse(logDateStr);
                    if(logDate.getTime() <= checkDayMS){
                        if(!log.delete()){
                            Log.w(LogHelper.LOG_TAG, "LogHelper delete "+log+" failed!");
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        private static boolean prepareLogFile(String filePath,String date){
            File file = new File(filePath);
            // An existing regular file counts as ready, with no pruning and no new header; a
            // directory with that name fails.
            if(file.exists()){
                if(file.isFile()){
                    return true;
                }else {
                    return false;
                }
            }

            boolean isDir = ensureDirectory(file.getParentFile());
            if(!isDir){
                return false;
            }
            boolean isNewFile = false;
            try {
                // Pruning runs only when the day's file is being created, first by size and then
                // by age.
                deleteExtraLogs(filePath);
                deleteOldLogs(filePath, date);

                // false if the file appeared meanwhile; then no header is written and the method
                // returns false.
                isNewFile = file.createNewFile();
                if(isNewFile){
                    writeHeader(filePath,date);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isNewFile;
        }

        private static boolean ensureDirectory(File dir){
            boolean res;
            if (dir != null) {
                // An existing non-directory at this path fails instead of being replaced.
                if (dir.exists()) {
                    res = dir.isDirectory();
                } else {
                    res = dir.mkdirs();
                }
            } else {
                res = false;
            }
            return res;
        }

        private static void writeHeader(String filePath, String date) {
            // Placeholder values written when there is no context.
            String versionCode = "0";
            String versionName = "0.0";
            String tzName;
            try{
                if(null != appContext){
                    versionCode = ActivityChecker.getVersionCode(appContext);
                    versionName = ActivityChecker.getVersionName(appContext);
                }
                // Any exception from the version or time-zone lookups sets tzName to "None";
                // version values already read are kept.
                tzName = DeviceInfo.getTimeZoneName();
            }catch (Exception e){
                e.printStackTrace();
                tzName = "None";
            }

            StringBuilder sb = new StringBuilder();
            sb.append("************* RiverSDKLog Head ****************").append("\n");
            sb.append("Date of Log        : ").append(date).append(" ").append(tzName).append("\n");
            sb.append("Device Manufacturer: ").append(Build.MANUFACTURER).append("\n");
            sb.append("Device Model       : ").append(Build.MODEL).append("\n");
            sb.append("Android Version    : ").append(Build.VERSION.RELEASE).append("\n");
            sb.append("Android SDK        : ").append(Build.VERSION.SDK_INT).append("\n");
            sb.append("App VersionName    : ").append(versionName).append("\n");
            sb.append("App VersionCode    : ").append(versionCode).append("\n");
            sb.append("************* RiverSDKLog Head ****************").append("\n");
            sb.append("\n");

            // A null message means a failed header write is not queued again.
            writeToFile(null, filePath, sb.toString());
        }

        /**
         * write content to the log file; on failure msg is enqueued again.
         * @param msg
         * @param content
         */
        private static void writeToFile(LogMessage msg, String filePath, String content) {
            try {
                // getWriter can return null, for example on an unsupported encoding; then nothing
                // is written and no error is reported.
                BufferedWriter writer = getWriter(filePath);
                if (writer != null) {
                    writer.write(content);
                }
            } catch (IOException e) {
                Log.w(TAG, "write to file failed!!!"+"msg="+e.getMessage());
                Log.d(TAG, "write to file failed!!!"+"content="+content);
                Log.d(TAG, "start recover enqueue msg!!!!");
                //enqueue this msg again
                if (msg != null && msg.extra == null) {
                    LogLooper me = mainLogLooper();
                    if (me == null) {
                        Log.w(TAG, "No Looper; LogLooper.prepare() wasn't called on this thread.");
                        return;
                    }
                    // Copies the fields into a fresh pooled message, because loop() recycles the
                    // original right after this returns.
                    LogMessage retry = LogMessage.obtain(msg);
                    retry.extra = Boolean.TRUE;
                    // The retry joins the back of asyncQueue, so it may land after lines sent
                    // later.
                    me.queue.enqueueBlocking(retry);
                    Log.d(TAG, "recover enqueue msg success!!!!");
                }
            }
        }

        //******* IO **********

        private static BufferedWriter getWriter(String filePath){
            if(null == writer){
                try{
                    if(!fileReady){
                        // Its result is ignored; the open below is attempted either way.
                        prepareLogFile(filePath,getDateString());
                    }
                    // Opens in append mode with UTF-8, so each reopen after a close continues the
                    // same file.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,true),"UTF-8"));

                    // Each open arms one close; lines written within the delay share this writer,
                    // and later ones reopen it.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flushAndCloseWriter();
                        }
                    },flushDelayMs);

                }catch (FileNotFoundException e){
                    e.printStackTrace();
                    // writer is still null here, so this returns at once; quitting the queue makes
                    // later sends fail until resumeLogging resumes it.
                    flushAndCloseWriter();
                    mainLogLooper().quit();
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            return writer;
        }
    }

    //***** MessageQueue&Message ******
    private static class MessageQueue2 {
        private static final String TAG = "LogMessageQueue";
        /**
         * Set by quit2 inside the queue's monitor and cleared by resume without it.
         */
        private boolean quitting;

        // Returns true if the message queue has been quit.
        public boolean isQuit() {
            return quitting;
        }

        // resume the message queue when the message queue has quit.
        public void resume() {
            quitting = false;
        }

        /**
         * Unbounded by default; take() waits until a message arrives.
         */
        final LinkedBlockingQueue<LogMessage> asyncQueue = new LinkedBlockingQueue<>();
        /**
         * Plain LinkedList; next() checks it before waiting on asyncQueue.
         */
        final LinkedList<LogMessage> syncQueue = new LinkedList<>();

        public int count(){
            // Counts only asyncQueue; items in syncQueue are not included.
            return asyncQueue.size();
        }

        public boolean isEmpty() {
            return asyncQueue.size() == 0;
        }

        public MessageQueue2() {
        }

        /**
         * Enqueue message to syncQueue
         * @param msg
         * @return
         */
        boolean enqueue(LogMessage msg){
            // Same checks as enqueueBlocking, but the message goes to syncQueue, which next()
            // serves first.
            if (quitting) {
                IllegalStateException e = new IllegalStateException(
                        "sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                msg.recycle();
                return false;
            }

            if (msg.isInUse()) {
                Log.w(TAG, msg + " This message is already in use.");
                return false;
            }

            // The flag stays set until obtain() hands the instance out again, so the same instance
            // cannot be queued twice.
            msg.markInUse();
            return syncQueue.offer(msg);
        }

        /**
         * Enqueue message to asyncQueue
         * @param msg
         * @return
         */
        boolean enqueueBlocking(LogMessage msg){
            if (quitting) {
                IllegalStateException e = new IllegalStateException(
                        "sending message to a Handler on a dead thread");
                Log.w(TAG, e.getMessage(), e);
                msg.recycle();
                return false;
            }

            if (msg.isInUse()) {
                Log.w(TAG, msg + " This message is already in use.");
                return false;
            }

            msg.markInUse();
            return asyncQueue.offer(msg);
        }

        LogMessage next(){
            try {
                // take() blocks the log thread while both queues are empty.
                return !syncQueue.isEmpty() ? syncQueue.poll() : asyncQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On interruption or any other failure an empty pooled message is returned instead of
            // null.
            return LogMessage.obtain();
        }

        void quit2(){
            // Synchronized so only the first quit recycles; later calls return early.
            synchronized (this) {
                if (quitting) {
                    return;
                }
                quitting = true;

                recycleAllMessages();
            }
        }

        /**
         * Drained messages go back to the pool with their in-use flag still set until obtained
         * again.
         */
        private void recycleAllMessages(){
            while(!syncQueue.isEmpty()){
                syncQueue.poll().recycle();
            }
            while(!asyncQueue.isEmpty()){
                asyncQueue.poll().recycle();
            }
        }
    }

    /**
     * A log line or a posted task for the log thread. Instances are pooled;
     * get one with {@link #obtain()}.
     */
    private static final class LogMessage {
        public int level;

        public String tag;

        public String msg;

        /**
         * Extra data.
         */
        public Object extra;

        static final int FLAG_IN_USE = 1 << 0;

        private static final Object poolLock = new Object();

        /**
         * Head of a LIFO free list linked through next; poolSize counts its entries.
         */
        private static LogMessage pool;

        private static int poolSize;

        /**
         * Recycled instances beyond 50 are left to garbage collection.
         */
        private static final int MAX_POOL_SIZE = 50;

        /**
         * Bit field; FLAG_IN_USE is its only bit.
         */
        int flags;

        /**
         * Link to the next free message while pooled; set to null when obtained.
         */
        LogMessage next;

        public Runnable callback;

        public LogMessage() {
        }

        /**
         * Return a new Message instance from the global pool. Allows us to
         * avoid allocating new objects in many cases.
         */
        public static LogMessage obtain() {
            // Pops the head of the free list; with the pool empty, a new instance is allocated
            // outside the lock.
            synchronized (poolLock) {
                if (pool != null) {
                    LogMessage m = pool;
                    pool = m.next;
                    m.next = null;
                    m.flags = 0; // clear in-use flag
                    poolSize--;
                    return m;
                }
            }
            return new LogMessage();
        }

        /**
         * Return a copy of orig's level, tag, msg and extra taken from the global pool.
         */
        public static LogMessage obtain(LogMessage orig) {
            // callback and flags are not copied; the copy starts out not in use.
            LogMessage m = obtain();
            m.level = orig.level;
            m.tag = orig.tag;
            m.msg = orig.msg;
            m.extra = orig.extra;
            return m;
        }

        /**
         * @return If set message is in use.
         * This flag is set when the message is enqueued and is only cleared
         * when the message is obtained again from the pool.
         */
        boolean isInUse() {
            return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
        }

        void markInUse() {
            flags |= FLAG_IN_USE;
        }

        /**
         * Clear this message and return it to the global pool if the pool is not full.
         * <p>
         * You MUST NOT touch the Message after calling this function.
         * </p>
         */
        void recycle() {
            // Clears references to tag, text, extra and task so pooled instances hold none; flags
            // are left for obtain() to reset.
            extra= null;
            level = 0;
            tag = null;
            msg = null;
            callback = null;

            synchronized (poolLock) {
                // Pushes onto the free list unless it already holds 50.
                if (poolSize < MAX_POOL_SIZE) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }

        /**
         * Returns a string containing a concise, human-readable description of this object.
         * @return A string containing details about this object.
         */
        @Override
        public String toString() {
            // Omits extra, callback and flags; the queue's in-use warning prints this text.
            StringBuilder sb = new StringBuilder();
            sb.append("LogMessage");
            sb.append("{");
            sb.append("level=");
            sb.append(level);
            sb.append(", ");
            sb.append("tag=");
            sb.append("'");
            sb.append(tag);
            sb.append("'");
            sb.append(", ");
            sb.append("msg=");
            sb.append("'");
            sb.append(msg);
            sb.append("'");
            sb.append("}");
            return sb.toString();
        }
    }
}
