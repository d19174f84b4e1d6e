/*
 * Timed basic message adding no fields; it reports type 15.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class AddedYouBackMessage extends AbstractBasicTimedMessage {
    @Override
    public int getType() {
        return 15;
    }
}
