// Stands in for Firebase JobDispatcher's Lifetime, which can't be had.
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** The job is kept over reboots. */
    public static final int FOREVER = 2;
}
