// Stands in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher),
// which can't be had; the jobs go to the platform JobScheduler through GooglePlayDriver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public int cancelAll() {
        return driver.cancelAll();
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        if (driver.schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException();
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
    }
}
