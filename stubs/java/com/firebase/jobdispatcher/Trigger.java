// Stands in for Firebase JobDispatcher's Trigger, which can't be had.
package com.firebase.jobdispatcher;

public final class Trigger {

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
