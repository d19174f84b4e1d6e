/*
 * Event response with exactly the status and event fields of its parent.
 */
package mappen.android.juxtalab.com.mappen.models.response;

public class EventDetailResponse extends EventJointResponse {

}
