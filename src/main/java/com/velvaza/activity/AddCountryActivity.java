/*
 * Presents a searchable list of country policies decoded from JSON in the launching intent and
 * passes the choice to a CountryPickerDialog. onCreate binds views before loadIntentBundle, which
 * builds the adapter only when the JSON parses, so adapter stays null otherwise. The location icon
 * fills the search box with a cached or geocoded country name. The bottom button gathers enabled
 * entries and asks for confirmation when a selected code is shared by another entry. It then
 * resets every country in the response, appends them to selectedCountries and opens the picker,
 * whose dismissal reloads the adapter.
 */
package com.velvaza.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CountryAdapter;
import app.base.DrawerBaseActivity;
import app.dialog.CountryPickerDialog;
import app.dialog.LoadingDialog;
import app.devicepolicy.ApiResponse;
import app.devicepolicy.CountryPolicy;
import com.google.gson.Gson;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.location.LocationTracker;
import com.velvaza.utils.location.LocationUpdateListener;
import com.gov.in.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so the location icon and the bottom button share the one
 * onClick switch.
 */
public class AddCountryActivity extends DrawerBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private CountryAdapter adapter;
    private RelativeLayout bottomButtonLayout;
    /**
     * Parsed response; it stays null when the intent carries no usable bundle, and every path that
     * reaches getData() runs only after it was set.
     */
    private ApiResponse countryData;
    /**
     * Reused across clicks: the bottom button clears it before refilling, and both confirm paths
     * append the full response list to it.
     */
    private ArrayList<CountryPolicy> selectedCountries = new ArrayList<>();

    /**
     * Creates a new adapter over countryData each time it runs, so it must be called only once
     * countryData is non-null, and only after bindViews has set the three views it uses.
     */
    private void setupSearch() {
        adapter = new CountryAdapter(context, countryData);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (adapter != null) {
                    // Clearing the box still runs the filter, with an empty string, instead of
                    // leaving the last filtered result in place.
                    if (text == null || text.isEmpty()) {
                        adapter.getFilter().filter("");
                    } else {
                        adapter.getFilter().filter(text);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The bottom button gets its listener only here, so it does nothing until valid data has
        // been loaded.
        bottomButtonLayout.setOnClickListener(this);

    }

    /**
     * Walks intent extra, bundle, JSON string and parsed object in turn, returning at the first
     * missing one so setupSearch never sees null data.
     */
    private void loadIntentBundle() {
        if (!getIntent().hasExtra("bundle")) return;

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) return;

        String json = bundle.getString(AppConstants.PROM_RESPONSE_KEY);
        if (json == null) return;

        countryData = new Gson().fromJson(json, ApiResponse.class);
        if (countryData == null) return;

        setupSearch();
    }

    /**
     * Modal confirmation: setCancelable(false) means back presses and outside taps do not close
     * it, so only the ok text or the cancel icon dismiss it.
     */
    private void showConfirmDialog() {
        Dialog confirmDialog = new Dialog(AddCountryActivity.this);
        confirmDialog.setContentView(R.layout.confirm_dialog_add_country);
        confirmDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        TextView ok = confirmDialog.findViewById(R.id.ok);
        ImageView cancelDialog = confirmDialog.findViewById(R.id.cancelDialog);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the no-duplicate branch in onClick: each country is disabled and
                // takes its label from getT1 and its note from getT2.
                List<CountryPolicy> countries = countryData.getData().getCountries();
                for (int i = 0; i < countries.size(); i++) {
                    CountryPolicy countryPolicy = countries.get(i);
                    countryPolicy.setEnabled(false);
                    countryPolicy.setLabel(countryPolicy.getT1());
                    countryPolicy.setNote(countryPolicy.getT2());
                }
                // Appends to whatever the bottom button put in selectedCountries, so the picker
                // receives the enabled entries followed by the full reset response list.
                selectedCountries.addAll(countries);

                showCountryDialog(selectedCountries);

                confirmDialog.dismiss();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    private void bindViews() {
        searchEditText = findViewById(R.id.et_add_country);
        recyclerView = findViewById(R.id.recyclerview);
        bottomButtonLayout = findViewById(R.id.rel_bottom_btn);
        imgGetCountry = findViewById(R.id.img_getcountry);

        imgGetCountry.setOnClickListener(this);

    }

    ImageView imgGetCountry;
    LoadingDialog locationDialog;
    String countryName = "";
    /**
     * Treats the request as granted only when every result is PERMISSION_GRANTED; an empty
     * grantResults array leaves allGranted true. Either way the loading dialog is closed first.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            if (locationDialog != null) {
                locationDialog.dismiss();
            }
            // Re-runs the location icon's click handler, which reuses a cached name or starts a
            // location lookup now that permission is granted.
            imgGetCountry.performClick();
        } else {
            if (locationDialog != null) {
                locationDialog.dismiss();
            }
            MyApplication.getInstance().showToastWithPrefix(context,
                    "You have denied the permission." +
                            "Now You are not able to automatically detect country.", "(KA-4049)");
        }
    }

    /**
     * Returns the cached name: empty until a geocoder lookup succeeds, and null if the returned
     * Address had no country name.
     */
    private String getCountryName() {
        return countryName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_getcountry:
                // A cached name skips the lookup; both null and empty count as missing.
                if (getCountryName() != null && !getCountryName().isEmpty()) {
                    searchEditText.setText("" + getCountryName());
                    if (adapter != null)
                        adapter.getFilter().filter("" + getCountryName());
                } else {
                    // The loading dialog is created once and reused for later lookups.
                    if (locationDialog == null)
                        locationDialog = new LoadingDialog(context);
                    locationDialog.show();

                    new LocationTracker(context, new LocationUpdateListener() {
                        @Override
                        public void onLocationUpdate(Location location) {
                            try {
                                Geocoder geocoder = new Geocoder(context);
                                // Asks for at most one address, and only the first is used.
                                List<Address> addresses = geocoder.getFromLocation(
                                        location.getLatitude(), location.getLongitude(), 1);

                                // When no address comes back, countryName and the search box stay
                                // as they were.
                                if (addresses != null && addresses.size() > 0) {
                                    countryName = addresses.get(0).getCountryName();
                                    if (searchEditText != null) {
                                        searchEditText.setText("" + getCountryName());
                                        if (adapter != null)
                                            adapter.getFilter().filter("" + getCountryName());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed outside the try so the loading dialog closes whether
                            // geocoding succeeded, found nothing or threw.
                            if (locationDialog != null) {
                                locationDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.rel_bottom_btn:
                // No adapter means no data was loaded, so the button does nothing.
                if (adapter == null) {
                    break;
                }

                ArrayList<CountryPolicy> countryList = adapter.getCountries();
                // Cleared first so the selection holds only entries enabled right now, not those
                // from earlier clicks or previously appended lists.
                selectedCountries.clear();
                for (int i = 0; i < countryList.size(); i++) {
                    CountryPolicy c = countryList.get(i);
                    if (c.isEnabled()) {
                        selectedCountries.add(c);
                    }
                }
                // With zero enabled entries a toast is shown and no dialog opens.
                if (selectedCountries.size() == 0) {
                    MyApplication.getInstance().showToastWithPrefix(context, "Please" +
                            " select atleast one country", "(KA-4048)");
                } else {
                    // a selected country code listed more than once needs confirmation
                    int codeMatches = 0;
                    for (int i = 0; i < selectedCountries.size(); i++) {
                        // The code is the text before the first " - "; for "AB - Alpha" it is
                        // "AB", and a value without the separator is used whole.
                        String countryCode = selectedCountries.get(i).getCountry().split(" - ")[0];
                        // Reset for each selected entry. That entry is itself in countryList, so
                        // one match is normal and a second means another entry shares its code;
                        // the comparison ignores case, so "ab" and "AB" match.
                        codeMatches = 0;
                        for (int j = 0; j < countryList.size(); j++) {
                            CountryPolicy c = countryList.get(j);
                            String code = c.getCountry().split(" - ")[0];

                            if (code.equalsIgnoreCase(countryCode)) {
                                codeMatches = codeMatches + 1;
                                if (codeMatches > 1) {
                                    break;
                                }
                            }
                        }
                        // Leaves the outer loop with codeMatches still above 1; without this break
                        // the next iteration would reset it and the check below would miss the
                        // duplicate.
                        if (codeMatches > 1) {
                            break;
                        }
                    }
                    if (codeMatches > 1) {
                        showConfirmDialog();
                    } else {
                        // countryData is non-null here because the adapter exists only after
                        // loadIntentBundle parsed it.
                        List<CountryPolicy> countries = countryData.getData().getCountries();
                        for (int i = 0; i < countries.size(); i++) {
                            CountryPolicy countryPolicy = countries.get(i);
                            countryPolicy.setEnabled(false);
                            countryPolicy.setLabel(countryPolicy.getT1());
                            countryPolicy.setNote(countryPolicy.getT2());
                        }
                        selectedCountries.addAll(countries);

                        showCountryDialog(selectedCountries);
                    }
                }
                break;
        }
    }

    /**
     * The dismiss listener is attached after show(); when the picker closes it reloads the
     * adapter's countries and refreshes the list.
     */
    private void showCountryDialog(ArrayList<CountryPolicy> list){
        CountryPickerDialog customDialog = new CountryPickerDialog(context, list);
        customDialog.show();
        customDialog.setOnDismissListener(dialog -> {
            if (adapter != null) {
                adapter.loadCountries();
                adapter.notifyDataSetChanged();
            }
        });

    }

    TextView toolbarLeftText;
    ImageView toolbarCenterImage;

    /**
     * accounts comes from the base activity. With none, the left toolbar text gets no icon and an
     * empty click handler. Otherwise it shows a home icon, clears its text and navigates back.
     */
    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);

        if (accounts == null || accounts.size() == 0) {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbarLeftText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_country);
        // bindViews must run before loadIntentBundle, since setupSearch uses the search box, list
        // and bottom button views it finds.
        bindViews();
        loadIntentBundle();
        setupToolbar();
        getCountryName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent so loadIntentBundle reads its bundle;
        // without it the old extras would be parsed again.
        setIntent(intent);
        loadIntentBundle();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 123 is routed to handlePermissionResult; other codes get only the
            // superclass call.
            case 123:
                handlePermissionResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 159 the loading dialog is always closed, and the location click is
            // retried only on RESULT_OK.
            case 159:
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
                if (resultCode == RESULT_OK) {
                    imgGetCountry.performClick();
                }
                break;
        }
    }
}
