/*
 * Collects dated country periods in a dialog and submits them to the current account's server.
 * onCreate hands the caller's countries list to DialogCountryAdapter, and submitCountries later
 * reads that same list. The submit builds a fresh random seed and encrypts it with the account's
 * RSA public key. It encrypts the JSON payload with an AES key derived from that seed. Both go
 * with the device id in the URL query of a ServerRequestTask.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.callback.ResultCallback;
import app.devicepolicy.CountryPolicy;
import app.model.AppSettings;
import app.ui.adapter.DialogCountryAdapter;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country periods of a policy change. The enabled entries of countries are shown and sent, each
 * with its label as start and note as end ("yyyy-MM-dd HH:mm"); the disabled ones are the policies
 * already in force and stay hidden. readOnly is the edit mode: rows can only get a new period and
 * submit updates them. Otherwise the rows are new countries and submit adds them.
 */
public class CountryPickerDialog extends Dialog {
    private Context context;
    private ArrayList<CountryPolicy> countries;
    /**
     * Chooses both the endpoint at submit time and the adapter's editing mode.
     */
    private boolean readOnly;

    public CountryPickerDialog(@NonNull Context context, ArrayList<CountryPolicy> countries) {
        this(context, countries, false);
    }

    public CountryPickerDialog(@NonNull Context context, ArrayList<CountryPolicy> countries, boolean readOnly) {
        super(context, R.style.MyAlertDialogTheme);
        this.context = context;
        // Only the reference is kept, so the adapter and submitCountries work on the caller's own
        // list object.
        this.countries = countries;
        this.readOnly = readOnly;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_picker);
        // Full-width window whose height follows its content; this runs after setContentView has
        // given the dialog its view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView countryList = findViewById(R.id.rv_countries);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same list, the mode and this dialog.
        countryList.setAdapter(new DialogCountryAdapter(context, countries, readOnly, this));
        findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submitCountries());
    }

    /**
     * Sends the enabled rows to addNewCountry or updateCountryDetails in the manage-account
     * envelope of the current account. Every validated reply is shown; "Success" also closes the
     * dialog, and the host reloads its list.
     */
    private void submitCountries() {
        AppSettings settings = MyApplication.getInstance().getCurrentAccount(context);
        String baseUrl = (settings.getSecureFlagInt() == 0)
                ? "http://" + settings.getAppIp() + ":" + settings.getAppPort() : "";
        baseUrl = (settings.getSecureFlagInt() == 1)
                ? "https://" + settings.getAppIp() + ":" + settings.getAppPort() : baseUrl;
        baseUrl = baseUrl + (readOnly ? AppConstants.UPDATE_COUNTRY_DETAILS_URL : AppConstants.ADD_NEW_COUNTRY_URL);
        try {
            // A new 16-character seed is made for each submit. It leaves the device only
            // RSA-encrypted, as challengeResponse, while the payload key comes from the same seed.
            String randomSeed = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsaHelper = new RsaHelper();
            byte[] encryptedRandomSeed = rsaHelper.encryptWithPublicKey(randomSeed, settings.getPublicKey());
            // NO_WRAP keeps the encoded seed free of line breaks.
            String base64EncodedRandomSeed = Base64.encodeToString(encryptedRandomSeed, Base64.NO_WRAP);
            AesCipher aes = new AesCipher();
            String key = AesCipher.sha256Prefix(randomSeed, 32);
            JSONArray rows = new JSONArray();
            // Disabled rows are skipped. With none enabled, "countries" is an empty array and the
            // request is still sent.
            for (CountryPolicy policy : countries) {
                if (policy.isEnabled()) {
                    JSONObject row = new JSONObject();
                    row.put("country", policy.getCountry());
                    row.put("t1", policy.getLabel());
                    row.put("t2", policy.getNote());
                    row.put("ucmId", policy.getUcmId());
                    rows.put(row);
                }
            }
            JSONObject jsonData = new JSONObject();
            jsonData.put("username", settings.getUserXml());
            jsonData.put("appId", settings.getAppIdValue());
            jsonData.put("countries", rows);

            JSONObject requestParams = new JSONObject();
            requestParams.put("challengeResponse", base64EncodedRandomSeed);
            requestParams.put("payload", aes.encrypt(jsonData.toString(), key));
            requestParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));
            // The encrypted payload travels in the query string; the body passed to execute is
            // only an empty JSON object.
            String urlWithQuery = baseUrl + MyApplication.getInstance().buildQueryString(requestParams);

            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, urlWithQuery, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // A reply that fails validation ends here with no toast, and the dialog stays
                    // open.
                    if (!MyApplication.getInstance().validateServerResponse(context, result)) {
                        return;
                    }
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                    // The match against the success string ignores case; any other validated reply
                    // is shown but leaves the dialog open for another try.
                    if (result.equalsIgnoreCase(context.getString(R.string.success))) {
                        dismiss();
                    }
                }
            }, true, (settings.getSecureFlagInt() == 1), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            // A failure while encrypting or building the JSON is only printed; no request is sent
            // and the user sees nothing.
            e.printStackTrace();
        }
    }
}
