/*
 * Callbacks for the lifecycle of a chunked transfer task; onProgress reports sizes instead of the
 * task.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * 分块传输任务的状态监听
 */
public interface TaskHandlerListener {

    void onError(int errType, ChunkTask task, Exception e);

    void onFinished(ChunkTask task);

    void onProgress(long chunkSize, long totalSize);

    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onStop(ChunkTask task);
}
