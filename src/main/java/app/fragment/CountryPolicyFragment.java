/*
 * Lists the country policies from the host's response and lets the user add, edit or delete them.
 * onAttach stores the FragmentHost. onCreateView binds the views, copies the host's response into
 * apiResponse and only then builds the adapter. Every click path works from that stored copy.
 * Adding sends the whole response as JSON to a new activity. Editing opens a picker with the
 * enabled policies placed first. Deleting hands the enabled policies back to the host unless that
 * would leave none applied.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.dialog.CountryPickerDialog;
import app.dialog.PeriodDialog;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;
import app.ui.adapter.CountryImposedAdapter;
import app.core.listener.FragmentHost;

import com.google.gson.Gson;

import com.velvaza.activity.AddCountryActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.gov.in.R;

import java.util.ArrayList;

public class CountryPolicyFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rv;
    /**
     * Copy of the host's response taken in onCreateView. The edit and delete paths read it, so
     * they depend on the host having had a response when the view was built.
     */
    private ApiResponse apiResponse;


    private void loadAdapter(){
        CountryImposedAdapter adapter = new CountryImposedAdapter(this, host);
        rv.setAdapter(adapter);
    }

    private void loadHostResponse(){
        // With no host or no response yet, the list gets no adapter and apiResponse stays null.
        if(host != null && host.getApiResponse() != null){
            apiResponse = host.getApiResponse();
            if(apiResponse == null){
                return;
            }
            loadAdapter();
        }

    }

    private void initialize(){

        // Looks up views in view, so it must run after onCreateView has inflated the layout.
        addIcon = view.findViewById(R.id.img_country_add_btn);
        editIcon = view.findViewById(R.id.img_edit_date);
        delIcon = view.findViewById(R.id.img_delete_country);
        rv = view.findViewById(R.id.recyclerview);

        rv.setLayoutManager(
                new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));

        // Claims every touch so a scrolling parent does not intercept the list's gestures.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Walks every country in apiResponse, copies t1 into the label and t2 into the note, and keeps
     * the enabled ones in their original order. These writes change the shared objects inside
     * apiResponse. A policy that throws is logged and skipped. Example: [A enabled, B disabled, C
     * enabled] yields [A, C].
     */
    private ArrayList<CountryPolicy> fetchSelectedItems(){
        ArrayList<CountryPolicy> selectedItems = new ArrayList<>();
        for(int i = 0; i < apiResponse.getData().getCountries().size(); i++){
            try {
                CountryPolicy policy = apiResponse.getData().getCountries().get(i);
                policy.setLabel(policy.getT1());
                policy.setNote(policy.getT2());
                if(policy.isEnabled()){
                    selectedItems.add(policy);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return selectedItems;
    }

    FragmentHost host;
    View view;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentHost) host = (FragmentHost) context;
        }catch (Exception e){e.printStackTrace();}
    }

    public void showMinimumPolicyWarning() {

        // The dialog is used as a one-button notice: the heading is blanked, the deny icon is
        // hidden, and the accept icon only dismisses it.
        final PeriodDialog d = new PeriodDialog(getContext(), 2);
        d.show();
        d.getHead().setText("");
        d.getSubHead().setText("You can't delete all applied country policy, It is mandatory to have at least one country policy applied.");
        d.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.getDenyIcon().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_country_policy,container,false);
        initialize();
        loadHostResponse();
        addIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        delIcon.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_country_add_btn:
                Bundle b = new Bundle();
                // The response travels to the new activity as one JSON string under
                // PROM_RESPONSE_KEY, which that activity has to parse back.
                b.putString(AppConstants.PROM_RESPONSE_KEY, new Gson().toJson(apiResponse));
                MyApplication.getInstance().startActivityNewTask(getContext(), AddCountryActivity.class,b);
                break;
            case R.id.img_edit_date:
                ArrayList<CountryPolicy> selected = fetchSelectedItems();
                // The enabled policies come first and the disabled ones are appended after them,
                // so the picker receives every country, ordered selected-first. Example: [A on, B
                // off, C on] becomes [A, C, B]. Nothing opens unless at least one policy is
                // enabled.
                if(selected.size() > 0) {
                    for (int i = 0; i < apiResponse.getData().getCountries().size(); i++) {
                        CountryPolicy policy = apiResponse.getData().getCountries().get(i);
                        if (!policy.isEnabled()) {
                            selected.add(policy);
                        }
                    }
                    new CountryPickerDialog(getContext(), selected, true).show();
                }else{
                    Toast.makeText(getContext(),R.string.please_select,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_delete_country:
                ArrayList<CountryPolicy> toDelete = fetchSelectedItems();
                // Counts all policies in the host's response, not the selection. It runs before
                // the selection check, so with a single policy the warning shows even when nothing
                // is selected. Selecting every policy warns too, as at least one has to remain.
                if(host.getApiResponse().getData().getCountries().size() == 1 || (toDelete.size() > 0 && toDelete.size() == apiResponse.getData().getCountries().size())){
                    showMinimumPolicyWarning();
                    return;
                }
                // Only a non-empty selection that still leaves one policy applied reaches the
                // host; the host carries out the update.
                if(toDelete.size() > 0){
                    host.updateCountryPolicy(getContext(), 0, toDelete, null);
                }else{
                    Toast.makeText(getContext(),R.string.please_select,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Bound in initialize and routed to onClick by their view ids.
     */
    ImageView addIcon, editIcon, delIcon, extraIcon;

}
