/*
 * Describes a job to schedule: the JobTask to run plus its charging, network, delay, deadline and
 * extras constraints. Values are gathered on the nested Builder, whose setters return the builder
 * for chaining, and build copies them into a new request that only exposes getters.
 */
package com.lanrato.riversdk.core.jobservice;

import android.os.PersistableBundle;

public class JobRequest {

    /**
     * Each build call makes a fresh JobRequest from the current builder values, so one builder can
     * produce several requests; the ext bundle and the task are shared by reference rather than
     * duplicated.
     */
    public static final class Builder {

        private PersistableBundle ext;
        private JobTask job;

        /**
         * 1 for unmetered network, any other value for any network
         * */
        private int networkType = 0;

        /**
         * whether the job requires charging
         */
        private boolean charging = false;

        /**
         * minimum delay time, if 0, no delay
         */
        private long delayTime = 0;

        /**
         * deadline, if 0, no deadline
         */
        private long deadline = 0;

        public JobRequest build() {
            JobRequest request = new JobRequest();
            request.charging = charging;
            request.networkType = networkType;
            request.deadline = deadline;
            request.delayTime = delayTime;
            request.ext = ext;
            request.job = job;

            return request;
        }

        public Builder setCharging(boolean isCharging) {
            this.charging = isCharging;
            return this;
        }

        /**
         * JobManager hands this to JobInfo.Builder.setOverrideDeadline, which takes milliseconds;
         * because 0 means no deadline, a deadline of exactly zero cannot be requested.
         */
        public Builder setDeadline(long dead) {
            this.deadline = dead;
            return this;
        }

        /**
         * Passed to setMinimumLatency in milliseconds; as with the deadline, 0 skips the call.
         */
        public Builder setDelayTime(long delayWhenRun) {
            this.delayTime = delayWhenRun;
            return this;
        }

        public Builder setExt(PersistableBundle ext) {
            this.ext = ext;
            return this;
        }

        public Builder setJob(JobTask task) {
            this.job = task;
            return this;
        }

        public Builder setNetWorkType(int type) {
            this.networkType = type;
            return this;
        }
    }

    /**
     * These fields are written only by Builder.build, since the request has no setters of its own.
     */
    private boolean charging;
    private JobTask job;
    private long delayTime;
    private long deadline;
    private PersistableBundle ext;
    private int networkType;

    public int getNetworkType() {
        return networkType;
    }

    public boolean isCharging() {
        return charging;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public JobTask getJob() {
        return job;
    }

    public PersistableBundle getExt() {
        return ext;
    }
}
