package com.lanrato.riversdk.common.log.pretty;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for pretty printing objects to terminal in a
 * form that is easy to read.
 */
public class PrettyLogger {
    /**
     * Spaces per nesting level in the formatted JSON.
     */
    private static final int INDENT = 4;

    /**
     * Takes in a JSON string and prints to terminal with indentation.
     * @param tag for the log statement
     * @param jsonString the JSON String to print. If it cannot be
     *                   parsed, it is printed as is.
     * @param head a String to precede the jsonString
     */
    public static void printJson(String tag, String jsonString, String head) {
        jsonString = formatJson(jsonString);
        LogBorder.printBorder(tag, true);
        StringBuilder sb = new StringBuilder();
        sb.append(head)
                .append(LogHelper.LINE_SEPARATOR)
                .append(jsonString);
        // Each line is logged on its own, so every line of the indented JSON gets the box prefix.
        // The head comes first, on its own line.
        String[] lines = sb.toString().split(LogHelper.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "\u2551 " + line);
        }
        LogBorder.printBorder(tag, false);
    }

    private static String formatJson(String jsonString) {
        try {
            // Only input starting with "{" or "[" is reformatted. Leading whitespace or any other
            // text leaves it as it is, and a parse failure returns the input unchanged.
            if (jsonString.startsWith("{")) {
                jsonString = new JSONObject(jsonString).toString(INDENT);
            } else if (jsonString.startsWith("[")) {
                jsonString = new JSONArray(jsonString).toString(INDENT);
            }
        }
        catch (JSONException e) {}
        return jsonString;
    }
}
