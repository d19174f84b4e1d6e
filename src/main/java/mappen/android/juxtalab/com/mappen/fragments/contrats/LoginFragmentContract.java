/*
 * Declares an empty View and a Presenter with two sign-in actions and one that takes the privacy
 * terms text view.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import com.ixsatro.android.commonlibrary.views.JLTextView;

public interface LoginFragmentContract {

    interface View {

    }

    interface Presenter {

        void signInWithGoogleClicked();

        void signInClicked();

        void handlePrivacyTerms(JLTextView privacyTerms);
    }

}
