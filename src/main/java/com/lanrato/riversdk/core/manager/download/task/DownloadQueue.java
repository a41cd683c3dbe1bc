/*
 * List-backed FIFO of download tasks with no locking; TaskQueue provides the synchronization.
 * Tasks are appended at the tail and polled from the head. Null tasks are ignored.
 */
package com.lanrato.riversdk.core.manager.download.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:下载任务队列，为线程提供数据的数据源。<br>
 */

public class DownloadQueue {
    public static final String TAG = "DownloadQueue";

    /** 保存数据的队列 */
    private List<DownloadTask> items = new ArrayList<>();

    public DownloadQueue() {
    }

    public void add(DownloadTask newItem) {
        if (newItem != null && items != null) {
            items.add(newItem);
        }
    }

    /**
     * Returns the argument whether or not it was in the list, so the result cannot tell a caller
     * if anything was removed.
     */
    public DownloadTask remove(DownloadTask oldItem) {
        if (oldItem != null && items != null && items.contains(oldItem)) {
            items.remove(oldItem);
            return oldItem;
        }

        return oldItem;
    }

    public int size() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    /**
     * The index is used only when the list already has items. On an empty list the task is simply
     * appended, whatever the index.
     */
    public void insert(DownloadTask downloadTask, int index) {
        if (downloadTask == null || items == null) {
            return;
        }

        if (items.size() > 0) {
            items.add(index, downloadTask);
        } else {
            items.add(downloadTask);
        }
    }

    /**
     * Removes from index 0, which gives FIFO order. Each poll shifts the remaining elements down
     * one place. An empty list yields null.
     */
    public DownloadTask poll() {
        if (items != null && items.size() > 0) {
            DownloadTask poll = items.remove(0);
            return poll;
        }
        return null;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

}
