package mappen.android.juxtalab.com.mappen.models.hydra;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.models.BaseMessage;

public class NewEventMessage extends BaseMessage{

    // field name is the JSON key
    public EventEntity p;
}
