// Stands in for Firebase JobDispatcher's Constraint, which can't be had.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;
}
