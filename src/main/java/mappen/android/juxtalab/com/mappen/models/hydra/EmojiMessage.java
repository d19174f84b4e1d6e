/*
 * ChatMessage with identical fields that reports type 28 instead of 0.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

public class EmojiMessage extends ChatMessage {
    @Override
    public int getType() {
        return 28;
    }
}
