/*
 * BaseMessage that declares no fields, only an empty no-argument constructor.
 */
package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class LogoutMessage extends BaseMessage {
    public LogoutMessage() {

    }
}
