/*
 * BaseMessage that names a changed comment by its messageId.
 */
package mappen.android.juxtalab.com.mappen.models;

public class UpdateComment extends BaseMessage {
    public String messageId;
}
