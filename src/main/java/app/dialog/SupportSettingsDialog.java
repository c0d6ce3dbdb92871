/*
 * Shows one of three settings panels, picked by the count in the given ResultInfo: contact support
 * links, PIN and fingerprint lock switches, or an IMAP on and off switch with a Done button.
 * Switch changes are reported to the OptionSelectListener as fixed option strings. The IMAP panel
 * reuses the fingerprint switch. There, a change is remembered in pendingAction and only sent to
 * the server when Done is pressed. The server request carries an RSA-encrypted random secret plus
 * a payload AES-encrypted with a key derived from that secret.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.base.BaseDialog;
import app.listener.OptionSelectListener;
import app.core.callback.ResultCallback;
import app.model.AppSettings;
import app.model.ResultInfo;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.SetPin;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DebugLog;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import org.json.JSONObject;

public class SupportSettingsDialog extends BaseDialog {
    /**
     * These strings go to settingsSaver. The IMAP panel also sends BIO_ON_VALUE and BIO_OFF_VALUE,
     * so a receiver cannot tell the panel from the string alone.
     */
    public static String BIO_ON_VALUE = "BIO_ON";
    public static String BIO_OFF_VALUE = "BIO_OFF";
    public static String PIN_ON_VALUE = "PIN_ON";
    public static String PIN_OFF_VALUE = "PIN_OFF";

    Context context;
    TextView titleView, supportView, callView;
    ImageView cancelImage;
    LinearLayout contactSupportLayout, securityLayout, imapDoneLayout;
    Switch bioSwitch, pinSwitch;
    Button imapDoneButton;
    /**
     * Its count selects the panel, its success flag holds the current IMAP state, and its message
     * becomes the title. When it is null, no panel is set up and the title is left unchanged.
     */
    ResultInfo userState;
    /**
     * 0 means the IMAP switch has not left its starting state; 1 means Done must send an update.
     * Only the IMAP listener sets it to 1, and nothing here sets it back.
     */
    int pendingAction = 0;
    OptionSelectListener settingsSaver;
    /**
     * The IMAP listener writes this value, and the Done handler reads it again from the switch.
     */
    boolean imapEnabled;

    public SupportSettingsDialog(@NonNull Context context, ResultInfo userState, OptionSelectListener settingsSaver) {
        super(context);
        this.context = context;
        this.userState = userState;
        this.settingsSaver = settingsSaver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_supportview);

        titleView = findViewById(R.id.tv_title);
        supportView = findViewById(R.id.tv_support);
        callView = findViewById(R.id.tv_call);
        cancelImage = findViewById(R.id.img_cancel);
        contactSupportLayout = findViewById(R.id.ll_contactsupport);
        imapDoneLayout = findViewById(R.id.ll_imap_done);
        imapDoneButton = findViewById(R.id.ll_btn_imap_done);
        securityLayout = findViewById(R.id.ll_security);
        bioSwitch = findViewById(R.id.switch_biolock);
        pinSwitch = findViewById(R.id.switch_pinlock);

        // A count matching none of the three modes leaves every panel as the layout defines it and
        // attaches no switch listeners.
        if (userState != null) {
            if (userState.getCount() == HomeActivity.MODE_CONTACT_SUPPORT) {
                securityLayout.setVisibility(View.GONE);
                contactSupportLayout.setVisibility(View.VISIBLE);
                imapDoneLayout.setVisibility(View.GONE);
                setupContactClicks();
            } else if (userState.getCount() == HomeActivity.MODE_SECURITY) {
                contactSupportLayout.setVisibility(View.GONE);
                securityLayout.setVisibility(View.VISIBLE);
                imapDoneLayout.setVisibility(View.GONE);
                setupLockToggles();
            } else if (userState.getCount() == HomeActivity.MODE_MANAGE_IMAP) {
                contactSupportLayout.setVisibility(View.GONE);
                securityLayout.setVisibility(View.VISIBLE);
                imapDoneLayout.setVisibility(View.VISIBLE);
                setupImapToggle();
            }
        }

        // Closing with the cancel image never calls updateImapSetting, so an IMAP change made
        // before it is not sent to the server.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Because back press and outside touches are ignored, the cancel image and the IMAP Done
        // button are the only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (userState != null) {
            // The empty-string concatenation turns a null message into the text "null" rather than
            // throwing.
            titleView.setText(""+userState.getMessage());
        }
    }

    /**
     * The fingerprint switch is hidden on API levels below 23, when no hardware is detected, or
     * when the lookup throws, for example when getSystemService returns null.
     */
    private void hideFingerprintIfUnavailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    bioSwitch.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bioSwitch.setVisibility(View.GONE);
            }
        } else {
            bioSwitch.setVisibility(View.GONE);
        }
    }

    private void setupImapToggle() {
        pinSwitch.setVisibility(View.GONE);
        // The switch is set before its listener is attached, so showing the stored state does not
        // fire a callback.
        bioSwitch.setChecked(userState.getSuccess());
        bioSwitch.setText("IMAP Disable/Enable");
        pendingAction = 0;
        bioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A callback is sent only when the new state differs from the state in userState.
                // Turning the switch back to the starting value falls into the return branch, and
                // pendingAction keeps any earlier 1.
                if (!isChecked && userState.getSuccess()) {
                    settingsSaver.onOptionSelected(BIO_OFF_VALUE);
                } else if (isChecked && !userState.getSuccess()) {
                    settingsSaver.onOptionSelected(BIO_ON_VALUE);
                } else {
                    return;
                }
                imapEnabled = isChecked;
                pendingAction = 1;
            }
        });

        // Done compares against pendingAction rather than the starting state. After on, off, on
        // from a starting off, it still sends enabled=true.
        imapDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("sxasxsaxs","loooooo");
                try {
                    // Reading the switch here makes the request match what the user sees, even
                    // when the listener returned early.
                    imapEnabled=bioSwitch.isChecked();
                    if (pendingAction == 0) {
                        dismiss();
                        return;
                    }
                    else
                    {
                        if(imapEnabled)
                        {
                            updateImapSetting(true);
                        }
                        else if(!imapEnabled)
                        {
                            updateImapSetting(false);

                        }
                    }
                    // The dialog closes right away while the request runs in the background; its
                    // toasts use the stored context, not this dialog.
                    dismiss();

                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * The lock state is loaded before listeners are attached, so the initial setChecked calls do
     * not report options to settingsSaver.
     */
    private void setupLockToggles() {
        hideFingerprintIfUnavailable();
        refreshLockState();

        bioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch reports its own change independently. Turning PIN on here does not
                // turn fingerprint off; refreshLockState is what shows them as exclusive.
                settingsSaver.onOptionSelected(isChecked ? BIO_ON_VALUE : BIO_OFF_VALUE);
            }
        });

        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSaver.onOptionSelected(isChecked ? PIN_ON_VALUE : PIN_OFF_VALUE);
            }
        });
    }

    /**
     * Both handlers use whatever text the views show, so the layout or caller must put a usable
     * URL and phone number there.
     */
    private void setupContactClicks() {
        supportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The support text is parsed as a URI for ACTION_VIEW. When no app can handle
                    // it, startActivity throws ActivityNotFoundException, which is caught and only
                    // logged.
                    String url = "" + supportView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "" + callView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    intent.setData(Uri.parse("tel:" + url));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * This builds and fires an asynchronous request to change the account's IMAP attribute. It
     * returns before the server answers, and all outcomes are reported by toast from the callback.
     */
    private void updateImapSetting(boolean enabled) {
        AsyncTask<String, Integer, String> task = null;

        AppSettings appInfo = MyApplication.getInstance().getCurrentAccount(context);

        String serviceUrl = "";

        // A secure flag of 0 selects http and 1 selects https. Any other value leaves serviceUrl
        // empty, so only the query string would be requested.
        if (appInfo.getSecureFlagInt() == 0) {
            serviceUrl = "http://" + appInfo.getAppIp() + ":" + appInfo.getAppPort() + "/mfid/requestSession_updateUserPopImap.action";
        }

        if (appInfo.getSecureFlagInt() == 1) {
            serviceUrl = "https://" + appInfo.getAppIp() + ":" + appInfo.getAppPort() + "/mfid/requestSession_updateUserPopImap.action";
        }

        try {
            // A new 16-character secret is made for every request, so each call uses its own
            // payload key.
            String randomSecret = RandomStrings.randomAlphanumeric(16, null);

            RsaHelper rsaHelper = new RsaHelper();

            byte[] encryptedSecret = rsaHelper.encryptWithPublicKey(randomSecret, appInfo.getPublicKey());
            // NO_WRAP keeps the Base64 text on one line, since it is placed in a single URL
            // parameter.
            String encodedSecret = Base64.encodeToString(encryptedSecret, Base64.NO_WRAP);

            AesCipher aesCipher = new AesCipher();
            // The AES key is derived from the same secret that was RSA-encrypted above, tying the
            // payload to the challengeResponse sent with it.
            String aesKey = AesCipher.sha256Prefix(randomSecret, 32);

            JSONObject jsonObject = new JSONObject();
            // The email value is a string preference stored under the account's license key.
            jsonObject.put("emaiId", MyApplication.getInstance().getStringPref(appInfo.getLicenseKey(), context));
            jsonObject.put("attributeKey", "IMAP");
            // The value goes into the JSON as a boolean, not as text.
            jsonObject.put("attributeValue", enabled);
            jsonObject.put("licenseId", appInfo.getLicenseId());
            String payLoadString = aesCipher.encrypt(jsonObject.toString(), aesKey);

            JSONObject urlParams = new JSONObject();
            urlParams.put("challengeResponse", encodedSecret);
            urlParams.put("payload", payLoadString);
            urlParams.put("deviceId", MyApplication.getInstance().getDeviceId(context));

            // The encrypted parameters are appended straight after the action path, so
            // buildQueryString must supply its own leading separator.
            String urlText = serviceUrl + MyApplication.getInstance().buildQueryString(urlParams);


            // use async task to call the endpoint
            task = new ServerRequestTask(context, urlText,
                    new ResultCallback() {
                        @Override
                        public void onResult(String response) {
                            try {
                                DebugLog.log("Update TAG", "" + response);

                                // When validation fails, this callback shows nothing further.
                                if (!MyApplication.getInstance().validateServerResponse(context, response))
                                    return;

                                // Only a literal true or false, in any letter case, counts as an
                                // answer. Success is shown for enabled with true and for disabled
                                // with false. Enabled with false, or disabled with true, shows the
                                // failure toast.
                                if (response.equalsIgnoreCase("true") || response.equalsIgnoreCase("false")) {
                                    boolean hasUpdated = Boolean.parseBoolean(response);

                                    if (hasUpdated && enabled) {
                                        MyApplication.getInstance().showToast(context, "IMAP is enabled successfully");
                                    } else if (!hasUpdated && !enabled) {
                                        MyApplication.getInstance().showToast(context, "IMAP is disabled successfully");

                                    } else {
                                        MyApplication.getInstance().showToastWithPrefix(context, "Failed to update user decision.", "(KA-4075)");
                                        return;
                                    }
                                } else {
                                    // Any other text is shown to the user as the error message.
                                    MyApplication.getInstance().showToastWithPrefix(context, response, "(KA-4076)");
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // When handling throws, the raw response text is shown instead.
                                Toast.makeText(context, "" + response, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, true, appInfo.getSecureFlagInt() == 1, true);


            // The task gets a single argument: an empty JSON object as text. Everything else
            // travels in the URL.
            String[] params = new String[1];
            JSONObject emptyJson = new JSONObject();
            params[0] = emptyJson.toString();
            task.execute(params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * PIN takes precedence: when its preference is set, fingerprint is shown off whatever its own
     * preference holds, so both switches are never on together. If this runs after
     * setupLockToggles, each state change it makes fires the listeners and reports options again.
     */
    public void refreshLockState() {
        boolean hasPinPopupEnabled = MyApplication.getInstance().getBoolPref(SetPin.setPinExtra, context);
        if (hasPinPopupEnabled) {
            pinSwitch.setChecked(hasPinPopupEnabled);
            bioSwitch.setChecked(false);
        } else {
            boolean hasScannerPopupEnabled = MyApplication.getInstance().getBoolPref(context.getString(R.string.show_scanner_popup), context);
            if (hasScannerPopupEnabled) {
                pinSwitch.setChecked(false);
                bioSwitch.setChecked(hasScannerPopupEnabled);
            } else {
                pinSwitch.setChecked(false);

                bioSwitch.setChecked(false);
            }
        }
        // Reading the lock state here also clears the global first-run flag, for every caller.
        AppConstants.isFirstRun = false;
    }
}
