package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Looks resources up by name in the app package (the SDK ships without an R class of its own).
 * Ids are 0 when the resource is absent.
 */
public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    public static int getIdentifier(Context context, String name, String type) {
        if (context == null || StringUtils.isEmpty(name)) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.w(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /** view id */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /** the string resource's text, "" when there is none */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /** the colour value of the color resource, 0 when there is none */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        if (id == 0) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    /** keeps the SDK's screens at font scale 1 whatever the system font size */
    @SuppressWarnings("deprecation")
    public static Resources forbidFontChange(Context context, Resources resources) {
        if (resources == null) {
            return null;
        }
        Configuration config = resources.getConfiguration();
        if (config.fontScale != 1.0f) {
            Configuration newConfig = new Configuration(config);
            newConfig.fontScale = 1.0f;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }
}
