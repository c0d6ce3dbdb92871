/*
 * Registers the device from a QR code that the user scans with the camera or picks from the
 * gallery. Decoded text that starts with the otpauth resource string goes straight to
 * QrActivationTask. Other text is read as XML: an empty gid also goes straight to activation,
 * while a non-empty gid starts a two-step server exchange (fetch a public key, send an RSA
 * challenge plus an AES-encrypted gid, decrypt the reply, then activate its QR code). The steps
 * share baseUrl, randomKey, cipher and publicKey through fields, so parseQrXml must run before
 * requestSession, and requestSession before submitChallenge. Every button waits for
 * phonePermissionGranted.
 */
package com.velvaza.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import com.google.gson.Gson;
import app.model.QrLogin;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.CameraPermissionChecker;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.QrActivationTask;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.StoragePermissionChecker;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gov.in.R;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterActivityUsingQR extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions for phone state and matched in
     * onRequestPermissionsResult, where a grant sets phonePermissionGranted.
     */
    private static final int REQUEST_READ_PHONE_STATE = 103;
    RelativeLayout bottomButtonLayout;
    RelativeLayout uploadFromGalleryLayout;
    ImageView qrImage, toolbarCenterImage;
    TextView toolbarLeftText;
    /**
     * Read once in onCreate; requestSession checks the network again itself instead of relying on
     * this value.
     */
    private boolean isConnected = false;
    /**
     * randomKey is a fresh 16-character secret made in each requestSession callback; both the AES
     * key for the gid and the key for the server reply are derived from it, so it must stay
     * unchanged until submitChallenge's callback finishes. encodedChallenge holds its
     * RSA-encrypted Base64 form.
     */
    String randomKey = "" , encodedChallenge = "" , qrPayload = "";
    /**
     * Created in submitChallenge and used again inside that method's callback to decrypt the
     * reply.
     */
    AesCipher cipher = null;
    /**
     * Decoded reply from the QR-code request; its status decides whether activation runs.
     */
    private QrLogin response;
    /**
     * Set by parseQrXml from the scanned XML; both endpoint URLs are built by appending paths to
     * it.
     */
    private String baseUrl = "";
    /**
     * openedFromBundle comes from the IS_UPDATE_KEY flag in the launching intent's "bundle" extra.
     * It is forwarded to every activation task and to the form screen.
     */
    boolean phonePermissionGranted = false, openedFromBundle = false;
    /**
     * Last comma-separated part of the session reply; it reaches QrActivationTask only on the
     * challenge path.
     */
    private String publicKey = "";

    //    ========================================onCreate=================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        isConnected = IpAddressReporter.isNetworkAvailable(context);
        setupToolbar();
        bindViews();
        setClickListeners();

        FirebaseInstanceId.getInstance().getToken();
        // Must come after bindViews because it changes the visibility of bottomButtonLayout.
        applyIntentExtras();
    }

    //    ========================================onNewIntent=================================================
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that applyIntentExtras, which reads getIntent(), sees this new
        // intent and not the one that first created the activity.
        setIntent(intent);
        setupToolbar();
        applyIntentExtras();
    }

    /**
     * Routes the string returned by a QrActivationTask, ignoring case: the
     * security-parameters-update message and the success message both clear the task stack and
     * open HomeActivity (only success shows a toast); any other non-empty text is shown as a
     * toast; an empty string does nothing.
     */
    private void handleResult(String response) {

        if (response.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().startActivityWithFlags(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (response.equalsIgnoreCase(context.getResources().getString(R.string.success))) {
            Toast.makeText(context, "Successfully Registered", Toast.LENGTH_SHORT).show();
            MyApplication.getInstance().startActivityWithFlags(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!response.isEmpty()) {
            MyApplication.getInstance().showToastWithPrefix(context, response, "");
        }

    }

    private void applyIntentExtras() {
        try {
            // The manual-form button is hidden while the biometric flag is set.
            if (AppConstants.isBiometricEnabled) {
                bottomButtonLayout.setVisibility(View.GONE);
            } else {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }

            // openedFromBundle changes only when the extra is present; otherwise it keeps its
            // earlier value, which after onNewIntent may come from the previous intent.
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                openedFromBundle = bundle != null ? bundle.getBoolean(AppConstants.IS_UPDATE_KEY, false) : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if reading the extras threw, so the permission state is always refreshed.
        requestPhonePermission();
    }

    //    ========================================requestPhonePermission=================================================
    private void requestPhonePermission() {
        // READPHONESTATE PERMISSION
        boolean deviceIdTaken = !MyApplication.getInstance().getStringPref("random_key", context).isEmpty();

        // A non-empty stored "random_key" preference counts as already having the device identity,
        // so no prompt is needed. Below API 23 there are no runtime permissions. In every other
        // case the system dialog is shown, and its answer arrives in onRequestPermissionsResult.
        if (deviceIdTaken || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //permission granted
            phonePermissionGranted = true;
        } else {
            // Reached only on API 23 or later, because the version test above short-circuits for
            // older devices.
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }
    }

    //    ========================================setClicks=================================================
    private void setClickListeners() {
        // All three views share the onClick switch below.
        bottomButtonLayout.setOnClickListener(this);
        uploadFromGalleryLayout.setOnClickListener(this);
        qrImage.setOnClickListener(this);
    }

    //    ========================================bindViews=================================================
    private void bindViews() {
        bottomButtonLayout = findViewById(R.id.rel_bottom_btn);
        uploadFromGalleryLayout = findViewById(R.id.rel_uploadfromgallery);
        qrImage = findViewById(R.id.qr_img);
    }

    /**
     * First step of the challenge exchange: posts "{}" to the public-key endpoint under baseUrl.
     * The reply is treated as a comma-separated list whose last element is the RSA public key; for
     * example "a,b,KEY" splits into three parts and publicKey becomes "KEY", and a reply with no
     * comma is used whole.
     */
    private void requestSession(String gid) {
        // Stops with a no-internet toast before any request is built.
        if (!IpAddressReporter.isNetworkAvailable(context)) {
            MyApplication.getInstance().showToastWithPrefix(context, context.getResources().getString(R.string.nointernet), "");
            return;
        }

        try {

            String url = baseUrl + "/mfid/requestSession_getPublicKey.action";

            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, url, new ResultCallback() {
                @Override
                public void onResult(String data) {


                    try {
                        // A false result from validateServerResponse ends processing; that method
                        // decides what the user sees.
                        if (!(MyApplication.getInstance()).validateServerResponse(context, data))
                            return;

                        if (data.isEmpty() || data.equalsIgnoreCase(context.getResources().getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToastWithPrefix(context, context.getResources().getString(R.string.failedtoconnect), "(KA-4057)");
                            return;
                        }

                        // String.split drops trailing empty strings, so a reply made only of
                        // commas, such as ",", gives a zero-length array and is caught by the
                        // check below.
                        String[] keys = data.split(",");

                        if (keys == null || keys.length == 0) {
                            return;
                        }

                        // A new secret is made for each session and shared through the field with
                        // submitChallenge and its callback.
                        randomKey = RandomStrings.randomAlphanumeric(16, null);
                        RsaHelper rsaHelper = new RsaHelper();

                        // the public key is the last comma-separated part of the response
                        publicKey = keys[keys.length-1];

                        // Only the holder of the matching private key can recover the secret;
                        // NO_WRAP keeps the Base64 text on one line so it fits in a query string.
                        byte[] encryptedChallange = rsaHelper.encryptWithPublicKey(randomKey, publicKey);

                        encodedChallenge = Base64.encodeToString(encryptedChallange, Base64.NO_WRAP);
                        submitChallenge(encodedChallenge, gid);

                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                    }

                }
            }, true, url.startsWith("https"), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the scanned text as XML and reads the first <data> element. The first two names in
     * the xmlDataTwo array select the child tags: the first gives the returned gid, and the second
     * sets baseUrl as a side effect. Callers treat an empty gid as a plain payload, and they show
     * the try-later dialog on any exception thrown here.
     */
    private String parseQrXml(String otpauth) {
        Document doc = helper.parseXmlDocument(otpauth);
        NodeList nodeList = doc.getElementsByTagName("data");
        String[] twoTags = context.getResources().getStringArray(R.array.xmlDataTwo);
        Element element = (Element) nodeList.item(0);
        String gid = helper.getElementText(element, twoTags[0]);
        baseUrl = helper.getElementText(element, twoTags[1]);
        helper.getElementText(element, twoTags[2]);

        return gid;

    }

    /**
     * Second step: the AES key is the 32-character sha256Prefix of randomKey. The gid is encrypted
     * with it and sent as "payload", together with the RSA challenge and qrCodeStatus=true, as a
     * query string on the QR-code endpoint, so the server can recover the same secret and decrypt
     * the gid.
     */
    private void submitChallenge(String encodedChallenge, String gid) {
        try {

            cipher = new AesCipher();
            String sha256 = AesCipher.sha256Prefix(randomKey, 32);
            String encryptedData = cipher.encrypt(gid, sha256);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payload", encryptedData);
            jsonObject.put("challenge", encodedChallenge);
            jsonObject.put("qrCodeStatus", true);

            String url = baseUrl + "/mfid/otp_getGenericQrCode.action";


            // buildQueryString turns the JSON fields into parameters appended to the URL; the
            // result is trimmed when passed to the task.
            url = url + MyApplication.getInstance().buildQueryString(jsonObject);

            AsyncTask<String, Integer, String> task = new ServerRequestTask(context, url.trim(), new ResultCallback() {
                @Override
                public void onResult(String data) {

                    try {
                        if (!(MyApplication.getInstance()).validateServerResponse(context, data))
                            return;

                        if (data.isEmpty() || data.equalsIgnoreCase(context.getResources().getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToastWithPrefix(context, context.getResources().getString(R.string.failedtoconnect), "");
                            return;
                        }
                        // The reply is AES-encrypted with the same derived key, so randomKey must
                        // still hold the value set for this request.
                        String decrypted = cipher.decrypt(data, AesCipher.sha256Prefix(randomKey, 32));
                        response = new Gson().fromJson(decrypted, QrLogin.class);
                        // A "success" status, in any case, activates the QR code taken from the
                        // reply and passes publicKey along; any other status text is shown as a
                        // long toast.
                        if (response.getStatus().equalsIgnoreCase("success")) {
                            new QrActivationTask(RegisterActivityUsingQR.this, new ResultCallback() {
                                @Override
                                public void onResult(String data) {
                                    handleResult(data);
                                }
                            },"",openedFromBundle,publicKey).execute(response.getQrCode());
                        } else {
                            Toast.makeText(RegisterActivityUsingQR.this, response.getStatus(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                    }

                }
            }, true, url.startsWith("https"), true);
            task.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    ========================================submitQrPayload=================================================
    private void submitQrPayload(String result) {
        // Activates the scanned text directly, skipping the session exchange; used when the XML
        // yields no gid. No public key is passed.
        new QrActivationTask(this, new ResultCallback() {
            @Override
            public void onResult(String data) {
                handleResult(data);
            }
        },"",openedFromBundle).execute(result);
    }

    //========================================open GalleryActivity==================================================
    private void openGallery() {
        // MARSHMALlOW PERMISSION
        StoragePermissionChecker checker = new StoragePermissionChecker(context, this);
        // The picker opens only when check() returns true; its result comes back with request code
        // 256.
        if (checker.check()) {
            //permission granted
            // proceed with normal gallery intent

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 256);
        }
    }

    //========================================open ScannerActiivty==================================================
    private void openScanner() {
        // check to see if the enviroment has a camera
        if (helper.hasCamera(context)) {
            // Request code 222 is matched in onActivityResult to read the scan result.
            Intent intent = new Intent(context, SimpleScannerActivityZxing.class);
            startActivityForResult(intent, 222);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    //    ========================================setupToolbar=================================================
    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);

        // Showing back button or not
        if (!(items == null || items.size() == 0)) {
            // The back arrow and back handling appear only when the inherited items list is
            // non-empty. Otherwise the drawable is cleared and a no-op listener replaces any
            // earlier one, because onNewIntent runs this again.
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The dialog appears only when the platform reports that a rationale should be shown, i.e.
     * after an earlier denial. OK asks for the permission again. When no rationale is reported, a
     * tap on a gated button shows nothing.
     */
    private void showPermissionRationale() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            //This is called if user has denied the permission before
            //In this case the permission is asked again
            new AlertDialog.Builder(context,R.style.Dialog_MyTheme).setCancelable(true).setTitle("Alert").setMessage("For device Registration you need to allow phone permission.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPhonePermission();

                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        }

    }

    //    ========================================onactivityResult from gall /camera=================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Cancelled or failed results are dropped before the request code is checked.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (requestCode == 222) {
                // For scanner results the intent is assumed non-null; a null one throws, and the
                // outer catch handles it.
                String scanResult = data.getStringExtra("SCAN_RESULT");
                if (scanResult != null && !scanResult.isEmpty()) {
                    scanResult = data.getStringExtra("SCAN_RESULT");
                    try {
                        // Text beginning with the otpauth resource prefix is activated as-is,
                        // without XML parsing.
                        if (scanResult.startsWith(context.getResources().getString(R.string.otpauth))) {
                            new QrActivationTask(context, new ResultCallback() {
                                @Override
                                public void onResult(String data) {
                                    handleResult(data);
                                }
                            },"",openedFromBundle).execute(scanResult);

                        } else {
                            // An empty gid sends the raw text to submitQrPayload; a non-empty gid
                            // starts the session exchange, using the baseUrl that the parse has
                            // just set.
                            if (parseQrXml(scanResult).equalsIgnoreCase("")) {
                                submitQrPayload(scanResult);
                            } else {
                                requestSession(parseQrXml(scanResult));
                            }
                        }
                    } catch (Exception e) {
                        helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                    }
                } else {
                    helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                }
            } else if (requestCode == 256 && resultCode == Activity.RESULT_OK) {// from gallery
                if (requestCode == 256) {

                    if (data == null) {
                        return;
                    }
                    if (data.getData() != null) {

                        String encodedText = null;
                        Uri uri = data.getData();
                        // Queries the MediaStore DATA column of the picked item to get a file
                        // path, because decodeQrCode works from a path; the first row is read.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = context.getContentResolver().query(uri, filePath, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            picturePath = cursor.getString(columnIndex);          // Decode the QR code if a valid uri exists
                        } finally {
                            // The finally block closes the cursor even when reading the column
                            // throws.
                            cursor.close();
                        }
                        // A null path means no file path was available, so the try-later dialog is
                        // shown instead of decoding.
                        if (picturePath != null) {
                            encodedText = MyApplication.getInstance().decodeQrCode(context, picturePath);

                            try {
                                // A null decode result means no QR code was found in the image.
                                if (encodedText != null) {
                                    if (parseQrXml(encodedText).equalsIgnoreCase("")) {
                                        submitQrPayload(encodedText);
                                    } else {
                                        requestSession(parseQrXml(encodedText));
                                    }
                                } else {
                                    Toast.makeText(context, "No QR-Code Found!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                            }
                        } else {
                            helper.showMessageDialog(context, context.getResources().getString(R.string.tryLater));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch prints any exception from either branch, so a failure here never
            // reaches the caller.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Each of the three buttons needs phonePermissionGranted; without it the rationale dialog
        // may be shown instead.
        switch (view.getId()) {

            case R.id.qr_img:

                if (phonePermissionGranted) {
                    //proceed with Next activity
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 or later the camera permission is checked first; older devices
                        // go straight to the scanner.
                        CameraPermissionChecker checker = new CameraPermissionChecker(context, activity);
                        if (checker.check()) {
                            //permission granted
                            // proceed with scanner
                            openScanner();
                        }
                    } else {
                        openScanner();
                    }
                } else {
                    //additional rationale should be displayed
                    showPermissionRationale();
                }
                break;
            case R.id.rel_uploadfromgallery:

                if (phonePermissionGranted) {
                    //proceed with Next activity
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Storage is checked here and again inside openGallery.
                        StoragePermissionChecker checker = new StoragePermissionChecker(context, activity);
                        if (checker.check()) {
                            //permission granted
                            // proceed with gallery
                            openGallery();
                        }
                    } else {
                        openGallery();
                    }
                } else {
                    //additional rationale should be displayed
                    showPermissionRationale();
                }

                break;

            case R.id.rel_bottom_btn:

                if (phonePermissionGranted) {
                    //proceed with Next activity
                    Bundle bundle=new Bundle();
                    bundle.putBoolean(AppConstants.IS_UPDATE_KEY, openedFromBundle);
                    // Opens the manual registration form in a new task, passing the same update
                    // flag.
                    MyApplication.getInstance().startActivityNewTask(context, ActivityForm.class, bundle);
                } else {
                    //additional rationale should be displayed
                    showPermissionRationale();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result counts as granted only when every entry is PERMISSION_GRANTED; for example
        // [GRANTED, DENIED] leaves allGranted false and nothing happens. An empty array is
        // ignored.
        if (grantResults.length > 0) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                switch (requestCode) {
                    case REQUEST_READ_PHONE_STATE:
                        //Permission granted, you can use the device id
                        MyApplication.getInstance().getDeviceId(context);
                        phonePermissionGranted = true;
                        break;
                    // After a grant, code 101 reopens the scanner and 102 reopens the gallery, so
                    // the user does not have to tap again.
                    case 101:
                        // process based on permission
                        openScanner();
                        break;
                    case 102://gallery
                        // process based on permission
                        openGallery();
                        break;
                }
            }
        }
    }


}
