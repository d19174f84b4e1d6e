/*
 * A Presenter sends a comment for an EventEntity, and a View has one callback,
 * afterSendCommentsView.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;

public class EnterCommentFragmentContract {

    public interface View {
        void afterSendCommentsView();
    }

    public interface Presenter {
        void sendComments(EventEntity event, String comment);

        void cancelExitClicked();
    }

}
