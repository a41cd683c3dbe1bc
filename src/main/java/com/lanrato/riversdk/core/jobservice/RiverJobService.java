/*
 * Job service entry point that hands each started job to JobManager, which looks up the task by
 * job id and runs it.
 */
package com.lanrato.riversdk.core.jobservice;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * for API version greater then or equal 21, if the version less, do nothing
 * */
@TargetApi(21)
public class RiverJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {

        JobManager.getInstance().runJob(params, new JobTask.FinishedListener() {

            @Override
            public void onFinished() {
                jobFinished(params, false);
            }
        });

        // Returning true keeps the job active until the listener calls jobFinished, which asks for
        // no reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {

        return false;
    }

}
