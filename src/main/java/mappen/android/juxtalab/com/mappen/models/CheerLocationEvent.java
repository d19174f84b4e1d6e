/*
 * BaseMessage that identifies a cheer by its cheerId alone.
 */
package mappen.android.juxtalab.com.mappen.models;

public class CheerLocationEvent extends BaseMessage{
    public String cheerId;
}
