/*
 * Declares empty View and Presenter interfaces that set no methods.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public interface SplashFragmentContract {
    interface View {

    }

    interface Presenter {

    }
}
