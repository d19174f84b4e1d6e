/*
 * Declares an empty presenter with no fields or behavior.
 */
package mappen.android.juxtalab.com.mappen.fragments.presenters;

public class CheersFragmentPresenter {

    public CheersFragmentPresenter() {
    }

}
