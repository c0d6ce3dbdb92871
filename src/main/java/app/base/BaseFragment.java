package app.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages shown in HomeActivity's pager.
 */
public class BaseFragment extends Fragment {
}
