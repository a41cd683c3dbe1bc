/*
 * Reads files packaged in the app's assets through the AssetManager, either testing that one opens
 * or returning its text.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {
    /**
     * Existence is tested by opening the asset; any exception, including a missing file, yields
     * false.
     */
    public static boolean isAssetExists(Context context, String filename) {
        try {
            context.getAssets().open(filename);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readAsset(String filename, Context context) {
        StringBuilder returnString = new StringBuilder();

        try {
            AssetManager manager = context.getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(filename)));

            String line;
            // readLine strips line endings, so lines are joined with no separator; an IOException
            // returns whatever was read so far.
            while((line = reader.readLine()) != null) {
                returnString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnString.toString();
    }
}
