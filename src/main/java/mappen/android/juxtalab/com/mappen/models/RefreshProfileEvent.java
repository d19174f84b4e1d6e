/*
 * Fieldless BaseMessage whose type alone signals a profile refresh.
 */
package mappen.android.juxtalab.com.mappen.models;

public class RefreshProfileEvent extends BaseMessage {
}
