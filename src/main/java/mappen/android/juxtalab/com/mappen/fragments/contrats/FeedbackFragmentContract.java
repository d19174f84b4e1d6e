/*
 * Declares an empty View and a Presenter that sends feedback and takes an enabled flag.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class FeedbackFragmentContract {

    public interface View {

    }

    public interface Presenter {
        void sendFeedbackClicked();

        void updateContent(boolean isEnabled);
    }

}
