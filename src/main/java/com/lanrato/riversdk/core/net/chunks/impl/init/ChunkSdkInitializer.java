/*
 * Holds the Context for the chunk module and derives from it the default download folder, "chunks"
 * under its files directory. The folder is null until init runs.
 */
package com.lanrato.riversdk.core.net.chunks.impl.init;

import android.content.Context;

import java.io.File;

/**
 * 分块传输模块初始化：保存应用上下文，提供默认保存目录
 */
public class ChunkSdkInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static File getDefaultDir() {
        return appContext == null ? null : new File(appContext.getFilesDir(), "chunks");
    }
}
