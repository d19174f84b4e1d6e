/*
 * Declares how to record, remove and check update entries keyed by event id.
 */
package mappen.android.juxtalab.com.mappen.controllers;

public interface EventUpdateManager extends MappenContext {
    void addEventUpdate(String eventId);

    void cleanUpEventUpdate(String eventId);

    boolean hasEventUpdate(String eventId);
}
