/*
 * Group message of type 10 adding no fields.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class GroupCreationMessage extends AbstractGroupMessage {
    @Override
    public int getType() {
        return 10;
    }
}
