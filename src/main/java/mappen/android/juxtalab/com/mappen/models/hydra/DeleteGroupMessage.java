/*
 * Group message of type 24 adding no fields.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class DeleteGroupMessage extends AbstractGroupMessage {
    @Override
    public int getType() {
        return 24;
    }
}
