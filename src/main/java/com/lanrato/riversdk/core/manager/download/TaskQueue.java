/*
 * Thread-safe wrapper around DownloadQueue. Each operation is synchronized on this instance
 * because the underlying ArrayList has no locking of its own. Null tasks are ignored. dequeue
 * returns null and size returns zero when nothing is queued.
 */
package com.lanrato.riversdk.core.manager.download;

import com.lanrato.riversdk.core.manager.download.task.DownloadQueue;
import com.lanrato.riversdk.core.manager.download.task.DownloadTask;

public class TaskQueue {
    public static final String TAG = "QueueManager";
    /** 当数据源队列 */
    private DownloadQueue downloadQueue = null;

    public TaskQueue() {
        downloadQueue = new DownloadQueue();
    }

    public synchronized void enqueue(DownloadTask task) {
        if(task != null && downloadQueue != null) {
            downloadQueue.add(task);
        }
    }

    public synchronized void remove(DownloadTask task) {
        if(task != null && downloadQueue != null) {
            downloadQueue.remove(task);
        }
    }

    public synchronized DownloadTask dequeue() {
        if(downloadQueue != null) {
            return downloadQueue.poll();
        }
        return null;
    }
    /**
     * On a non-empty queue an index past the end throws IndexOutOfBoundsException. On an empty
     * queue the index is ignored.
     */
    public synchronized void insert(DownloadTask task, int index) {
        if(task != null && downloadQueue != null) {
            downloadQueue.insert(task,index);
        }
    }


    public synchronized int size() {
        if(downloadQueue != null) {
            return downloadQueue.size();
        }
        return 0;
    }

    public synchronized void clear() {
        if(downloadQueue != null) {
            downloadQueue.clear();
        }
    }


}
