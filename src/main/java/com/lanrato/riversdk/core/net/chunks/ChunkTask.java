/*
 * Mutable description and progress record of one transfer, built through TaskBuilder because the
 * constructor is private. Callers fill in the identity, target, storage and request fields. During
 * a transfer, BaseTaskHandler updates state, chunkSize, totalSize, downloaded and startOffset.
 * NetTaskPoolExecutor keys tasks by name, and it chooses a handler from handler and type. Fields
 * are plain, with no volatile or locking.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务单元
 */
public class ChunkTask {

    /**
     * Key of NetTaskPoolExecutor.runningTasks; a second submit with the same name is rejected
     * while the first is still running or queued.
     */
    private String name;   //任务名,必须唯一
    private String fileName;    //可选字段，任务保存时的文件名
    private String targetUrl;   //目标地址
    /**
     * BaseTaskHandler stores the overall size from getTotalSize() here, both at start and again
     * after prepare.
     */
    private long chunkSize;     //处理的数据单元大小
    /**
     * During transfer this is downloaded plus the length of the latest chunk, which is that
     * chunk's end offset.
     */
    private long totalSize;     //总的大小
    /**
     * Advanced to totalSize after each chunk that passes isNetworkOk().
     */
    private long downloaded;    //已经处理的进度
    private long startOffset;   //目标开始处理的位置
    private String filePath;    //目标路径
    /**
     * With no handler set, NetTaskPoolExecutor creates a DefaultTaskHandler only when this equals
     * 2; with any other value the task is dropped with a log.
     */
    private int type;           //任务类型，便于区分默认处理类与自定义处理类
    private boolean coverFile = true;    //是否覆盖同名文件
    private Object ext;         //扩展用途
    /**
     * Starts at 0, which matches no TaskState constant, until BaseTaskHandler.start sets STARTED.
     */
    private int state;          //任务状态
    private BaseTaskHandler handler;  //任务处理类，为空则使用默认处理类
    private TaskHandlerListener listener;   //状态监听
    /**
     * Null until setRequestParams or addRequestParam supplies a map.
     */
    private Map<String, String> requestParams;  //请求报文体中的参数
    private Map<String, String> requestHeaders;    //请求报文头中的内容


    public String getFilePath() {
        return filePath;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }


    public long getDownloaded() {
        return downloaded;
    }


    public int getState() {
        return state;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public TaskHandlerListener getListener() {
        return listener;
    }

    public int getType() {
        return type;
    }

    public boolean isCoverFile() {
        return coverFile;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public String getFileName() {
        return fileName;
    }

    public Object getExt() {
        return ext;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Private, so TaskBuilder is the only way to create a task.
     */
    private ChunkTask() {
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 给外部 业务用
     *
     * @param totalSize
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }


    public void setExt(Object ext) {
        this.ext = ext;
    }


    public void setHandler(BaseTaskHandler handler) {
        this.handler = handler;
    }


    public void setCoverFile(boolean coverFile) {
        this.coverFile = coverFile;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setListener(TaskHandlerListener listener) {
        this.listener = listener;
    }


    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }


    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }


    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * 任务构造类
     */
    public final static class TaskBuilder {
        /**
         * Every builder call changes this single instance, and build() returns it as it is.
         * Builder calls made after build() therefore still change the built task, and calling
         * build() twice gives the same object.
         */
        private ChunkTask task;

        public TaskBuilder() {
            task = new ChunkTask();
        }

        /**
         * Only the value is URL-encoded as UTF-8, so "a b&c" is stored as "a+b%26c". The key is
         * used as given, a repeated key overwrites the earlier value, and the map is created on
         * first use. UTF-8 is a charset every JVM supports, so the catch does not run for it.
         */
        public TaskBuilder addRequestHeader(String key, String value) {
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if(task.requestHeaders == null) {
                task.requestHeaders = new HashMap<>();
            }
            task.requestHeaders.put(key, value);
            return this;
        }

        /**
         * Same encoding and lazy map creation as addRequestHeader, applied to the request
         * parameter map.
         */
        public TaskBuilder addRequestParam(String key, String value) {
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(task.requestParams == null) {
                task.requestParams = new HashMap<>();
            }
            task.requestParams.put(key, value);
            return this;
        }

        public ChunkTask build() {
            return this.task;
        }

        public TaskBuilder setCoverFile(boolean coverFile) {
            task.setCoverFile(coverFile);
            return this;
        }

        public TaskBuilder setExt(Object ext) {
            task.setExt(ext);
            return this;
        }

        public TaskBuilder setFileName(String fileName) {
            task.setFileName(fileName);
            return this;
        }

        public TaskBuilder setFilePath(String filePath) {
            task.setFilePath(filePath);
            return this;
        }

        public TaskBuilder setHandler(BaseTaskHandler handler) {
            task.setHandler(handler);
            return this;
        }

        public TaskBuilder setName(String name) {
            task.setName(name);
            return this;
        }

        /**
         * Stores the map as given, without encoding; later addRequestHeader calls write into this
         * same map.
         */
        public TaskBuilder setRequestHeaders(Map<String, String> requestHeaders) {
            task.setRequestHeaders(requestHeaders);
            return this;
        }

        public TaskBuilder setRequestParams(Map<String, String> requestParams) {
            task.setRequestParams(requestParams);
            return this;
        }

        public TaskBuilder setTargetUrl(String targetUrl) {
            task.setTargetUrl(targetUrl);
            return this;
        }

        public TaskBuilder setTaskHandlerListener(TaskHandlerListener listener) {
            task.setListener(listener);
            return this;
        }

        public TaskBuilder setType(int type) {
            task.setType(type);
            return this;
        }
    }

    /**
     * 任务类型
     */
    public final static class TaskType {
        public static final int TYPE_DEFAULT = 1;
        public static final int TYPE_CUSTOM = 2;
    }

    /**
     * 任务状态
     */
    public final static class TaskState {
        /**
         * stop() treats ERROR, STOPPED and FINISHED as terminal states.
         */
        public static final int STATE_ERROR = -1;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_STOPPED = 2;
        public static final int STATE_FINISHED = 3;
        public static final int STATE_STARTED = 4;
        public static final int STATE_WAITING = 5;
    }
}
