/*
 * Contract for objects that supply their own custom header URL as a string.
 */
package mappen.android.juxtalab.com.mappen.models;

public interface HeaderURL {
    String headerCustomUrl();
}
