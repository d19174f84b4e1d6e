// Stands in for Firebase JobDispatcher's RetryStrategy, which can't be had; not applied (see Job).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
