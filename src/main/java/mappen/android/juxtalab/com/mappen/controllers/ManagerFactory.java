/*
 * Holds the one MappenContext for the process, a DirectorImpl created when the class loads, and
 * returns it to every caller of getSharedContext.
 */
package mappen.android.juxtalab.com.mappen.controllers;

public class ManagerFactory {
    //==============================================================================================
    // Class Variables
    //==============================================================================================
    private static final MappenContext mInstance = new DirectorImpl();

    //==============================================================================================
    // Public API
    //==============================================================================================
    public static MappenContext getSharedContext() {
        // The same instance every time, so every manager reached through it is shared app-wide.
        return mInstance;
    }
}
