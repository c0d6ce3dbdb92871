/*
 * Binds each stored account to a row showing its current one-time code, the seconds left, and an
 * expiry label, and handles the copy, policy, update and delete actions for that row. The
 * constructor reads the reprovisioning entries once, as JSON from a saved preference. Each bind
 * matches the account against those entries to choose the expiry text and its colour. Accounts
 * whose license key equals their domain name get a 30-second time-based code from generateOtp
 * here, and other accounts get a code from AppUtilityHelper.generateOtp using their stored
 * counter. Deleting goes through confirmDelete, which removes the account at once or first asks
 * the account's server, then reloads the accounts and opens the home or splash screen.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.ActivityForm;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;
import com.scottyab.rootbeer.RootBeer;

import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.AppSettings;
import app.model.ReprovisionInfo;
import app.core.otp.SecretDecoder;
import app.totp.TotpGenerator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONObject;

public class OtpListAdapter extends RecyclerView.Adapter<OtpListAdapter.OtpViewHolder> {
    /**
     * The caller's list is kept by reference, and deleteAccount removes rows from this same list.
     */
    ArrayList<AppSettings> accounts;
    Context context;
    /**
     * Filled once in the constructor, so later changes to the preference are not seen until a new
     * adapter is built.
     */
    ArrayList<ReprovisionInfo> itemsList;
    public OtpListAdapter(Context context, ArrayList<AppSettings> accounts) {
        this.context = context;
        this.accounts = accounts;
        Gson gson = new Gson();
        //Getting reprovisioning response from pref and converting it to a list.
        String itemJsonString = MyApplication.getInstance().getStringPref(AppConstants.PROM_RESPONSE_KEY, context);
        // A null or empty preference gives an empty list, so no row finds a reprovisioning entry
        // and every expiry label stays hidden.
        itemsList = itemJsonString != null && !itemJsonString.isEmpty() ? gson.fromJson(itemJsonString, new TypeToken<ArrayList<ReprovisionInfo>>() {
        }.getType()) : new ArrayList<>();
    }
    /**
     * Create View for item_otps.xml
     */
    @Override
    public OtpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otps, parent, false);
        return new OtpViewHolder(view);
    }


    /**
     * Mapping Data to UI before displaying.
     */
    @Override
    public void onBindViewHolder(OtpViewHolder holder, final int position) {
        final AppSettings item = accounts.get(position);

        try{
            String[] otpInfo = null;
            if(item.getLicenseKey()!=null && !item.getLicenseKey().isEmpty() && item.getDomainName() != null && !item.getDomainName().isEmpty() && item.getLicenseKey().equalsIgnoreCase(item.getDomainName())){
                otpInfo = new String[3];
                // Device time is corrected by the offset from AppUtilityHelper.getGoogleOffset.
                // The counter and the countdown below are both derived from this same corrected
                // value.
                long currentTimeMillis = System.currentTimeMillis()- AppUtilityHelper.getGoogleOffset(context);
                // Integer division gives the number of whole 30-second periods. For example,
                // 1,000,000,017,000 ms / 30,000 = 33,333,333, and the code changes when the next
                // period starts.
                long counter = currentTimeMillis / periodMillis;
                // A missing or unreadable seed gives an empty code, shown as dashes below, so the
                // rest of the row is still bound for this account.
                try {
                    otpInfo[0] = generateOtp(item.getSeed(), counter, null);
                } catch (Exception e) {
                    otpInfo[0] = "";
                }
                // Seconds left in the current period, from the remainder of whole seconds mod 30.
                // A remainder of 17 gives 30 - 17 = 13. A remainder of 0 gives a full 30. A
                // negative remainder, which is only possible if the corrected time is before the
                // epoch, is brought into range by adding 30.
                long secondsLeft = ((currentTimeMillis/1000)%periodSeconds == 0) ? periodSeconds : (((currentTimeMillis/1000)%periodSeconds) < 1 ? periodSeconds+((currentTimeMillis/1000)%periodSeconds) : (periodSeconds-((currentTimeMillis/1000)%periodSeconds)));
                otpInfo[1] = ""+secondsLeft;
                // The unit is singular only at 1 second or less.
                if (secondsLeft <= 1) {
                    otpInfo[2] = "sec";
                } else {
                    otpInfo[2] = "secs";
                }
                // The username is split on ':' and the part after the first colon is shown. For
                // example, "issuer:alice" shows "alice", "a:b:c" shows "b", and a name with no
                // colon shows whole.
                String name = item.getUsrName().split("\\:").length>1?item.getUsrName().split("\\:")[1]:item.getUsrName().split("\\:").length>0?item.getUsrName().split("\\:")[0]:item.getUsrName();
                holder.name.setText(name);
                holder.appName.setText(item.getDomainName());
            }else {
                // The helper returns the same three-slot array as the branch above: the code, the
                // seconds text, and the unit.
                otpInfo = AppUtilityHelper.generateOtp(context, item.getSeed(), String.valueOf(item.getCounter()));
                holder.name.setText(MyApplication.getInstance().resolveUsername(context,item.getUsrName()));
                holder.appName.setText(item.getDomainName() + " - " + item.getApplication());
            }
            holder.otp.setText(otpInfo[0]);
            holder.otp.setTextSize(60);
            holder.secondsLeft.setText(otpInfo[1] + " " + otpInfo[2]);
            // An empty code, such as one from an unreadable seed, is shown as dashes, and any
            // expiry text left from a recycled row is cleared.
            if (otpInfo[0].equalsIgnoreCase("")) {
                holder.expiryText.setText("");
                holder.otp.setText("------");

            }

            if(item.getAutoId() == 1 ){
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }

            // INVISIBLE keeps the icon's space in the layout, so the row does not shift between
            // accounts with and without a server address.
            if (item.getAppIp() != null && !item.getAppIp().isEmpty()) {
                holder.policyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.policyIcon.setVisibility(View.INVISIBLE);
            }
            // The update icon is hidden, but its click listener is still set below.
            holder.updateIcon.setVisibility(View.INVISIBLE);

            //Finding the active reprovisioning entry for this account.
            int notificationPos = -1;
            // There is no break, so if several entries match, the last one in the list is used.
            // Matching ignores case on app ID, domain and username, and needs a day count and a status of "true".
            for (int k = 0; k < itemsList.size(); k++) {
                ReprovisionInfo info = itemsList.get(k);
                // getNoOfDays must be non-null here, because it is unboxed to an int below.
                if (info.getAppId() != null && info.getDomainName() != null && info.getUsername() != null && info.getNoOfDays() != null && info.getAppId().equalsIgnoreCase(item.getAppIdValue()) && info.getDomainName().equalsIgnoreCase(item.getDomainName()) && info.getUsername().equalsIgnoreCase(item.getUsrName()) && "true".equalsIgnoreCase(info.getReProvisioningStatus())) {
                    notificationPos = k;
                }
            }
            //Checking alert days.
            if (notificationPos != -1) {
                // The day count sets the label. 0 shows "Expired!", dashes in place of the code,
                // and hides the countdown. 1 to 30 shows the reformatted date. Above 30 hides the
                // label. For example, 2 shows the date in red, and 45 hides it.
                int alertDays = itemsList.get(notificationPos).getNoOfDays();
                if (alertDays == 0) {
                    holder.otp.setText("------");
                    holder.expiryText.setText("Expired!");
                    holder.secondsLeft.setVisibility(View.GONE);
                } else if (alertDays == 1) {
                    String formatedDate1 = itemsList.get(notificationPos).getReprovisioningDate();
                    // Converts the stored 24-hour date to day-month-year with a 12-hour clock and
                    // an AM/PM marker.
                    String formatedDate = MyApplication.getInstance().reformatDate(formatedDate1, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm aa");
                    holder.expiryText.setText("Expires on " + formatedDate);
                    holder.secondsLeft.setVisibility(View.VISIBLE);
                } else {
                    if (alertDays <= 30) {
                        String formatedDate1 = itemsList.get(notificationPos).getReprovisioningDate();
                        String formatedDate = MyApplication.getInstance().reformatDate(formatedDate1, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm aa");
                        holder.expiryText.setText("Expires on " + formatedDate);
                        holder.expiryText.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiryText.setVisibility(View.GONE);
                    }
                    holder.secondsLeft.setVisibility(View.VISIBLE);
                }

                // Three days or fewer turn the label red, otherwise white. The colour is set even
                // when the label is hidden.
                if (alertDays <= 3) {
                    holder.expiryText.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    holder.expiryText.setTextColor(context.getResources().getColor(R.color.white_color));
                }
                // Above 30 days the label stays hidden.
                holder.expiryText.setVisibility(alertDays <= 30 ? View.VISIBLE : View.GONE);
            } else {
                // Without a matching entry, the label is hidden and the countdown restored,
                // because a recycled holder may carry an "Expired!" row's state.
                holder.expiryText.setVisibility(View.GONE);
                holder.secondsLeft.setVisibility(View.VISIBLE);
            }
            holder.updateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen account is stored as current before the form opens, so the opened
                    // screen can read it. isSyncEnabled picks which registration screen receives
                    // the update flag.
                    MyApplication.getInstance().setCurrentAccount(context, item);
                    Bundle b = new Bundle();
                    b.putBoolean(AppConstants.IS_UPDATE_KEY, true);
                    if (!AppConstants.isSyncEnabled) {
                        MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, b);
                    } else {
                        MyApplication.getInstance().startActivityNewTask(context, RegisterActivityUsingQR.class, b);
                    }
                }
            });

            // The copy action below uses the code computed during this bind. If the seed could not
            // be read, it copies an empty string rather than the dashes shown on screen.
            final String[] finalOtpInfo = otpInfo;
            holder.policyIcon.setOnClickListener(v -> {
                MyApplication.getInstance().setCurrentAccount(context, item);
                context.startActivity(new Intent(context, ManagePolicyActivity.class));
            });
            holder.deleteIcon.setOnClickListener(v -> {
                // The position is read when the row is clicked, so it reflects rows removed since
                // binding.
                int pos = holder.getLayoutPosition();
                confirmDelete(holder, pos, item);
            });
            holder.copyIcon.setOnClickListener(v -> {
                String copyotp = finalOtpInfo[0];
                // Before Honeycomb only the text-based clipboard API exists. Later versions use
                // ClipData with a plain-text clip.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(copyotp.trim());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", copyotp.trim());
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(context, "OTP Copied to Clipboard.", Toast.LENGTH_LONG).show();
            });

            // This runs last in the bind, so when biometrics are enabled it overrides the
            // policy-icon visibility set from the server address above.
            if(AppConstants.isBiometricEnabled){
                holder.policyIcon.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
            }else{
                holder.policyIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            // Any failure while binding is only logged, which can leave the row partly filled with
            // values from its previous use.
            e.printStackTrace();
        }
    }

    /**
     * Returning no of items.
     */
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Finding & initializing the components of UI in item_otps.xml.
     */
    public static class OtpViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused each time the holder is rebound.
         */
        TextView name, appName, otp, secondsLeft, expiryText;
        ImageView deleteIcon, updateIcon, policyIcon,copyIcon;

        public OtpViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            appName = (TextView) itemView.findViewById(R.id.tv_appname);
            otp = (TextView) itemView.findViewById(R.id.tv_otp);
            secondsLeft = (TextView) itemView.findViewById(R.id.tv_sec);
            expiryText = (TextView) itemView.findViewById(R.id.tv_exp_txt);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            updateIcon = (ImageView) itemView.findViewById(R.id.iv_update);
            policyIcon = (ImageView) itemView.findViewById(R.id.iv_mng_policy);
            copyIcon=(ImageView)itemView.findViewById(R.id.img_copyClipboard);
        }
    }

    /**
     * Dialog on trying to delete the Account.
     */
    private void confirmDelete(OtpViewHolder holder, final int position, final AppSettings item) {
        // The listeners are attached after show(). Each result path ends either in deleteAccount,
        // which closes the dialog, or in the deny button.
        final PeriodDialog mPeriodDialog = new PeriodDialog(context, 2);
        mPeriodDialog.show();
        mPeriodDialog.getHead().setText("Alert!");
        mPeriodDialog.getSubHead().setText("Do you want to delete this account?");
        mPeriodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Accounts whose license key matches the domain name, or that have no license key, are deleted locally.
                if((item.getLicenseKey()!=null && !item.getLicenseKey().isEmpty() && item.getDomainName() != null && !item.getDomainName().isEmpty() && item.getLicenseKey().equalsIgnoreCase(item.getDomainName())) || (item.getLicenseKey()==null || item.getLicenseKey().isEmpty())){
                    deleteAccount();
                }else {
                    //Other accounts are first removed on the server.
                    MyApplication.getInstance().fetchAccountQuery(new ResultCallback() {
                        @Override
                        public void onResult(String deviceIp) {
                            if (deviceIp != null) {
                                // "exception_occured", "no_internet" and "starting_alarm" are
                                // treated as failures and end with a "failed to connect" toast.
                                if (!deviceIp.equalsIgnoreCase("exception_occured") && !deviceIp.equalsIgnoreCase("no_internet") && !deviceIp.equalsIgnoreCase("starting_alarm")) {
                                    String url = "";
                                    // Secure flag 0 selects http and 1 selects https for the
                                    // account's host and port.
                                    if(item.getSecureFlagInt() == 0) {
                                        url = "http://" + item.getAppIp() + ":" + item.getAppPort() + "/mfid/requestSession_deleteManagePolicies";
                                    }
                                    if(item.getSecureFlagInt() == 1) {
                                        url = "https://" + item.getAppIp() + ":" + item.getAppPort() + "/mfid/requestSession_deleteManagePolicies";
                                    }

                                    try {
                                        // A fresh 16-character challenge is made for each request.
                                        // It is RSA-encrypted with the account's public key and
                                        // sent as Base64 without line breaks. The AES key for the
                                        // payload is the sha256Prefix of that same challenge,
                                        // length 32, so whoever can decrypt the challenge can
                                        // derive the key.
                                        String challengeString = RandomStrings.randomAlphanumeric(16, null);
                                        //Encrypt the challenge string using the server public key
                                        RsaHelper rsae = new RsaHelper();
                                        byte[] encryptedData = rsae.encryptWithPublicKey(challengeString, item.getPublicKey());
                                        String challengeResponse = Base64.encodeToString(encryptedData, Base64.NO_WRAP);

                                        AesCipher aesCipher = new AesCipher();
                                        String hashKey = AesCipher.sha256Prefix(challengeString, 32);

                                        JSONObject jo=new JSONObject();
                                        jo.put("username", item.getUserXml());
                                        jo.put("appId", item.getAppIdValue());
                                        jo.put("type", "activatedDevices");
                                        jo.put("deviceId", MyApplication.getInstance().getDeviceId(context));
                                        // The root check result, OS release, app version and
                                        // device address are sent inside the encrypted payload.
                                        final boolean isRooted = new RootBeer(context.getApplicationContext()).isRooted();
                                        String os = "" + Build.VERSION.RELEASE;
                                        String versionName = "";
                                        PackageInfo packageInfo;
                                        // If the package lookup fails, versionName stays empty and
                                        // the request is still sent.
                                        try {
                                            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                            versionName = packageInfo.versionName;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        jo.put("rootedCheck", isRooted);
                                        jo.put("osDetails", "" + os);
                                        jo.put("appVersion", versionName);
                                        jo.put("deviceIp",deviceIp);

                                        String finalPayloadString = aesCipher.encrypt(jo.toString(), hashKey);

                                        // The outer object carries the encrypted challenge, the
                                        // encrypted payload, and the device ID outside the
                                        // encryption.
                                        JSONObject finalPayload=new JSONObject();
                                        finalPayload.put("challengeResponse", challengeResponse);
                                        finalPayload.put("payload", finalPayloadString);
                                        finalPayload.put("deviceId", MyApplication.getInstance().getDeviceId(context));

                                        // All request data goes in the URL as a query string built
                                        // from the outer object.
                                        url=url+MyApplication.getInstance().buildQueryString(finalPayload);
                                        ServerRequestTask task = new ServerRequestTask(context, url, new ResultCallback() {
                                            @Override
                                            public void onResult(String result) {
                                                // Success, or a reply that the device is not
                                                // registered, both remove the account locally.
                                                if (result.equalsIgnoreCase(context.getString(R.string.success)) || result.contains("Device not registered")) {
                                                    deleteAccount();
                                                } else {
                                                    // Other replies are shown only when
                                                    // validateServerResponse returns true, and the
                                                    // dialog then stays open.
                                                    if (MyApplication.getInstance().validateServerResponse(context, result)) {
                                                        Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }, true, url.startsWith("https://"), true);
                                        // The body is an empty JSON object, "{}", because the data
                                        // is already in the URL.
                                        task.execute(new JSONObject().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MyApplication.getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                                }
                            }
                        }
                    }, context, item);
                }

            }

            /**
             * This method is used to deletes the specified account
             */
            private void deleteAccount() {
                // The account is deleted from the database before it is removed from the list. The
                // remaining accounts are then re-read from a new helper to choose the next screen:
                // the home screen if any remain, otherwise the splash screen with the task
                // cleared. notifyDataSetChanged runs last.
                mPeriodDialog.dismiss();
                AuthPushDbHelper.getInstance(context).deleteCredential(item);
                accounts.remove(position);
                MyApplication.getInstance().showToastWithPrefix(context,"Account deleted successfully.","");
                AuthPushDbHelper db=new AuthPushDbHelper(context);
                ArrayList<AppSettings> remainingAccounts = db.getAllCredentials();

                if(remainingAccounts!=null && remainingAccounts.size()>0){
                    MyApplication.getInstance().startActivityNewTask(context, HomeActivity.class, null);
                }else{
                    MyApplication.getInstance().startActivityWithFlags(context, SplashActivity.class,null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                notifyDataSetChanged();
            }
        });
        // Deny only closes the dialog, and nothing is deleted.
        mPeriodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPeriodDialog.dismiss();
            }
        });

    }

    /**
     * Instance fields are initialized before the constructor body runs, so these values are set
     * before any bind, even though they are declared below it.
     */
    int periodSeconds = 30;
    /**
     * 30 * 1000 = 30,000 ms per code period.
     */
    long periodMillis = periodSeconds * 1000; // in millis.
    private final static int DIGITS_CHALLENGE = 9;
    private final static int DIGITS_DEFAULT = 6;

    /**
     * Generates the OTP for the given secret, counter value and challenge
     * @return 6 digit digits; 9 digits if challenge is not null
     * @throws Exception
     */
    private String generateOtp(final String secret, final long counter,
                               final byte[] challenge) throws Exception {
        // A missing secret throws. onBindViewHolder then shows the row without a code.
        if (secret == null || secret.length() == 0) {
            throw new Exception("Null or empty secret");
        }

        try {
            // The secret is decoded into a key, and the digit count depends on the challenge. The
            // only call in this adapter passes null, so its codes have 6 digits.
            // GeneralSecurityException is wrapped into a plain Exception, so callers need only one
            // catch.
            final TotpGenerator.TotpKey key = SecretDecoder.decode(secret);
            TotpGenerator totp = new TotpGenerator(key, challenge == null ? DIGITS_DEFAULT : DIGITS_CHALLENGE);
            return challenge == null ? totp.generate(counter) : totp.generate(counter, challenge);
        } catch (GeneralSecurityException gse) {
            throw new Exception("Crypto failure", gse);
        }
    }
}
