/*
 * Base for runnable work identified by name; subclasses supply run, and JobManager attaches a
 * FinishedListener just before handing the task to an executor.
 */
package com.lanrato.riversdk.core.jobservice;

public abstract class JobTask implements Runnable {

    private String name;

    private boolean runOnWorkThread = true;

    private FinishedListener listener;

    public JobTask(String name) {
        this.name = name;
    }

    public FinishedListener getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    /**
     * Defaults to true; JobManager uses it to choose the worker thread or the main thread.
     */
    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public void setListener(FinishedListener listener) {
        this.listener = listener;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }

    public interface FinishedListener {
        void onFinished();
    }

    public interface ScheduleFailedListener {

        void onScheduleFailed();
    }
}
