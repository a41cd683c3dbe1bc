package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * <br/><strong>JobManager</strong> deal job for river sdk.
 * <p>
 *     It is based on the JobScheduler class for Android original,
 *     but add some api to deal the job between the different api version.
 * </p>
 *
 * <ul>
 *  <li>{@link #getContext()}</li>
 *  <li>{@link #getInstance()}</li>
 *  <li>{@link #getJobScheduler()}</li>
 *  <li>{@link #getComponentName()}</li>
 *  <li>{@link #init(Context)}</li>
 *  <li>{@link #schedule(JobRequest, JobTask.ScheduleFailedListener)}</li>
 *  <li>{@link #runJob(JobParameters, JobTask.FinishedListener)}</li>
 *  <li>{@link #cancelAll()}</li>
 * */
@TargetApi(21)
public class JobManager {

    private static final String TAG = "RiverJobManager";

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile JobManager instance = null;

    private Context context;
    private JobScheduler jobScheduler;
    private ComponentName componentName;

    private SparseArray<JobTask> jobTasks = new SparseArray<JobTask>();

    private JobManager() {
    }

    /**
     * Falls back to the current activity's application context when init was not called. It
     * returns null if there is no activity yet.
     */
    private Context getContext() {
        if (context == null) {
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
            }
        }

        return context;
    }

    /**
     * init jobManager instance.
     * */
    public static JobManager getInstance() {
        if (instance == null) {

            synchronized (JobManager.class) {

                if (instance == null) {
                    instance = new JobManager();
                }
            }
        }

        return instance;
    }

    private JobScheduler getJobScheduler() {
        if (jobScheduler == null) {

            Context c = getContext();

            if (c != null) {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }

        }
        return jobScheduler;
    }

    private ComponentName getComponentName() {
        if (componentName == null) {

            Context c = getContext();
            if (c != null) {
                componentName = new ComponentName(getContext(), RiverJobService.class);
            }

        }
        return componentName;
    }

    /**
     * Uses the application context so the singleton does not hold on to an activity.
     */
    public void init(Context c) {

        // 小于api 21的手机 不需要初始化jobScheduler
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        context = c.getApplicationContext();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(context, RiverJobService.class);
    }

    /**
     * schedule a job to run
     * @param listener listener to deal failed to schedule, null if you don't care.
     * */
    public synchronized void schedule(JobRequest job, JobTask.ScheduleFailedListener listener) {

        // 小于api 21的手机 不需要执行jobScheduler
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (job == null || job.getJob() == null) {
            return;
        }

        // check any dependencies exception
        ComponentName cn = getComponentName();
        JobScheduler js = getJobScheduler();

        if (cn == null || js == null) {
            return;
        }

        // The task name's hashCode is the JobScheduler job id. Two names with the same hash count
        // as one job.
        int index = job.getJob().getName().hashCode();

        // A task with this id is still pending, so the request is dropped. The same name can be
        // scheduled again only after runJob or cancelAll removes it.
        if (jobTasks.get(index) != null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(index, cn);

        // 0 means no minimum latency. JobInfo takes the value in milliseconds.
        if (job.getDelayTime() != 0) {
            // have delay time, set it
            builder.setMinimumLatency(job.getDelayTime());
        }

        // 0 means no override deadline, in milliseconds.
        if (job.getDeadline() != 0) {
            // have deadline, set it
            builder.setOverrideDeadline(job.getDeadline());
        }

        // set network
        if (job.getNetworkType() == 1) {

            // need wifi net work
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }
        else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }

        builder.setRequiresCharging(job.isCharging());

        // time to set ext
        if (job.getExt() != null && job.getExt().size() > 0) {
            builder.setExtras(job.getExt());
        }

        // Registered before scheduling, so runJob can find the task under the same id once the
        // system starts it.
        jobTasks.put(index, job.getJob());

        LogHelper.d(TAG, "Scheduling job");

        if (js.schedule(builder.build()) < 0 ) {
            jobTasks.remove(index);

            // failed to schedule the job, call the listener
            if (listener != null) {
                listener.onScheduleFailed();
            }
        }
    }

    /**
     * run the job task when job service get job
     * */
    public void runJob(JobParameters param, JobTask.FinishedListener listener) {

        JobTask job = jobTasks.get(param.getJobId());
        if (job == null) {
            return;
        }

        jobTasks.remove(param.getJobId());

        executeTask(job, listener);
    }

    /**
     * The listener is attached before dispatch, so the task can report completion from whichever
     * thread it runs on.
     */
    private void executeTask(JobTask job, JobTask.FinishedListener listener) {

        job.setListener(listener);

        if (job.runOnWorkThread()) {
            TaskExecutor.getInstance().executeOnWorkThread(job);
        }
        else {
            TaskExecutor.getInstance().executeOnMainThread(job);
        }

    }

    public void cancelAll() {
        // no scheduler available, nothing to cancel
        if ( getJobScheduler() == null) {
            return;
        }

        // The local map is cleared only if the scheduler call did not throw.
        try {
            getJobScheduler().cancelAll();
            jobTasks.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
