/*
 * Shows the host activity's registered devices in a vertical list, with a total count above it.
 * onAttach keeps the activity as host when it implements FragmentHost. onCreateView passes this
 * fragment and that host to the adapter and reads the count from the host's response. onDetach
 * drops the host reference.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.adapter.ActivatedDevicesAdapter;
import app.core.listener.FragmentHost;

import com.gov.in.R;

public class ActivatedDeviceFragment extends BaseFragment{

    RecyclerView rv;
    ActivatedDevicesAdapter adapter;
    FragmentHost host;
    TextView registerCount;
    View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentHost){
                host = (FragmentHost) context;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_activated_device,container,false);
        rv = view.findViewById(R.id.recyclerview_activatedevice);
        rv.setLayoutManager(
                new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));

        // The list takes every touch. It stops its parent from intercepting the gesture, feeds the
        // event to itself and returns true, so an enclosing scrolling parent does not take the
        // gesture over.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });

        // Built after onAttach, so host is what the activity supplied, or null when the activity
        // does not implement FragmentHost.
        adapter = new ActivatedDevicesAdapter(this,host);
        rv.setAdapter(adapter);
        registerCount = view.findViewById(R.id.reg_id);
        // Needs host to be set in onAttach. Until the host has a response the count is 0; the
        // view is built again when the response arrives.
        registerCount.setText("Total Registered Device : "+(host.getApiResponse() == null ? 0 : host.getApiResponse().getData().getDevices().size()));
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
