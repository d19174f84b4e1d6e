/*
 * Declares empty View and Presenter interfaces that set no methods.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public interface CheersFragmentContract {
    interface View {

    }

    interface Presenter {

    }
}
