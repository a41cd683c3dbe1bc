/*
 * Prints one frame line at DEBUG level: a start character for top or bottom followed by the LINE
 * string twice, 64 characters in all. It calls Log.d directly, so LogHelper's debug filter does
 * not apply.
 */
package com.lanrato.riversdk.common.log.pretty;

import android.util.Log;

/**
 * Top and bottom frame lines around a pretty-printed log block.
 */
public class LogBorder {

    private static final String LINE = "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    public static void printBorder(String tag, boolean isTop) {
        Log.d(tag, (isTop ? "\u2554" : "\u255A") + LINE + LINE);
    }
}
