// Stands in for Firebase JobDispatcher's GooglePlayDriver, which can't be had: schedules each job with
// the platform JobScheduler under the id tag.hashCode(), run by the job's own service (a platform job
// service, see JobService). A recurring job runs once every window end; ON_ANY_NETWORK asks for a
// network, and Lifetime.FOREVER keeps the job over reboots (the app needs RECEIVE_BOOT_COMPLETED).
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public final class GooglePlayDriver {

    private final Context context;
    private final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.context = context;
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    int schedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(JobService.EXTRA_TAG, job.tag);
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        if (job.recurring) {
            info.setPeriodic(job.trigger.getWindowEnd() * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.getWindowStart() * 1000L).setOverrideDeadline(job.trigger.getWindowEnd() * 1000L);
        }
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : 1;
    }

    int cancel(String tag) {
        scheduler.cancel(tag.hashCode());
        return 0;
    }

    int cancelAll() {
        scheduler.cancelAll();
        return 0;
    }
}
