package app.core.listener;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts a fragment, to run the fragment's toolbar actions.
 */
public interface ActionHandler {
    void onFragmentAction(Fragment fragment, String action);
}
