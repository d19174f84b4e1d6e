/*
 * Instantiable AbstractIdMessage with no additions; getType returns its type field.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class IdMessage extends AbstractIdMessage {
}
