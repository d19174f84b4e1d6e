/*
 * Timed basic message adding no fields; it reports type 14.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class AddedYouMessage extends AbstractBasicTimedMessage {
    @Override
    public int getType() {
        return 14;
    }
}
