// Stands in for Firebase JobDispatcher's Job and Job.Builder, which can't be had. The retry strategy is
// not kept (the app's jobs never ask for a retry), and JobScheduler always replaces a job of the same tag.
package com.firebase.jobdispatcher;

public final class Job {

    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    JobTrigger.ExecutionWindowTrigger trigger;
    int lifetime;
    int[] constraints = {};

    private Job() {
    }

    public static final class Builder {

        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            job.trigger = (JobTrigger.ExecutionWindowTrigger) trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
