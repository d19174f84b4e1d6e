/*
 * BaseMessage that names a user to remove by userId.
 */
package mappen.android.juxtalab.com.mappen.models;

public class RemoveUser extends BaseMessage {
    public String userId;
}
