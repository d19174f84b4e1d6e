/*
 * BaseMessage that names a message to unsend by its guid.
 */
package mappen.android.juxtalab.com.mappen.models;

public class UnsendMessage extends BaseMessage {
    public String guid;
}
