/*
 * Group message of type 12 adding no fields.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class LeftGroupMessage extends AbstractGroupMessage {

    @Override
    public int getType() {
        return 12;
    }
}
