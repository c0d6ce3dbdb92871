/*
 * Lists country names from an API response as checkable rows and lets a text query narrow them.
 * The constructor builds one CountryPolicy per name, all unchecked, into a full list and a
 * filtered list that share the same objects. The filter replaces only the filtered list, and rows
 * are bound from it. Tapping a checkbox flips the enabled flag on the shared object, so selections
 * made while filtered still show through getCountries, which returns the full list.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;

import java.util.ArrayList;

import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> implements Filterable {
    /**
     * The full list of policies; filteredCountries refers to these same objects, not to copies.
     */
    ArrayList<CountryPolicy> allCountries;
    /**
     * What the RecyclerView shows; getItemCount and onBindViewHolder read only this list.
     */
    ArrayList<CountryPolicy> filteredCountries;
    private Context context;
    private ApiResponse dataSource;
    Filter filter = new Filter() {
        @Override // android.widget.Filter
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            // Matching ignores case because both the query and each country name are lowercased
            // before comparing.
            String lowerCase = charSequence.toString().toLowerCase();
            // Builds a new list; publishResults swaps it in on the UI thread.
            ArrayList<CountryPolicy> matches = new ArrayList<>();
            // An empty query restores every country, and if allCountries is null the result is an
            // empty list.
            if (lowerCase == null || lowerCase.isEmpty()) {
                if (lowerCase != null && lowerCase.isEmpty() && CountryAdapter.this.allCountries != null) {
                    matches.addAll(CountryAdapter.this.allCountries);
                }
            } else {
                // Matches a substring anywhere in the name and keeps the full list's order. For
                // example, the query "IN" becomes "in" and matches both "India" and "Finland".
                for (int i = 0; i < CountryAdapter.this.allCountries.size(); i++) {
                    CountryPolicy countryPolicy = CountryAdapter.this.allCountries.get(i);
                    if (countryPolicy.getCountry().toLowerCase().contains(lowerCase)) {
                        matches.add(countryPolicy);
                    }
                }
            }
            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.count = matches.size();
            filterResults.values = matches;
            return filterResults;
        }

        @Override // android.widget.Filter
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // The results hold the new list built above. Notifying rebinds every
            // row.
            CountryAdapter.this.filteredCountries = (ArrayList) filterResults.values;
            CountryAdapter.this.notifyDataSetChanged();
        }
    };
    private static CountryViewHolder lastHolder = null;

    public CountryAdapter(Context context, ApiResponse apiResponse) {
        this.context = context;
        this.dataSource = apiResponse;
        loadCountries();
    }

    /**
     * Discards all current selections by creating fresh unchecked policies, and resets the
     * filtered list to the full list, which drops any active query. It does not notify the
     * RecyclerView itself. With a null dataSource, both lists end up empty.
     */
    public void loadCountries() {
        this.allCountries = new ArrayList<>();
        int i = 0;
        while (true) {
            // The size is read again from the response on each pass, so the loop stops at the
            // response's current country count.
            if (this.dataSource == null || i >= this.dataSource.getData().getAllCountries().size()) {
                break;
            }
            CountryPolicy countryPolicy = new CountryPolicy();
            countryPolicy.setCountry(this.dataSource.getData().getAllCountries().get(i));
            Log.d("addCountryLogic", "dataRefresh: " + this.dataSource.getData().getAllCountries().get(i));
            countryPolicy.setEnabled(false);
            this.allCountries.add(countryPolicy);
            i++;
        }
        this.filteredCountries = new ArrayList<>();
        this.filteredCountries.addAll(this.allCountries);
    }

    /**
     * Returns the live full list, not a copy, so callers see, and can change, the same policies
     * that the rows toggle.
     */
    public ArrayList<CountryPolicy> getCountries() {
        return this.allCountries == null ? new ArrayList<>() : this.allCountries;
    }

    public void rebindCountries() {
        onBindViewHolder(lastHolder, -2);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(CountryViewHolder countryViewHolder, int position) {
        // Out-of-range positions, including negative ones, and null entries return without
        // touching the holder.
        if (this.filteredCountries == null || position < 0 || position >= this.filteredCountries.size() || this.filteredCountries.get(position) == null) {
            return;
        }
        final CountryPolicy countryPolicy = this.filteredCountries.get(position);
        // Both states are set explicitly because holders are reused and may still show the check
        // from a previous row.
        if (countryPolicy.isEnabled()) {
            countryViewHolder.countryCheckBox.setChecked(true);
        } else {
            countryViewHolder.countryCheckBox.setChecked(false);
        }
        countryViewHolder.countryNameText.setText("" + countryPolicy.getCountry());
        // The flag, timestamp, delete and edit-date views are hidden on every bind, leaving only
        // the checkbox and the name.
        countryViewHolder.flagIcon.setVisibility(View.GONE);
        countryViewHolder.timeStampText.setVisibility(View.GONE);
        countryViewHolder.deleteIcon.setVisibility(View.GONE);
        countryViewHolder.editDateIcon.setVisibility(View.GONE);
        // The listener captures this row's policy. Toggling updates the shared object, then
        // refreshes every row so each checkbox is drawn again from its flag.
        countryViewHolder.countryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Log.d("addCountryLogic 0", "onBindViewHolder: " + countryPolicy.getClass());
                if (countryPolicy.isEnabled()) {
                    countryPolicy.setEnabled(false);
                } else {
                    countryPolicy.setEnabled(true);
                }
                CountryAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_country_imposed, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Relies on filteredCountries being non-null: loadCountries sets it during construction,
        // and publishResults always supplies a list.
        return this.filteredCountries.size();
    }

    @Override // android.widget.Filterable
    public Filter getFilter() {
        return this.filter;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        CheckBox countryCheckBox;
        TextView countryNameText;
        ImageView deleteIcon;
        ImageView editDateIcon;
        ImageView flagIcon;
        TextView timeStampText;

        /**
         * Finds the row's child views once. Because the holder is an inner class, each instance
         * also keeps a reference to its adapter.
         */
        public CountryViewHolder(View view) {
            super(view);
            this.countryCheckBox = (CheckBox) view.findViewById(R.id.chk_country);
            this.timeStampText = (TextView) view.findViewById(R.id.tv_time_stamp);
            this.deleteIcon = (ImageView) view.findViewById(R.id.img_delete_country_single);
            this.countryNameText = (TextView) view.findViewById(R.id.chk_country_item_name);
            this.flagIcon = (ImageView) view.findViewById(R.id.img_flag_country_single);
            this.editDateIcon = (ImageView) view.findViewById(R.id.img_edit_date_single);
        }
    }
}
