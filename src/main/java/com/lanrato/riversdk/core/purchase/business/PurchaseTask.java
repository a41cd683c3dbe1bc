/*
 * A named unit of work for PurchaseTaskPool. A subclass puts the builder call in run(), the pool
 * wraps the builder's callback to learn when the task ends, and the flag chooses a worker thread
 * (the default) or the main thread.
 */
package com.lanrato.riversdk.core.purchase.business;

import com.lanrato.riversdk.core.purchase.PurchaseBuilder;

public abstract class PurchaseTask {

    private String taskName;

    /**
     * The pool reads and replaces this builder's callback when the task starts, so it must be
     * non-null once the task is submitted.
     */
    private PurchaseBuilder action;

    private boolean runOnWorkThread = true;


    public PurchaseTask(String taskName, PurchaseBuilder action) {
        this.taskName = taskName;
        this.action = action;
    }

    public PurchaseTask(String taskName, PurchaseBuilder action, boolean runOnWorkThread) {
        this.taskName = taskName;
        this.action = action;
        this.runOnWorkThread = runOnWorkThread;
    }

    public abstract void run();

    public PurchaseBuilder getAction() {
        return action;
    }

    /**
     * disposeTask matches tasks by this name, so tasks that share a name are treated alike.
     */
    public String getName() {
        return taskName;
    }

    public boolean runOnWorkThrad() {
        return runOnWorkThread;
    }

    public void setAction(PurchaseBuilder action) {
        this.action = action;
    }

    public void setName(String taskName) {
        this.taskName = taskName;
    }

    public void setRunOnWorkThrad(boolean runOnWorkThrad) {
        this.runOnWorkThread = runOnWorkThrad;
    }
}
