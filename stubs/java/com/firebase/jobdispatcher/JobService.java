// Stands in for Firebase JobDispatcher's JobService, which can't be had: a platform JobService (declare
// it with android:permission="android.permission.BIND_JOB_SERVICE") that hands the JobScheduler's calls
// on with the job's tag, and jobFinished back.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new Parameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new Parameters(params));
    }

    /** Tells the platform that the job, whose onStartJob returned true, is done. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(((Parameters) job).params, needsReschedule);
    }

    private static final class Parameters implements JobParameters {

        final android.app.job.JobParameters params;

        Parameters(android.app.job.JobParameters params) {
            this.params = params;
        }

        @Override
        public String getTag() {
            return params.getExtras().getString(EXTRA_TAG);
        }
    }
}
