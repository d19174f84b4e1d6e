package mappen.android.juxtalab.com.mappen.fragments.listeners;

import android.os.Bundle;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */

public interface FragmentInteractionListener {

    /**
     * Every presenter here sends its bundle with "fragment_holder" and "action_code" ints, so the
     * receiver must read both keys to route the event.
     */
    void onFragmentInteraction(final Bundle params);

}
