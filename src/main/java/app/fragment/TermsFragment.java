/*
 * Shows a fixed terms-and-conditions layout with the icons removed from the toolbar's left item.
 * It holds a FragmentHost reference from attach to detach and adds no other behaviour.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.listener.ActionHandler;
import app.core.listener.FragmentHost;

import com.gov.in.R;

public class TermsFragment extends Fragment {
    View rootView;
    private ActionHandler drawerListener;
    TextView leftText;
    ImageView centerImage;
    FragmentHost hostListener;

    private void setupToolbar() {
        leftText = rootView.findViewById(R.id.toolbar_left_tv);
        centerImage = rootView.findViewById(R.id.toolbar_center_img);
        // Passing 0 for all four sides removes any compound drawables that the layout set on the
        // left toolbar text.
        leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only a host that implements FragmentHost is kept; with any other host hostListener
            // stays null.
            if (context instanceof FragmentHost) {
                this.hostListener = (FragmentHost) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        setupToolbar();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hostListener = null;
    }
}
