/*
 * Declares no methods, so implementing it adds no requirements.
 */
package mappen.android.juxtalab.com.mappen.controllers;

public interface DeviceContactManager {
}
