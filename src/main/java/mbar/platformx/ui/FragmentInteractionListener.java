package mbar.platformx.ui;

import android.view.View;

/**
 * Listens to interactions with a fragment.
 */
public interface FragmentInteractionListener {

    /**
     * This method is called by a
     * Fragment to indicate that it has been interacted with. This view passed as a parameter
     * may be used to identify the interacting fragment.
     *
     * @param view The Fragments view object.
     */
    void onFragmentInteraction(View view);
}
