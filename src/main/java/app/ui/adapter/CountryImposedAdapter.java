/*
 * Shows the country policies from the controller's API response as RecyclerView rows, each with a
 * flag, name, From/To period, check box, and edit and delete icons. Rows are bound from the
 * countries list, while the edit and delete handlers read enabled state through policyStore, which
 * onCreateViewHolder loads from the same controller before any row can be clicked. The check box
 * only flips a policy's enabled flag in memory. Edit hands the enabled policy plus every disabled
 * one to a CountryPickerDialog, and delete passes the enabled set to
 * controller.updateCountryPolicy. Both go ahead only when exactly one policy is enabled.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blongho.country_data.World;
import com.gov.in.R;

import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;
import app.dialog.CountryPickerDialog;
import app.dialog.PeriodDialog;
import app.fragment.CountryPolicyFragment;

import app.core.listener.FragmentHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryImposedAdapter extends RecyclerView.Adapter<CountryImposedAdapter.CountryViewHolder> {

    /**
     * Rows shown, taken from the controller's API response when the adapter is built; its size
     * gives the item count and decides whether delete is refused.
     */
    ArrayList<CountryPolicy> countries;
    String searchText = "";
    ArrayList<CountryPolicy> selectedCountries;
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created;
     * the picker and message dialogs are built with it.
     */
    Context context;
    FragmentHost controller;
    CountryPolicyFragment host;
    /**
     * API response that the click handlers and getSelectedCountries walk; it stays null until
     * loadPolicyStore runs from onCreateViewHolder.
     */
    private ApiResponse policyStore;

    /**
     * Needs controller.getApiResponse() and its data to be non-null here, since both lists are
     * read at once from the same getCountries call.
     */
    public CountryImposedAdapter(CountryPolicyFragment host, FragmentHost controller) {
        this.host = host;
        this.controller = controller;
        countries = controller.getApiResponse().getData().getCountries();
        selectedCountries = controller.getApiResponse().getData().getCountries();

    }

    /**
     * Keeps the previous value when the controller or its response is null.
     */
    private void loadPolicyStore() {
        if (controller != null && controller.getApiResponse() != null) {
            policyStore = controller.getApiResponse();
        }

    }

    /**
     * Binds one row and installs its three click listeners; each listener captures this row's
     * policy object, so enabled changes go straight into that object.
     */
    private void bindCountryRow(CountryViewHolder holder, final CountryPolicy countrirs) {
        holder.nameText.setText(countrirs.getCountry() + "");

        // Only the text before the first " - " is looked up as a country name, e.g. "France - 2"
        // gives "France"; with no separator the whole value is used.
        final String[] countryData = countrirs.getCountry().split(" - ");
        // countryCode returns null for a name that isn't a display name in the default locale; any
        // exception from the flag lookup is only printed and the image is left as it was.
        String con = countryCode(countryData[0]);
        try{
            holder.flagImage.setImageResource(World.getFlagOf(con));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stored times are year first and shown day first with the same HH:mm; a new pair of
        // formatters is built for every bind.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            // Shows t1 and t2, not label and note. If either fails to parse, the date text is
            // cleared.
            String finalFromString = outputFormat.format(inputFormat.parse(countrirs.getT1()));
            String finalToString = outputFormat.format(inputFormat.parse(countrirs.getT2()));

            Log.d("country logss", "countryPolicyImposedLogic: "+finalFromString+"   "+finalToString);
            // From and To are joined by the system line separator so they show on two lines.
            holder.dateText.setText("From " + finalFromString + System.getProperty("line.separator") + "To " + finalToString);
        }catch (Exception e){
            holder.dateText.setText("");
        }
        // The check box mirrors isEnabled on every bind, so a reused holder never keeps another
        // row's tick.
        if (countrirs.isEnabled()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.editDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (countrirs.isEnabled()) {

                    // getSelectedCountries also copies t1 and t2 into label and note for every
                    // stored policy, so the picker reads the current period from them.
                    ArrayList<CountryPolicy> newCountries = getSelectedCountries();
                    if (newCountries.size() != 1) {
                        Toast.makeText(view.getContext(), R.string.please_select_two, Toast.LENGTH_SHORT).show();
                    } else {

                        // Together with the single enabled policy, appending every disabled one in
                        // store order gives the picker every policy in the store, the enabled one
                        // first.
                        for (int i = 0; i < policyStore.getData().getCountries().size(); i++) {
                            CountryPolicy policy = policyStore.getData().getCountries().get(i);
                            if (!policy.isEnabled()) {
                                newCountries.add(policy);

                            }
                        }
                        CountryPickerDialog dialog = new CountryPickerDialog(context, newCountries, true);
                        dialog.show();
                    }

                } else {
                    // The country is enabled before the count is checked. It is disabled again
                    // when the toast is shown instead of the dialog.
                    countrirs.setEnabled(true);

                    ArrayList<CountryPolicy> newCountries = getSelectedCountries();
                    if (newCountries.size() != 1) {
                        countrirs.setEnabled(false);
                        Toast.makeText(view.getContext(), R.string.please_select_two, Toast.LENGTH_SHORT).show();
                    } else {

                        // The count of one here means this row's policy is the only enabled one,
                        // so it leads the picker list and stays enabled after the dialog opens.
                        for (int i = 0; i < policyStore.getData().getCountries().size(); i++) {
                            CountryPolicy policy = policyStore.getData().getCountries().get(i);
                            if (!policy.isEnabled()) {
                                newCountries.add(policy);

                            }
                        }
                        CountryPickerDialog dialog = new CountryPickerDialog(context, newCountries, true);
                        dialog.show();
                    }
                }

                // Redraws every row so the check boxes show any enabled change made above.
                notifyDataSetChanged();

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("addCountryLogic 1","onClick1: "+countrirs.getCountry());
                // countries.size() counts all rows, enabled or not, so a one-row list always shows
                // the mandatory-policy dialog and nothing is sent.
                if (countries.size() == 1) {
                    showMandatoryPolicyDialog();
                    return;
                } else {

                    if (countrirs.isEnabled()) {

                        // Same exactly-one rule as edit; the list passed on holds only that
                        // enabled policy, with label and note just refreshed from t1 and t2.
                        ArrayList<CountryPolicy> selectedCountries = getSelectedCountries();
                        if (selectedCountries.size() != 1) {
                            Toast.makeText(view.getContext(), R.string.please_select_two, Toast.LENGTH_SHORT).show();
                        } else {

                            controller.updateCountryPolicy(view.getContext(),0, selectedCountries,null);

                        }

                    } else {
                        // Enabling this row first lets it be the one policy sent when no other is
                        // enabled; if another is already enabled the count becomes two and the row
                        // is disabled again.
                        countrirs.setEnabled(true);

                        ArrayList<CountryPolicy> selectedCountries = getSelectedCountries();
                        if (selectedCountries.size() != 1) {
                            countrirs.setEnabled(false);
                            Toast.makeText(view.getContext(), R.string.please_select_two, Toast.LENGTH_SHORT).show();
                        } else {
                            controller.updateCountryPolicy(view.getContext(),0, selectedCountries,null);
                        }

                    }

                }

                notifyDataSetChanged();

            }


        });

        // Only flips the enabled flag and redraws; nothing is sent until edit or delete is used.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("addCountryLogic 1","onClick2: "+countrirs.getCountry());
                if (countrirs.isEnabled()) {

                    countrirs.setEnabled(false);

                } else {

                    countrirs.setEnabled(true);

                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Walks the store's countries, copying t1 into label and t2 into note for every policy,
     * enabled or not, and returns the enabled ones in store order. An exception on one entry is
     * printed and that entry skipped. The list is new, so callers may add to it, but its elements
     * are the store's own objects.
     */
    private ArrayList<CountryPolicy> getSelectedCountries() {

        ArrayList<CountryPolicy> countries = new ArrayList<>();
        for (int i = 0; i < policyStore.getData().getCountries().size(); i++) {
            try {
                CountryPolicy countryPolicy = policyStore.getData().getCountries().get(i);
                countryPolicy.setLabel(countryPolicy.getT1());
                countryPolicy.setNote(countryPolicy.getT2());
                if (countryPolicy.isEnabled()) {

                    countries.add(countryPolicy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countries;
    }

    /**
     * Reuses PeriodDialog as a one-button message box: the texts and listeners are set after show,
     * accept only dismisses, and the deny icon is hidden.
     */
    public void showMandatoryPolicyDialog() {
        final PeriodDialog dialog = new PeriodDialog(context, 2);
        dialog.show();
        dialog.getHead().setText("");
        dialog.getSubHead().setText("You can't delete all applied country policy, It is mandatory to have at least one country policy applied.");
        dialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getDenyIcon().setVisibility(View.GONE);
    }

    public String countryCode(String countryName){
        // maps display names of the ISO countries back to their codes
        String[] countryCodes = Locale.getISOCountries();
        // The map is rebuilt on every call, once per bound row. Keys are display names in the
        // default locale, so only names in that language match and an unknown name yields null; if
        // two codes share a display name, the later one wins.
        Map<String, String> map = new HashMap<>();
        for (String countryCode : countryCodes) {
            Locale locale = new Locale("", countryCode);
            map.put(locale.getDisplayCountry(), countryCode);
        }
        return map.get(countryName);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {

        // Positions index countries directly, kept in range by getItemCount.
        CountryPolicy country = countries.get(position);
        bindCountryRow(holder, country);
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // World.init runs here so the flag lookup in bindCountryRow is ready before any row is
        // bound; it runs again for every holder created.
        World.init(parent.getContext().getApplicationContext());
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_country_imposed, parent, false);
        CountryViewHolder holder = new CountryViewHolder(itemView);
        // Loads policyStore here so it is set before any row can be clicked.
        loadPolicyStore();

        return holder;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Looks up the row's views once, so each bind only sets values on them.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, nameText;

        CheckBox checkBox;

        ImageView flagImage,deleteButton,editDateButton;

        public CountryViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_time_stamp);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_country);
            nameText = (TextView) itemView.findViewById(R.id.chk_country_item_name);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_country_single);
            flagImage = (ImageView) itemView.findViewById(R.id.img_flag_country_single);
            editDateButton = (ImageView) itemView.findViewById(R.id.img_edit_date_single);

        }
    }


}
