// Stands in for Firebase JobDispatcher's JobTrigger, which can't be had.
package com.firebase.jobdispatcher;

public abstract class JobTrigger {

    /** Run between windowStart and windowEnd seconds from now. */
    public static final class ExecutionWindowTrigger extends JobTrigger {

        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
