/*
 * Shows one OTP card per stored account and sets up the toolbar according to the host activity.
 * onAttach casts the context to ActionHandler. onCreateView inflates the layout, sets up the
 * toolbar and loads every credential from the AuthPushDbHelper singleton into an OtpListAdapter.
 * onDetach drops the handler.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.listener.ActionHandler;
import app.database.AuthPushDbHelper;
import app.ui.adapter.OtpListAdapter;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.MainActivity;
import com.gov.in.R;

/**
 * OTP screen whose toolbar depends on the host: plain in MainActivity, a drawer button in
 * HomeActivity. Below it, one OTP card per stored account.
 */
public class OtpFragment extends Fragment {
    View rootView;
    TextView leftText;
    ImageView centerImage;
    ActionHandler drawerListener;

    /**
     * Must run after rootView is inflated because it looks up views inside it; a host that is
     * neither activity leaves the toolbar as the layout defines it.
     */
    private void setupToolbar() {
        leftText = rootView.findViewById(R.id.toolbar_left_tv);
        centerImage = rootView.findViewById(R.id.toolbar_center_img);
        if (getActivity() instanceof MainActivity) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (getActivity() instanceof HomeActivity) {
            // In HomeActivity the left toolbar item opens the navigation drawer
            leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the tap to the host with the action string "drawer_action"; what
                    // happens next is up to the host.
                    drawerListener.onFragmentAction(OtpFragment.this, "drawer_action");
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not an ActionHandler makes this cast throw ClassCastException, which
            // is printed and leaves drawerListener null.
            this.drawerListener = (ActionHandler) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        rootView = inflater.inflate(R.layout.frag_otps_frag, container, false);
        setupToolbar();
        RecyclerView otpList = rootView.findViewById(R.id.rv_otps);
        otpList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Credentials are read once, when the view is created, so accounts stored later appear
        // only after the view is rebuilt.
        otpList.setAdapter(new OtpListAdapter(getContext(), AuthPushDbHelper.getInstance(getContext()).getAllCredentials()));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.drawerListener = null;
    }
}
