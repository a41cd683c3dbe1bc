/*
 * Sends SDK log messages to logcat and, once init turns it on, to RiverLogger's file log. init
 * sets the shared tag and the two volatile flags, and every d/i/w/e/exception call goes through
 * print, which fills in null tags and messages and applies the level filter. The varargs overloads
 * first join their arguments with " , ". Before init, only warnings and errors reach logcat and
 * nothing goes to the file.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.pretty.RiverLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK log entry: logcat (debug mode prints every level, otherwise only warnings and errors)
 * and, in debug mode, the RiverLogger log file.
 */
public class LogHelper {

    /**
     * Public and mutable; init replaces it only with a non-empty tag, and print falls back to it
     * when a caller passes a null tag.
     */
    public static String LOG_TAG = "RiverSDK";

    public static final String LINE_SEPARATOR = "\n";

    /** level letters, indexed by android.util.Log level - 1 */
    public static final String[] LOGLEVEL = {"?", "V", "D", "I", "W", "E", "A"};

    private static volatile boolean debugMode = false;

    private static volatile boolean fileLog = false;

    public static void init(Context context, String tag, boolean debug) {
        if (tag != null && tag.length() > 0) {
            LOG_TAG = tag;
        }
        debugMode = debug;
        // The file log starts only in debug mode with a context; a later init with debug false
        // just stops print from forwarding to it.
        if (debug && context != null) {
            RiverLogger.startLogThread(context);
            fileLog = true;
        } else {
            fileLog = false;
        }
    }

    public static boolean isDebug() {
        return debugMode;
    }

    /** restarts the file log after it quit (e.g. the log file could not be opened) */
    public static void resumePrint(Context context) {
        // Acts only when init turned the file log on, so resuming never starts file logging that
        // was not enabled.
        if (fileLog) {
            RiverLogger.resumeLogging(context);
        }
    }

    public static void d(String msg) {
        print(Log.DEBUG, LOG_TAG, msg);
    }

    public static void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, join(msgs));
    }

    public static void i(String msg) {
        print(Log.INFO, LOG_TAG, msg);
    }

    public static void i(String tag, Object... msgs) {
        print(Log.INFO, tag, join(msgs));
    }

    public static void w(String msg) {
        print(Log.WARN, LOG_TAG, msg);
    }

    public static void w(String tag, Object... msgs) {
        print(Log.WARN, tag, join(msgs));
    }

    public static void e(String msg) {
        print(Log.ERROR, LOG_TAG, msg);
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, join(msgs));
    }

    public static void exception(String tag, Throwable t) {
        if (t == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        print(Log.ERROR, tag, sw.toString());
    }

    private static String join(Object... msgs) {
        if (msgs == null) {
            // A null varargs array logs "null"; null elements are appended as "null" by
            // StringBuilder.
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                sb.append(" , ");
            }
            sb.append(msgs[i]);
        }
        return sb.toString();
    }

    private static void print(int level, String tag, String msg) {
        if (tag == null) {
            tag = LOG_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        // Levels are ordered, so WARN (5) and ERROR (6) always pass while DEBUG (3) and INFO (4)
        // need debugMode; the file log has no level filter.
        if (debugMode || level >= Log.WARN) {
            Log.println(level, tag, msg);
        }
        if (fileLog) {
            RiverLogger.log(level, tag, msg);
        }
    }
}
